// Stand-in for OneSignal's SDK: what the opened handler gets when a shown notification is opened.
package com.onesignal;

public class OSNotificationOpenedResult {
    private final OSNotification notification;

    OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() { return notification; }
}
