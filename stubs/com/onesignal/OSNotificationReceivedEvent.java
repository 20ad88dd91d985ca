// Stand-in for OneSignal's SDK: the event handed to a notification service extension.
package com.onesignal;

public class OSNotificationReceivedEvent {
    private final OSNotification notification;

    OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() { return notification; }

    // A notification is shown; null shows none.
    public void complete(OSNotification notification) {
        if (notification != null) {
            OneSignal.shown(notification);
        }
    }
}
