/*
 * Runs each plug-in entry point once, in one Robolectric test against one Activity, and prints
 * each returned value to standard output under a numbered job label. setUpHost has to run first.
 * It grants the requested permissions, sets Wi-Fi connected and mobile disconnected, records a
 * Play Services package and one earlier exit, and fills content providers with age rows and
 * Sidekick flags. Without it, the later jobs would get their empty or error results instead of
 * data. UnityPlayer.currentActivity is pointed at the same Activity before any job runs. The log
 * stream and AmazonUserDataClient test mode are switched back right after the job that changes
 * them.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ApplicationExitInfo;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.bradevik.amazon.ageverification.AmazonUserDataClient;
import com.calvemex.coinmaster.tools.DeviceInfo;
import com.calvemex.coinmaster.tools.HardwareHelper;
import com.calvemex.networkextensions.ProxyExtension;
import com.calvemex.notificationextension.OneSignalNotificationHandler;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.unity3d.player.UnityPlayer;

import io.valvitra.traveltown.advertisingidhelper.AdvertisingIdHelper;
import io.valvitra.traveltown.popupmanager.NativePopupManager;

import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.InsertedRowsProvider;

/**
 * Does what the game's Unity scripts do: calls each plug-in job once with the current Activity,
 * after a short host part that stands for the device, Play Services and the other programs'
 * content providers. Run with: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScriptsExample {
    @Test
    public void run() throws Exception {
        // setupActivity drives the Activity through create, start, resume and visible, so the
        // notch and popup jobs see a shown window rather than a bare object.
        Activity activity = Robolectric.setupActivity(Activity.class);
        // setUpHost must come before every job: each later call reads what it installs, and none
        // of the jobs sets anything up itself.
        setUpHost(activity);
        UnityPlayer.currentActivity = activity;

        print("1 device report", DeviceInfo.getDeviceInfoJSON(activity));
        print("2 install time", DeviceInfo.getInstallTime(activity));
        print("2 version", DeviceInfo.getAppVersionName(activity) + " (" + DeviceInfo.getAppVersionCode(activity) + ")");
        print("2 OS version", DeviceInfo.getOSVersion());
        // Asks about the package that setUpHost installs, so the details carry its name and
        // version fields. For an uninstalled package, DeviceInfoTest expects versionCode -1,
        // versionName "do not exists" and lastUpdateTime 0.
        print("3 package details", DeviceInfo.getPackageDetailsJSON(activity, "com.google.android.gms"));
        // Reports the single exit record added in setUpHost; with no record at all, DeviceInfoTest
        // expects null here.
        print("4 last exit", DeviceInfo.getAppCloseAnalytics(activity));
        // Reads the flags row inserted under this package's own Sidekick authority. A provider
        // owned by another package would give provider_error "wrong_provider_package" with every
        // flag false.
        print("5 Sidekick", DeviceInfo.getSidekickExperimentInfo(activity));
        // setUpHost has Wi-Fi connected and mobile disconnected, so both checks should be true.
        // HardwareHelperTest shows the Wi-Fi check also needs ACCESS_NETWORK_STATE, which here can
        // only come from the permission grant in setUpHost.
        print("6 wifi / network", HardwareHelper.isWifiConnected(activity) + " / " + HardwareHelper.hasNetworkConnection(activity));
        // A plain Robolectric Activity has no display cutout, so HardwareHelperTest expects the
        // string "0".
        print("7 notches", HardwareHelper.getNotchesHeights(activity));
        // No vulkan dEQP feature is registered in setUpHost, so this is expected to print -1.
        print("8 Vulkan dEQP level", HardwareHelper.getVulkanDeqpLevel(activity));
        ShadowLog.stream = System.out; // job 9 writes to the log
        HardwareHelper.printDeviceData();
        // Setting the stream back to null stops echoing log lines, so later jobs print only
        // through print.
        ShadowLog.stream = null;
        // Unless the JVM was started with http.proxyHost and http.proxyPort set, this prints
        // "null:-1", the absent case in ProxyExtensionTest.
        print("10 proxy", ProxyExtension.tryGetProxyAddress() + ":" + ProxyExtension.tryGetProxyPort());
        // As its comment asks, the advertising id is read on a background thread.
        print("11 advertising id", Executors.newSingleThreadExecutor()
                .submit(() -> AdvertisingIdHelper.getAdvertisingId(activity)).get());

        // getMyData is called twice on this one client. The static test-mode switch between the
        // two calls changes which provider row it reads.
        AmazonUserDataClient client = new AmazonUserDataClient(activity);
        print("12 age data", userData(client.getMyData(activity)));
        // Test mode and option are static, so they apply to every client. With option 3, the query
        // goes to the amzn_test_appstore URI carrying testOption=3, which holds the SUPERVISED
        // 13-17 row.
        AmazonUserDataClient.setTestMode(true);
        AmazonUserDataClient.setTestOption(3);
        print("12 age data, test option 3", userData(client.getMyData(activity)));
        // Only test mode is reset here; the static option keeps the value 3.
        AmazonUserDataClient.setTestMode(false);

        // Receiving alone stores nothing for the handler. Its data reaches
        // OneSignalNotificationHandler only once openNotification is called with the same id
        // "push-1".
        OneSignal.receiveNotification(activity, new OSNotification("push-1", "Your reward is waiting", new JSONObject().put("reward", "spins")));
        OneSignal.openNotification("push-1");
        print("13 has notification data", OneSignalNotificationHandler.hasNotificationData());
        // Expected to be a JSON string holding the reward key plus BodyText and NotificationId.
        print("13 notification data", OneSignalNotificationHandler.getNotificationData());
        // After clearing, hasNotificationData is false, so the last notification line prints
        // false.
        OneSignalNotificationHandler.clearNotificationData();
        print("13 after clear", OneSignalNotificationHandler.hasNotificationData());

        // The listener receives 0 for the positive button and 1 for the negative, so the simulated
        // click on "Yes" should print 0.
        NativePopupManager.ShowDialogPopup(activity, "Rate us", "Enjoying the game?", "Yes", "Later",
                buttonId -> print("14 popup clicked", buttonId));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the click, as NativePopupManagerTest also
        // does before checking its clicks. Without it, the "14 popup clicked" line may never print
        // before the test ends.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Uses string concatenation, so a null result prints as the word null instead of throwing.
     */
    private static void print(String job, Object result) {
        System.out.println(job + ": " + result);
    }

    /**
     * Flattens the six UserData fields into one line. A null bound shows as null inside the range,
     * for example "ages 18-null" for the production row.
     */
    private static String userData(AmazonUserDataClient.UserData data) {
        return data.getResponseStatus() + ", " + data.getUserStatus() + ", ages " + data.getAgeLower() + "-"
                + data.getAgeUpper() + ", " + data.getUserId() + ", " + data.getMostRecentApprovalDate();
    }

    // The host's part: what the device, its installer and the other programs would provide.
    private static void setUpHost(Activity activity) throws Exception {
        // GET_PERMISSIONS is needed so that requestedPermissions is filled in; those are the names
        // the next call grants.
        PackageManager pm = activity.getPackageManager();
        // Installing grants the manifest's normal permissions.
        shadowOf(activity.getApplication()).grantPermissions(
                pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Wifi connected, mobile data not, with the type names that a device gives them.
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Each call replaces Robolectric's default info for that network type with one built by
        // network(), which carries a type name.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.CONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.DISCONNECTED));
        // A recorded Play Services package lets job 3 report real version fields. It also lets job
        // 11 return an id; without it, AdvertisingIdHelperTest expects the error "google play is
        // not installed".
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.versionName = "24.49.33";
        playServices.versionCode = 244933000;
        shadowOf(pm).installPackage(playServices);
        // The previous run of the game ended when the player closed it.
        shadowOf(activity.getSystemService(ActivityManager.class)).addApplicationExitInfo(
                ApplicationExitInfoBuilder.newBuilder().setReason(ApplicationExitInfo.REASON_USER_REQUESTED)
                        .setTimestamp(System.currentTimeMillis() - 60_000).setDescription("closed by the player").build());

        // One ContentValues object is reused. It is inserted at the production authority, then
        // three fields change and it is inserted again at the test authority. Both rows therefore
        // share responseStatus, userId and the approval date.
        ContentValues age = new ContentValues();
        age.put("responseStatus", "SUCCESS");
        age.put("userStatus", "VERIFIED");
        age.put("ageLower", 18);
        // putNull stores an explicit null, so the row has an ageUpper column that reads back as
        // null rather than being absent.
        age.putNull("ageUpper");
        age.put("userId", "player-1");
        age.put("mostRecentApprovalDate", "2026-12-01");
        insert("content://amzn_appstore/getUserAgeData", age);
        age.put("userStatus", "SUPERVISED");
        age.put("ageLower", 13);
        age.put("ageUpper", 17);
        // The query string is part of the URI, so only a client in test mode with option 3 finds
        // this row.
        insert("content://amzn_test_appstore/getUserAgeData?testOption=3", age);

        // The authority is the game's own package name plus a fixed suffix, the same form
        // DeviceInfoTest uses. The provider must also be registered with the package manager under
        // this package, or the job reports "no_provider" or "wrong_provider_package".
        String sidekick = activity.getPackageName() + ".gpdeku.contentprovider0";
        ProviderInfo info = new ProviderInfo();
        info.authority = sidekick;
        info.packageName = activity.getPackageName();
        info.name = InsertedRowsProvider.class.getName();
        shadowOf(pm).addOrUpdateProvider(info);
        ContentValues flags = new ContentValues();
        // Flags are stored as 1 and 0 and read back as booleans. DeviceInfoTest shows that a row
        // missing sidekick_rendered gives provider_error "exception" with all flags false.
        flags.put("in_treatment", 1);
        flags.put("in_control", 0);
        flags.put("sidekick_rendered", 1);
        insert("content://" + sidekick + "/sidekickexperimentdata", flags);
    }

    /**
     * ShadowNetworkInfo.newInstance has no type-name parameter, so mTypeName is set by reflection.
     * Subtype is 0, availability true and the detailed state null.
     */
    private static NetworkInfo network(int type, String typeName, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        return info;
    }

    /**
     * Each call creates a new InsertedRowsProvider, registers it for the URI's authority and
     * inserts the row into that instance. The URI is parsed twice: once for the authority, once as
     * the insert target.
     */
    private static void insert(String uri, ContentValues row) {
        Robolectric.setupContentProvider(InsertedRowsProvider.class, Uri.parse(uri).getAuthority()).insert(Uri.parse(uri), row);
    }
}
