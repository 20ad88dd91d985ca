package com.calvemex.tools;

public final class R {
    private R() {
    }
}
