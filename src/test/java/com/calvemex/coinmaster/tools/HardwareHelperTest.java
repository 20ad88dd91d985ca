/*
 * Tests HardwareHelper's network, notch, Vulkan and logging helpers, each set up through
 * Robolectric shadows. The network case replaces the connectivity manager's NetworkInfo for each
 * type with named entries and toggles ACCESS_NETWORK_STATE between checks. The logging case reads
 * the Unity-tagged log lines back in order.
 */
package com.calvemex.coinmaster.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HardwareHelperTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void wifiNeedsPermissionAndNetworkNeedsWifiOrMobile() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The device names its networks; Robolectric's defaults carry no type name.
        setNetwork(connectivity, ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.CONNECTED);
        setNetwork(connectivity, ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.DISCONNECTED);
        setNetwork(connectivity, ConnectivityManager.TYPE_ETHERNET, "ETHERNET", NetworkInfo.State.CONNECTED);
        shadowOf(context).denyPermissions("android.permission.ACCESS_NETWORK_STATE");
        assertFalse(HardwareHelper.isWifiConnected(context));
        shadowOf(context).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
        assertTrue(HardwareHelper.isWifiConnected(context));
        assertTrue(HardwareHelper.hasNetworkConnection(context));

        setNetwork(connectivity, ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.DISCONNECTED);
        assertFalse(HardwareHelper.isWifiConnected(context));
        // Ethernet is still connected here, so hasNetworkConnection is expected to count only
        // Wi-Fi and mobile.
        assertFalse(HardwareHelper.hasNetworkConnection(context));
        setNetwork(connectivity, ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.CONNECTED);
        assertTrue(HardwareHelper.hasNetworkConnection(context));
        // No Wi-Fi hardware: no Wi-Fi network info.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertFalse(HardwareHelper.isWifiConnected(context));
    }

    /**
     * Builds a NetworkInfo whose type name is set by reflection, since newInstance takes none, and
     * installs it for the given type.
     */
    private static void setNetwork(ConnectivityManager connectivity, int type, String typeName, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        shadowOf(connectivity).setNetworkInfo(type, info);
    }

    @Test
    public void notchHeightIsZeroWithoutCutout() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertEquals("0", HardwareHelper.getNotchesHeights(activity));
    }

    @Test
    public void vulkanLevelIsTheFeatureVersionOrMinusOne() {
        // Before the feature is added the level is -1; afterwards it is the feature's version
        // field exactly as given.
        assertEquals(-1, HardwareHelper.getVulkanDeqpLevel(context));
        FeatureInfo feature = new FeatureInfo();
        feature.name = "android.software.vulkan.deqp.level";
        feature.version = 132317953;
        shadowOf(context.getPackageManager()).addSystemAvailableFeature(feature);
        assertEquals(132317953, HardwareHelper.getVulkanDeqpLevel(context));
    }

    @Test
    public void printDeviceDataLogsManufacturerModelAndBrand() {
        // Clearing first makes the first three Unity-tagged entries the ones from this call, in
        // manufacturer, model, brand order.
        ShadowLog.clear();
        HardwareHelper.printDeviceData();
        assertEquals("[printDeviceData] - MANUFACTURER - " + Build.MANUFACTURER, ShadowLog.getLogsForTag("Unity").get(0).msg);
        assertEquals("[printDeviceData] - MODEL - " + Build.MODEL, ShadowLog.getLogsForTag("Unity").get(1).msg);
        assertEquals("[printDeviceData] - BRAND - " + Build.BRAND, ShadowLog.getLogsForTag("Unity").get(2).msg);
    }
}
