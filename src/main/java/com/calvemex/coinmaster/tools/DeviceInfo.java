/*
 * Static helpers that turn package, process-exit, device and provider data into strings or JSON
 * text for reporting. addDeviceParams builds its record partly from getAppVersionName,
 * getOSVersion and HardwareHelper.isWifiConnected, and getDeviceInfoJSON wraps it so that errors
 * are swallowed. getSidekickExperimentInfo resolves an authority built from the app's own package
 * name and checks that the provider belongs to that package. It then reads one cursor row into a
 * JSON object that starts from createDefaultSidekickResult. Most methods return sentinel values on
 * failure (-1, null, "error", default JSON). getAppVersionCode throws a RuntimeException instead,
 * and getPackageDetailsJSON does so only on JSON errors.
 */
package com.calvemex.coinmaster.tools;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    /**
     * Reads firstInstallTime, in milliseconds since the epoch, for the calling app's own package;
     * any exception is turned into the sentinel -1.
     */
    public static long getInstallTime(Context context) {
        try {
            return context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Works only on API level R and above; older devices get null. Otherwise it asks for at most
     * one exit record (null package = caller, pid 0 = any process) and returns JSON with
     * timestamp, readable reason and description. It returns null when there is no record or when
     * any exception occurs, which is printed to stdout.
     */
    public static String getAppCloseAnalytics(Context context) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {

                JSONObject json = new JSONObject();
                ActivityManager myActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // With maxNum 1 the list is either empty or holds only the most recent exit.
                List<ApplicationExitInfo> exitReasons = myActivityManager.getHistoricalProcessExitReasons(null, 0, 1);
                if (exitReasons.isEmpty()) {
                    return null;
                }
                ApplicationExitInfo info = exitReasons.get(0);
                json.put("Exit_Timestamp", info.getTimestamp());
                // Converts the numeric reason so the report carries a name such as "REASON_CRASH"
                // instead of an integer.
                json.put("Exit_Code", getReasonString(info.getReason()));
                json.put("Exit_Description", info.getDescription());

                return json.toString();
            }
        } catch (Exception ex) {
            System.out.println("Failed to get ApplicationExitInfo Exception message: " + ex.getMessage());
        }
        return null;
    }

    /**
     * Maps ApplicationExitInfo reason constants to their constant names; any value not listed
     * falls through to the default branch.
     */
    private static String getReasonString(int reason) {

        switch (reason) {
            case ApplicationExitInfo.REASON_ANR:
                return "REASON_ANR";

            case ApplicationExitInfo.REASON_CRASH:
                return "REASON_CRASH";

            case ApplicationExitInfo.REASON_CRASH_NATIVE:
                return "REASON_CRASH_NATIVE";

            case ApplicationExitInfo.REASON_DEPENDENCY_DIED:
                return "REASON_DEPENDENCY_DIED";

            case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:
                return "REASON_EXCESSIVE_RESOURCE_USAGE";

            case ApplicationExitInfo.REASON_EXIT_SELF:
                return "REASON_EXIT_SELF";

            case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE:
                return "REASON_INITIALIZATION_FAILURE";

            case ApplicationExitInfo.REASON_LOW_MEMORY:
                return "REASON_LOW_MEMORY";

            case ApplicationExitInfo.REASON_OTHER:
                return "REASON_OTHER";

            case ApplicationExitInfo.REASON_PERMISSION_CHANGE:
                return "REASON_PERMISSION_CHANGE";

            case ApplicationExitInfo.REASON_SIGNALED:
                return "REASON_SIGNALED";

            case ApplicationExitInfo.REASON_UNKNOWN:
                return "REASON_UNKNOWN";

            case ApplicationExitInfo.REASON_USER_REQUESTED:
                return "REASON_USER_REQUESTED";

            case ApplicationExitInfo.REASON_USER_STOPPED:
                return "REASON_USER_STOPPED";

            case ApplicationExitInfo.REASON_FREEZER:
                return "REASON_FREEZER";
                default:
                    // There is no separator, so an unlisted reason 99 yields "unknown reason99".
                    return "unknown reason" +  reason;
        }
    }

    /**
     * Returns the own package's versionName, or the literal "error" when the package lookup fails.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "error";
        }
    }

    /**
     * Describes any package by name with four keys: packageName, versionCode, versionName,
     * lastUpdateTime. A package that is not installed still yields a JSON string with sentinel
     * values rather than an exception. Only JSON failures surface, wrapped in RuntimeException.
     */
    public static String getPackageDetailsJSON(Context context, String packageName) throws RuntimeException {
        JSONObject json = new JSONObject();
        try {
            PackageManager packageManager = context.getPackageManager();

            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);

            long lastUpdateTime = packageInfo.lastUpdateTime;
            json.put("packageName", packageName);
            json.put("versionCode", packageInfo.versionCode);
            json.put("versionName", packageInfo.versionName);
            json.put("lastUpdateTime",lastUpdateTime);

        } catch (PackageManager.NameNotFoundException e) {
            // The fallback keeps the same four keys (-1, "do not exists", 0), so consumers can
            // always parse a fixed shape.
            try {
                json.put("packageName", packageName);
                json.put("versionCode", -1);
                json.put("versionName", "do not exists");
                json.put("lastUpdateTime", 0);

            } catch (JSONException ex) {
                throw new RuntimeException("Could not get package name: " + ex);
            }
        } catch (JSONException e) {
            throw new RuntimeException("failed to add to json: " + e);
        }
        return json.toString();
    }

    /**
     * Unlike getAppVersionName, a failed lookup of the own package is rethrown as RuntimeException
     * instead of returning a sentinel.
     */
    public static int getAppVersionCode(Context context) throws RuntimeException {
        int versionCode = -1;
        try {
            PackageInfo info = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
        return versionCode;
    }


    public static String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Exceptions from addDeviceParams are swallowed, so the caller gets whatever keys were put
     * before the failure, possibly just "{}".
     */
    public static String getDeviceInfoJSON(Context context) {
        JSONObject info = new JSONObject();

        try {
            addDeviceParams(context, info);
        } catch (Exception e) {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
        }
        return info.toString();
    }


    /**
     * Fills dataRow in a fixed order and lets JSONException propagate. Booleans are stored as the
     * strings "true"/"false", while the screen values are ints. If an earlier put or system call
     * throws, later keys are not added.
     */
    public static void addDeviceParams(Context context, JSONObject dataRow) throws JSONException {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(metrics);
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        dataRow.put("brand", Build.BRAND);
        dataRow.put("manufacturer", Build.MANUFACTURER);
        dataRow.put("model", Build.MODEL);
        dataRow.put("app_version", DeviceInfo.getAppVersionName(context));
        dataRow.put("os_version", DeviceInfo.getOSVersion());
        dataRow.put("wifi", HardwareHelper.isWifiConnected(context) ? "true" : "false");
        dataRow.put("screen_dpi", metrics.densityDpi);
        dataRow.put("screen_height", metrics.heightPixels);
        dataRow.put("screen_width", metrics.widthPixels);
        // With no phone radio (PHONE_TYPE_NONE) the "carrier" key is left out entirely rather than
        // set to an empty value.
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            dataRow.put("has_telephone", "false");
        } else {
            dataRow.put("has_telephone", "true");
            dataRow.put("carrier", telephonyManager.getNetworkOperatorName());
        }
    }

    /**
     * Constants for Sidekick content provider
     */
 
    private static final String SIDEKICK_TAG = "Sidekick";
    /**
     * These strings serve both as cursor column names in the projection and as keys in the
     * returned JSON.
     */
    private static final String SIDEKICK_IN_TREATMENT = "in_treatment";
    private static final String SIDEKICK_IN_CONTROL = "in_control";
    private static final String SIDEKICK_RENDERED = "sidekick_rendered";
    /**
     * Key holding the failure reason; an empty string means no error was recorded.
     */
    private static final String SIDEKICK_PROVIDER_ERROR = "provider_error";

    /**
     * Creates a JSON object with default "not ready to query / no provider found" values.
     * This is used as a return value and also as a starting point for the query result
     *
     * @return A JSONObject with default error values
     */
    private static JSONObject createDefaultSidekickResult() {
        // Baseline for the result: all three flags false and provider_error "", so every
        // early-return path only needs to set the error key.
        JSONObject json = new JSONObject();
        try {
            json.put(SIDEKICK_IN_TREATMENT, false);
            json.put(SIDEKICK_IN_CONTROL, false);
            json.put(SIDEKICK_RENDERED, false);
            json.put(SIDEKICK_PROVIDER_ERROR, "");
        } catch (JSONException e) {
            // We should never hit this
        }
        return json;
    }

    /**
     * Minimal content provider query to fill in Sidekick parameters.
     * Returns a JSON string with the in_treatment, in_control and sidekick_rendered values;
     * on failure they stay false and provider_error describes the problem.
     */
    public static String getSidekickExperimentInfo(Context context) {
        JSONObject result = createDefaultSidekickResult();

        try {
            // --- 1. Construct the Provider Authority ---
            String sidekickProviderAuthority = context.getPackageName() + ".gpdeku.contentprovider0";

            // --- 2. Perform the Provider Lookup and VALIDATE the Caller ---
            PackageManager pm = context.getPackageManager();
            // With flags 0 this returns null when nothing is registered for the authority, which
            // is handled as "no_provider".
            ProviderInfo providerInfo = pm.resolveContentProvider(sidekickProviderAuthority, 0);

            if (providerInfo == null) {
                Log.w(SIDEKICK_TAG, "no provider found for authority " + sidekickProviderAuthority);
                result.put(SIDEKICK_PROVIDER_ERROR,"no_provider");
                return result.toString();
            }

            // This is the core validation step. We are now verifying that the
            // package name registered for the Sidekick authority matches our own package name.
            if (!context.getPackageName().equals(providerInfo.packageName)) {
                Log.e(SIDEKICK_TAG, "unexpected provider package " + providerInfo.packageName
                        + ", expected "
                        + context.getPackageName());
                // If the authority resolves to a provider owned by another package, the method
                // stops before querying and reports "wrong_provider_package".
                result.put(SIDEKICK_PROVIDER_ERROR,"wrong_provider_package");
                return result.toString();
            }

            // --- 3. Perform the Query ---
            Uri sidekickContentUri = Uri.parse("content://" + sidekickProviderAuthority + "/sidekickexperimentdata");
            // The projection asks for exactly the three flag columns that are read back below.
            String[] columns = {SIDEKICK_IN_TREATMENT, SIDEKICK_IN_CONTROL, SIDEKICK_RENDERED};

            ContentResolver resolver = context.getContentResolver();
            // The resolver may return null instead of a cursor; that case is reported as
            // "null_cursor" rather than dereferenced.
            Cursor cursor = resolver.query(sidekickContentUri, columns, null,null, null);


            if (cursor == null) {
                Log.i(SIDEKICK_TAG, "query returned null cursor for " + sidekickContentUri);
                result.put(SIDEKICK_PROVIDER_ERROR,"null_cursor");
                return result.toString();
            }

            // The finally closes the cursor on every path out of this block: normal reads, the
            // early return for no rows, and exceptions from getColumnIndexOrThrow.
            try {
                // Only the first row is read; any further rows are ignored.
                if (cursor.moveToFirst()) {

                    // Only the integer 1 becomes true; 0, 2 or any other value is stored as false.
                    result.put(SIDEKICK_IN_TREATMENT, cursor.getInt(cursor.getColumnIndexOrThrow(SIDEKICK_IN_TREATMENT)) == 1);
                    result.put(SIDEKICK_IN_CONTROL, cursor.getInt(cursor.getColumnIndexOrThrow(SIDEKICK_IN_CONTROL)) == 1);
                    result.put(SIDEKICK_RENDERED, cursor.getInt(cursor.getColumnIndexOrThrow(SIDEKICK_RENDERED)) == 1);

                } else {
                    // No data rows: keep the default 'false' values and report it.
                    Log.i(SIDEKICK_TAG, "no data found at " + sidekickContentUri);
                    result.put(SIDEKICK_PROVIDER_ERROR,"no_data");
                    return result.toString();
                }
            } finally {

                cursor.close();
            }

        } catch (Exception e) {
            // --- 4. Handle Validation or Query Failures ---
            // Keep the default 'false' values but also capture the error as a string.
            Log.e(SIDEKICK_TAG, "error querying provider", e);
            // Starting over discards partial reads. For example, if in_treatment was already set
            // true and a missing column then throws, the result goes back to all-false with
            // "exception".
            result = createDefaultSidekickResult(); // Start with a fresh default object
            try {
                result.put(SIDEKICK_PROVIDER_ERROR, "exception");
            } catch (JSONException ignored) {
                // This should never happen
            }
        }

        // On success provider_error is still the default "".
        return result.toString();
    }
}
