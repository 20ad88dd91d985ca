// Stand-in for OneSignal's SDK: a push notification as the SDK hands it to the app.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotification {
    private final String notificationId;
    private final String body;
    private final JSONObject additionalData;

    public OSNotification(String notificationId, String body, JSONObject additionalData) {
        this.notificationId = notificationId;
        this.body = body;
        this.additionalData = additionalData;
    }

    public String getNotificationId() { return notificationId; }
    public String getBody() { return body; }
    public JSONObject getAdditionalData() { return additionalData; }

    /**
     * Returns a plain OSNotification that shares the same additionalData object, unlike
     * OneSignal's SDK, which returns an OSMutableNotification.
     */
    public OSNotification mutableCopy() {
        return new OSNotification(notificationId, body, additionalData);
    }

    public JSONObject toJSONObject() {
        try {
            return new JSONObject()
                    .put("notificationId", notificationId)
                    .put("body", body)
                    .put("additionalData", additionalData);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
