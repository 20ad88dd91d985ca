/*
 * Static device queries: Wi-Fi and mobile connectivity, display-cutout heights encoded as a
 * '|'-joined string, the system feature version for the Vulkan dEQP level, and a debug log of
 * build identifiers. DeviceInfo.addDeviceParams relies on isWifiConnected for its "wifi" field.
 */
package com.calvemex.coinmaster.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;

import java.util.ArrayList;
import java.util.List;

public class HardwareHelper {

    /**
     * Returns false without ACCESS_NETWORK_STATE instead of calling ConnectivityManager; otherwise
     * it is true only when a Wi-Fi network entry exists and is connected.
     */
    public static boolean isWifiConnected(Context context) {
        if(context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") !=
                PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Devices without Wi-Fi hardware have no Wi-Fi network info.
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo != null && wifiInfo.isConnected();
    }

    /**
     * Scans every network entry and is true if any entry whose type name is WIFI or MOBILE
     * (case-insensitive) is connected; other types never count.
     */
    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean WIFICheck = false;
        boolean MOBILECheck = false;
        NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
        for(NetworkInfo net:  netInfo) {
            if(net.getTypeName().equalsIgnoreCase("WIFI"))
                if(net.isConnected())
                    WIFICheck = true;
            if(net.getTypeName().equalsIgnoreCase("MOBILE"))
                if(net.isConnected())
                    MOBILECheck = true;
        }
        return WIFICheck||MOBILECheck;
    }

    /**
     * The context must be an Activity because of the cast below. On API P and above with a cutout,
     * it returns the first bounding rect's bottom and, when there are exactly two rects, the
     * second rect's top, e.g. "80|2200". With no cutout the result is "0".
     */
    public static String getNotchesHeights(Context context) {
        ArrayList<Integer> notchesHeights = new ArrayList<Integer>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getRootWindowInsets returns null while the decor view is not attached, so this
            // should be called after the window is shown.
            DisplayCutout cutout = ((Activity)context).getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();

            if (cutout != null) {
                List<Rect> rects = cutout.getBoundingRects();
                notchesHeights.add(rects.get(0).bottom);

                // With three or more rects only the first one is reported.
                if (rects.size() == 2) {
                    notchesHeights.add(rects.get(1).top);
                }
            } else {
                notchesHeights.add(0);
            }
        } else if (Build.MANUFACTURER.toLowerCase().equals("xiaomi")
                && Build.MODEL.toLowerCase().matches("poco.*f1")) {
            // Before API P there is no cutout API, so one manufacturer/model pair, matched
            // case-insensitively by the regex above, gets the fixed value 89; every other device
            // gets 0.
            notchesHeights.add(89);
        } else {
            notchesHeights.add(0);
        }

        return TextUtils.join("|", notchesHeights);
    }

    private static final String VULKAN_DEQP_LEVEL_FEATURE =
            "android.software.vulkan.deqp.level";

    /**
     * Returns the version field of the dEQP level system feature, or -1 when the feature list is
     * null or does not contain it.
     */
    public static int getVulkanDeqpLevel(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final FeatureInfo[] featureInfos = packageManager.getSystemAvailableFeatures();
        if (featureInfos != null) {
            for (FeatureInfo featureInfo : featureInfos) {
                if (VULKAN_DEQP_LEVEL_FEATURE.equals(featureInfo.name)) {
                    return featureInfo.version;
                }
            }
        }
        return -1;
    }

    /**
     * Writes manufacturer, model and brand at debug level under the "Unity" log tag.
     */
    public static void printDeviceData()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String brand = Build.BRAND;

        Log.d("Unity", "[printDeviceData] - MANUFACTURER - " + manufacturer);
        Log.d("Unity", "[printDeviceData] - MODEL - " + model);
        Log.d("Unity", "[printDeviceData] - BRAND - " + brand);
    }
}
