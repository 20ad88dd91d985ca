/*
 * Collects OneSignal notification payloads as they arrive and exposes the payload of the
 * notification the user opened through static accessors. On receipt, the additional data gains the
 * body text and id, is stored as a JSON string in a synchronized map keyed by id, and the
 * notification is passed on to be shown. An opened handler registered at that point copies the
 * matching stored payload into a static field, which callers can check with hasNotificationData,
 * read and then clear.
 */
package com.calvemex.notificationextension;

import android.content.Context;
import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OneSignalNotificationHandler implements OneSignal.OSRemoteNotificationReceivedHandler {
    private static final String TAG = "TravelTownNotification";
    private static final String UNITY_NOTIFICATION_EXTRA = "unityNotification";

    private static final String NOTIFICATION_CHANNEL = "Merge_Local_Channel";

    /**
     * Payload of the most recently opened notification; null before any is opened and after
     * clearNotificationData.
     */
    private static String _notificationData;

    // Payloads of received notifications by notification id, for when one of them is opened.
    private static final Map<String, String> _receivedData = Collections.synchronizedMap(new HashMap<>());

    public static void clearNotificationData() { _notificationData = null; }
    public static String getNotificationData() { return _notificationData; }
    public static boolean hasNotificationData() { return _notificationData != null; }

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent) {
        OSNotification notification = notificationReceivedEvent.getNotification();

        JSONObject data = notification.getAdditionalData();
        // Notifications without additional data still get an empty object, so the body and id can
        // be added to it.
        if (data == null) {
            data = new JSONObject();
        }

        String notificationId = notification.getNotificationId();

        try {
            data.put("BodyText", notification.getBody());
            data.put("NotificationId", notificationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String dataRaw = data.toString();
        // If an id arrives twice, only its latest payload is kept.
        _receivedData.put(notificationId, dataRaw);

        // Completing with a copy of the notification lets OneSignal go on to display it.
        notificationReceivedEvent.complete(notification.mutableCopy());

        // Keep the payload so it can be read once the notification is opened
        OneSignal.setNotificationOpenedHandler( new OneSignal.OSNotificationOpenedHandler() {
            @Override
            public void notificationOpened(OSNotificationOpenedResult osNotificationOpenedResult) {
                // Each received notification replaces the opened handler, so the payload is looked
                // up by the opened notification's id.
                _notificationData = _receivedData.get(osNotificationOpenedResult.getNotification().getNotificationId());
                Log.w("CUSTOMLOG","getNotification : " + osNotificationOpenedResult.getNotification().toJSONObject());

                Log.w("CUSTOMLOG","_notificationData : " + _notificationData);
            }
        });
    }
}
