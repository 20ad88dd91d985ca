package io.valvitra.traveltown.popupmanager;

// Receives the clicked popup button: 0 for positive, 1 for negative
public interface PopupCallbackInterface {
    /**
     * Called once per click, after the dialog is already dismissed.
     */
    void OnClick(int buttonId);
}
