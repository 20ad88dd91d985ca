/*
 * Tests AdvertisingIdHelper.getAdvertisingId, which returns a JSON string with advertisingId,
 * isLimitAdTrackingEnabled and error fields. Calls normally go through a worker thread, since an
 * id comes back only off the main thread with Play Services installed. The other cases return an
 * error text with an empty id and the limit flag false.
 */
package io.valvitra.traveltown.advertisingidhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdHelperTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * A single-thread executor, so every fromWorker call runs off Robolectric's main thread.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private JSONObject fromWorker() throws Exception {
        return new JSONObject(worker.submit(() -> AdvertisingIdHelper.getAdvertisingId(context)).get());
    }

    @Test
    public void idFromWorkerThreadIsKept() throws Exception {
        // addPackage makes Play Services appear installed to the package manager.
        shadowOf(context.getPackageManager()).addPackage("com.google.android.gms");

        JSONObject first = fromWorker();
        assertEquals("", first.getString("error"));
        assertNotEquals("", first.getString("advertisingId"));
        assertFalse(first.getBoolean("isLimitAdTrackingEnabled"));
        // A second call must return the same id, so the id is kept once made rather than drawn
        // again.
        assertEquals(first.getString("advertisingId"), fromWorker().getString("advertisingId"));
    }

    @Test
    public void errorsWithoutPlayServicesOrOnMainThread() throws Exception {
        JSONObject missing = fromWorker();
        assertEquals("google play is not installed", missing.getString("error"));
        assertEquals("", missing.getString("advertisingId"));
        assertFalse(missing.getBoolean("isLimitAdTrackingEnabled"));

        shadowOf(context.getPackageManager()).addPackage("com.google.android.gms");
        // Called directly on the test thread, which is Robolectric's main looper thread, so the
        // main-thread error is expected even though Play Services is present.
        JSONObject mainThread = new JSONObject(AdvertisingIdHelper.getAdvertisingId(context));
        assertEquals("was called on main thread", mainThread.getString("error"));
        assertEquals("", mainThread.getString("advertisingId"));
    }
}
