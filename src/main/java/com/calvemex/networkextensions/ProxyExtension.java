/*
 * Reports the device's HTTP proxy host and port to Unity code, reading JVM system properties on
 * Ice Cream Sandwich and later and the android.net.Proxy API on older releases, chosen once by a
 * static flag.
 */
package com.calvemex.networkextensions;

import android.net.Proxy;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class ProxyExtension {
    private static final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    public static String tryGetProxyAddress() {
        if (IS_ICS_OR_LATER) {
            return System.getProperty("http.proxyHost");
        } else {
            return Proxy.getHost(UnityPlayer.currentActivity.getApplicationContext());
        }
    }

    public static int tryGetProxyPort() {
        if (IS_ICS_OR_LATER) {
            String portString = System.getProperty("http.proxyPort");
            if (portString == null) {
                // A missing port property is turned into -1, so callers get -1 rather than a parse
                // error on null.
                portString = "-1";
            }
            return Integer.parseInt(portString);
        } else {
            return Proxy.getPort(UnityPlayer.currentActivity.getApplicationContext());
        }
    }
}
