/*
 * Tests DeviceInfo's reports against Robolectric's application context, setting up permissions,
 * telephony, installed packages, exit records and a Sidekick provider through shadows before each
 * call. Most results are JSON strings, parsed back with JSONObject so single fields can be
 * checked. The Sidekick cases register a provider with the package manager and create it through
 * Robolectric. They then vary its owning package and its rows to reach each provider_error value.
 */
package com.calvemex.coinmaster.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;

import standin.InsertedRowsProvider;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    /**
     * Granted and then denied in the first test, to show that the report's wifi field follows this
     * permission.
     */
    private static final String NETWORK_STATE = "android.permission.ACCESS_NETWORK_STATE";

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceReportFollowsNetworkPermissionAndPhoneType() throws Exception {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(context).grantPermissions(NETWORK_STATE);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default Wi-Fi NetworkInfo is reused; only its state is changed to
        // connected.
        shadowOf(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.CONNECTED);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(telephony).setNetworkOperatorName("Carrier");

        JSONObject report = new JSONObject(DeviceInfo.getDeviceInfoJSON(context));
        // Fields are compared as strings, so booleans such as wifi and has_telephone are expected
        // as the text "true" or "false".
        assertEquals(Build.MODEL, report.getString("model"));
        assertEquals("2.12.1860", report.getString("app_version"));
        assertEquals("true", report.getString("wifi"));
        assertEquals("true", report.getString("has_telephone"));
        assertEquals("Carrier", report.getString("carrier"));

        // With the permission denied and no phone radio, addDeviceParams fills an existing object
        // in place. wifi and has_telephone become "false", and the carrier key is left out rather
        // than set empty.
        shadowOf(context).denyPermissions(NETWORK_STATE);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        JSONObject dataRow = new JSONObject();
        DeviceInfo.addDeviceParams(context, dataRow);
        assertEquals("false", dataRow.getString("wifi"));
        assertEquals("false", dataRow.getString("has_telephone"));
        assertFalse(dataRow.has("carrier"));
    }

    @Test
    public void ownAppFactsComeFromTheManifest() throws Exception {
        // 2.12.1860 and 93336 must match the versionName and versionCode of the package the test
        // runs as.
        assertEquals("2.12.1860", DeviceInfo.getAppVersionName(context));
        assertEquals(93336, DeviceInfo.getAppVersionCode(context));
        assertEquals(Build.VERSION.RELEASE, DeviceInfo.getOSVersion());
        // Only the sign is checked, because the test does not set an install time.
        assertTrue(DeviceInfo.getInstallTime(context) >= 0);
    }

    @Test
    public void packageDetailsForInstalledAndMissingPackages() throws Exception {
        // getPackageDetailsJSON is expected to read a package registered with installPackage, with
        // lastUpdateTime 5000 coming back as a long.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.versionCode = 7;
        other.versionName = "7.0";
        other.lastUpdateTime = 5000L;
        shadowOf(context.getPackageManager()).installPackage(other);

        JSONObject installed = new JSONObject(DeviceInfo.getPackageDetailsJSON(context, "com.example.other"));
        assertEquals("com.example.other", installed.getString("packageName"));
        assertEquals(7, installed.getInt("versionCode"));
        assertEquals("7.0", installed.getString("versionName"));
        assertEquals(5000L, installed.getLong("lastUpdateTime"));

        // For a package that is not installed, the name is echoed back with fallback values:
        // versionCode -1, versionName "do not exists" and lastUpdateTime 0.
        JSONObject missing = new JSONObject(DeviceInfo.getPackageDetailsJSON(context, "com.example.missing"));
        assertEquals("com.example.missing", missing.getString("packageName"));
        assertEquals(-1, missing.getInt("versionCode"));
        assertEquals("do not exists", missing.getString("versionName"));
        assertEquals(0, missing.getLong("lastUpdateTime"));
    }

    @Test
    public void lastExitNamesListedAndUnlistedReasons() throws Exception {
        // With no exit record yet, the result is null rather than an empty JSON string.
        assertNull(DeviceInfo.getAppCloseAnalytics(context));

        // REASON_CRASH is a named reason, so its constant name becomes Exit_Code. Timestamp 100
        // and description "exit 100" are copied as given.
        addExit(ApplicationExitInfo.REASON_CRASH, 100L);
        JSONObject crash = new JSONObject(DeviceInfo.getAppCloseAnalytics(context));
        assertEquals("REASON_CRASH", crash.getString("Exit_Code"));
        assertEquals(100L, crash.getLong("Exit_Timestamp"));
        assertEquals("exit 100", crash.getString("Exit_Description"));

        // After a second record is added, the report follows it. Reason 99 has no name, so
        // Exit_Code is "unknown reason" followed directly by the number, giving "unknown
        // reason99".
        addExit(99, 200L);
        JSONObject unlisted = new JSONObject(DeviceInfo.getAppCloseAnalytics(context));
        assertEquals("unknown reason99", unlisted.getString("Exit_Code"));
        assertEquals(200L, unlisted.getLong("Exit_Timestamp"));
    }

    /**
     * Adds an exit for this package whose description repeats the timestamp, for example "exit
     * 100", so the assertions can tell records apart.
     */
    private void addExit(int reason, long timestamp) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
                .setProcessName(context.getPackageName())
                .setReason(reason)
                .setTimestamp(timestamp)
                .setDescription("exit " + timestamp)
                .build());
    }

    /**
     * Registers a provider at the fixed Sidekick authority but owned by the given package, creates
     * it from that ProviderInfo, and returns the data URI. Passing another package name reaches
     * the wrong-owner case.
     */
    private Uri sidekickProvider(String packageName) {
        String authority = context.getPackageName() + ".gpdeku.contentprovider0";
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        info.packageName = packageName;
        info.name = InsertedRowsProvider.class.getName();
        shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
        Robolectric.buildContentProvider(InsertedRowsProvider.class).create(info);
        return Uri.parse("content://" + authority + "/sidekickexperimentdata");
    }

    @Test
    public void sidekickFlagsReadFromTheProvider() throws Exception {
        ContentValues row = new ContentValues();
        row.put("in_treatment", 1);
        row.put("in_control", 0);
        row.put("sidekick_rendered", 1);
        context.getContentResolver().insert(sidekickProvider(context.getPackageName()), row);

        JSONObject flags = new JSONObject(DeviceInfo.getSidekickExperimentInfo(context));
        assertTrue(flags.getBoolean("in_treatment"));
        assertFalse(flags.getBoolean("in_control"));
        assertTrue(flags.getBoolean("sidekick_rendered"));
        // A successful read still includes provider_error, as an empty string.
        assertEquals("", flags.getString("provider_error"));
    }

    @Test
    public void sidekickErrorsKeepEveryFlagFalse() throws Exception {
        // Errors are checked as the setup grows: no provider, then a provider owned by another
        // package, then the right owner with no rows, then a row missing sidekick_rendered.
        assertSidekickError("no_provider");

        sidekickProvider("com.example.other");
        assertSidekickError("wrong_provider_package");
        // The foreign provider is removed before the app's own one is added, so the later cases
        // see only the correct owner.
        shadowOf(context.getPackageManager()).removeProvider(
                new ComponentName("com.example.other", InsertedRowsProvider.class.getName()));

        Uri uri = sidekickProvider(context.getPackageName());
        assertSidekickError("no_data");

        // Two flags are present but sidekick_rendered is not. The test expects "exception" with
        // every flag false, not a partial result.
        ContentValues partial = new ContentValues();
        partial.put("in_treatment", 1);
        partial.put("in_control", 1);
        context.getContentResolver().insert(uri, partial);
        assertSidekickError("exception");
    }

    /**
     * Every error case must report the named error and leave all three flags false.
     */
    private void assertSidekickError(String error) throws Exception {
        JSONObject result = new JSONObject(DeviceInfo.getSidekickExperimentInfo(context));
        assertEquals(error, result.getString("provider_error"));
        assertFalse(result.getBoolean("in_treatment"));
        assertFalse(result.getBoolean("in_control"));
        assertFalse(result.getBoolean("sidekick_rendered"));
    }
}
