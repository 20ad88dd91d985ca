/*
 * Tests how an opened OneSignal push reaches OneSignalNotificationHandler. Receiving alone stores
 * nothing. Opening stores the payload as JSON with BodyText and NotificationId added, and
 * clearNotificationData empties it. The stored data is static, so it is cleared before each test.
 */
package com.calvemex.notificationextension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OneSignalNotificationHandlerTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void clear() {
        OneSignalNotificationHandler.clearNotificationData();
    }

    @Test
    public void openedPushLeavesItsDataUntilCleared() throws Exception {
        // Receiving must not set data; the handler sees the push only after openNotification
        // returns true for its id.
        OneSignal.receiveNotification(context, new OSNotification("n-1", "Come back", new JSONObject().put("reward", "coins")));
        assertFalse(OneSignalNotificationHandler.hasNotificationData());
        assertTrue(OneSignal.openNotification("n-1"));

        // The payload's own keys, such as reward, sit beside the added BodyText (the push body)
        // and NotificationId (its id).
        JSONObject data = new JSONObject(OneSignalNotificationHandler.getNotificationData());
        assertEquals("coins", data.getString("reward"));
        assertEquals("Come back", data.getString("BodyText"));
        assertEquals("n-1", data.getString("NotificationId"));

        OneSignalNotificationHandler.clearNotificationData();
        assertFalse(OneSignalNotificationHandler.hasNotificationData());
        // After clearing, getNotificationData gives null rather than an empty object.
        assertNull(OneSignalNotificationHandler.getNotificationData());
    }

    @Test
    public void pushWithoutDataStillLeavesBodyAndId() throws Exception {
        // A null payload still yields an object of exactly two keys, the body and the id.
        OneSignal.receiveNotification(context, new OSNotification("n-2", "Hello", null));
        OneSignal.openNotification("n-2");

        JSONObject data = new JSONObject(OneSignalNotificationHandler.getNotificationData());
        assertEquals(2, data.length());
        assertEquals("Hello", data.getString("BodyText"));
        assertEquals("n-2", data.getString("NotificationId"));
    }

    @Test
    public void openedNotificationsOwnPayloadIsKept() throws Exception {
        // With two pushes received, opening n-3 must store n-3's data, not that of the later n-4.
        OneSignal.receiveNotification(context, new OSNotification("n-3", "First", null));
        OneSignal.receiveNotification(context, new OSNotification("n-4", "Second", null));
        OneSignal.openNotification("n-3");

        assertEquals("n-3", new JSONObject(OneSignalNotificationHandler.getNotificationData()).getString("NotificationId"));
    }
}
