// Stand-in for OneSignal's SDK: its handler interfaces, and its part of delivering a push (which
// runs the extension that the app manifest names) and of opening a shown notification.
package com.onesignal;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {
    static final String EXTENSION_META_DATA = "com.onesignal.NotificationServiceExtension";

    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent);
    }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    private static OSNotificationOpenedHandler openedHandler;
    private static final Map<String, OSNotification> shownNotifications = new HashMap<>();

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    static synchronized void shown(OSNotification notification) {
        shownNotifications.put(notification.getNotificationId(), notification);
    }

    // A push arrives: the manifest's extension decides whether it is shown.
    public static void receiveNotification(Context context, OSNotification notification) throws Exception {
        String extension = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString(EXTENSION_META_DATA);
        OSRemoteNotificationReceivedHandler handler = (OSRemoteNotificationReceivedHandler)
                Class.forName(extension).getDeclaredConstructor().newInstance();
        handler.remoteNotificationReceived(context, new OSNotificationReceivedEvent(notification));
    }

    // The user opens a shown notification; returns false when no such notification is shown.
    public static synchronized boolean openNotification(String notificationId) {
        OSNotification notification = shownNotifications.remove(notificationId);
        if (notification == null) {
            return false;
        }
        if (openedHandler != null) {
            openedHandler.notificationOpened(new OSNotificationOpenedResult(notification));
        }
        return true;
    }
}
