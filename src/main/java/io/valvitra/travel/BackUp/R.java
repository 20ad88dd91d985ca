package io.valvitra.travel.BackUp;

public final class R {
  private R() {}

  public static final class xml {
    private xml() {}

    public static final int backup_rule = 0x7f150002;

    public static final int data_extraction_rules = 0x7f150004;
  }
}
