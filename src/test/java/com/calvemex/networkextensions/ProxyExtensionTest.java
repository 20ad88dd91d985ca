/*
 * Tests that ProxyExtension takes the proxy from the http.proxyHost and http.proxyPort system
 * properties, giving null and -1 when they are absent.
 */
package com.calvemex.networkextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxyExtensionTest {
    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void proxyComesFromSystemPropertiesOrIsAbsent() {
        // System properties are shared by the whole JVM, so they are cleared before the absent
        // check too, not only after each test.
        clearProxy();
        assertNull(ProxyExtension.tryGetProxyAddress());
        assertEquals(-1, ProxyExtension.tryGetProxyPort());

        System.setProperty("http.proxyHost", "proxy.local");
        System.setProperty("http.proxyPort", "8080");
        assertEquals("proxy.local", ProxyExtension.tryGetProxyAddress());
        assertEquals(8080, ProxyExtension.tryGetProxyPort());
    }
}
