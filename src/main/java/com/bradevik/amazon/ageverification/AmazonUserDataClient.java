package com.bradevik.amazon.ageverification;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Reads appstore age data from a content provider on a shared background pool, with a 5-second
 * limit per call.
 */
public class AmazonUserDataClient {
    private static final String AUTHORITY_PRODUCTION = "amzn_appstore";
    private static final String AUTHORITY_TEST = "amzn_test_appstore";
    private static final String PATH_PRODUCTION = "/getUserAgeData";
    private static final String PATH_TEST_BASE = "/getUserAgeData?testOption=";

    /**
     * The mode and option are static, so they affect every instance. They are read when each URI
     * is built, so a change applies from the next query on.
     */
    private static boolean sUseTestMode = false;
    // Test scenario passed to the test content provider (1-11), 1 by default
    private static int sTestOption = 1;

    private static final String TAG = "AmazonUserDataClient";

    // Executor for background operations
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private Context context;

    public AmazonUserDataClient(Context context) {
        this.context = context;
    }

    /**
     * Enables or disables test mode. In test mode, connects to the test content provider.
     * @param testMode true to enable test mode, false for production mode
     */
    public static void setTestMode(boolean testMode) {
        sUseTestMode = testMode;
        Log.d(TAG, "setTestMode: Test mode " + (testMode ? "enabled" : "disabled"));
    }

    /**
     * Gets the current test mode setting.
     * @return true if test mode is enabled, false for production mode
     */
    public static boolean isTestMode() {
        return sUseTestMode;
    }

    /**
     * Sets the test option for test mode. Only used when test mode is enabled.
     * Valid values are 1-11; invalid values fall back to 1.
     * @param testOption the test option (1-11)
     */
    public static void setTestOption(int testOption) {
        // Out-of-range values are replaced, not rejected: 0 or 12 both become 1.
        if (testOption < 1 || testOption > 11) {
            Log.w(TAG, "setTestOption: Invalid test option " + testOption + ". Must be between 1 and 11. Defaulting to 1.");
            testOption = 1;
        }
        sTestOption = testOption;
        Log.d(TAG, "setTestOption: Test option set to " + testOption);
    }

    /**
     * Gets the current test option setting.
     * @return the test option (1-11)
     */
    public static int getTestOption() {
        return sTestOption;
    }

    private static Uri buildContentUri() {
        String authority = sUseTestMode ? AUTHORITY_TEST : AUTHORITY_PRODUCTION;
        String path = sUseTestMode ? PATH_TEST_BASE + sTestOption : PATH_PRODUCTION;
        Uri uri = Uri.parse("content://" + authority + path);
        Log.d(TAG, "buildContentUri: Using " + (sUseTestMode ? "TEST (option " + sTestOption + ")" : "PRODUCTION") + " URI: " + uri);
        return uri;
    }

    /**
     * Queries the content provider for user age data with a 5-second timeout.
     *
     * @param context Application context
     * @return UserData object containing the user data
     * @throws TimeoutException if the query takes longer than 5 seconds
     */
    public UserData getMyData(Context context) throws TimeoutException, InterruptedException, ExecutionException {
        // Blocks the caller for up to 5 seconds. Any failure inside the query arrives as
        // ExecutionException wrapping the RuntimeException from queryUserDataInternal.
        Log.d(TAG, "getMyData: Starting user data query");
        final CancellationSignal signal = new CancellationSignal();

        // Submit the query operation to the executor
        Future<UserData> queryTask = executor.submit(new Callable<UserData>() {
            @Override
            public UserData call() throws Exception {
                // Uses the method's context parameter, not the field.
                return queryUserDataInternal(context, signal);
            }
        });

        try {
            // Wait for the query to complete with a timeout of 5 seconds
            UserData result = queryTask.get(5, TimeUnit.SECONDS);
            Log.d(TAG, "getMyData: Successfully retrieved user data");
            return result;
        } catch (TimeoutException e) {
            Log.e(TAG, "getMyData: Query timed out after 5 seconds", e);
            // Cancel the query operation and the task
            signal.cancel();
            queryTask.cancel(true);
            throw e;
        } catch (ExecutionException e) {
            Log.e(TAG, "getMyData: Execution failed", e);
            throw e;
        } catch (InterruptedException e) {
            Log.e(TAG, "getMyData: Query was interrupted", e);
            throw e;
        }
    }

    /**
     * Internal method that performs the actual content provider query.
     *
     * @param context Application context
     * @param signal CancellationSignal to allow cancellation of the query
     * @return UserData object containing the user data
     */
    private UserData queryUserDataInternal(Context context, CancellationSignal signal) {
        // Every failure, including a null or empty cursor, leaves as RuntimeException("Query
        // failed") wrapping the cause, because the inner throws are caught by the outer catch.
        Uri uri = buildContentUri();
        Cursor cursor = null;
        Log.d(TAG, "queryUserDataInternal: Starting content provider query to " + uri);

        try {
            // Passing the signal is what lets the timeout in getMyData stop the provider call.
            cursor = context.getContentResolver().query(uri, null, null, null, null, signal);
            Log.d(TAG, "queryUserDataInternal: Content provider query completed");

            if (cursor == null) {
                Log.e(TAG, "queryUserDataInternal: Cursor is null - content provider may not be available");
                throw new RuntimeException("No user data available");
            }

            if (cursor.moveToFirst()) {
                Log.d(TAG, "queryUserDataInternal: Cursor has data, extracting columns");
                int responseStatusIndex = cursor.getColumnIndex(UserAgeDataResponse.COLUMN_RESPONSE_STATUS);
                int userStatusIndex = cursor.getColumnIndex(UserAgeDataResponse.COLUMN_USER_STATUS);
                int ageLowerIndex = cursor.getColumnIndex(UserAgeDataResponse.COLUMN_AGE_LOWER);
                int ageUpperIndex = cursor.getColumnIndex(UserAgeDataResponse.COLUMN_AGE_UPPER);
                int userIdIndex = cursor.getColumnIndex(UserAgeDataResponse.COLUMN_USER_ID);
                int mostRecentApprovalDateIndex = cursor.getColumnIndex(UserAgeDataResponse.COLUMN_MOST_RECENT_APPROVAL_DATE);

                // Check if columns were found
                if (responseStatusIndex == -1) Log.w(TAG, "queryUserDataInternal: Column not found: " + UserAgeDataResponse.COLUMN_RESPONSE_STATUS);
                if (userStatusIndex == -1) Log.w(TAG, "queryUserDataInternal: Column not found: " + UserAgeDataResponse.COLUMN_USER_STATUS);
                if (ageLowerIndex == -1) Log.w(TAG, "queryUserDataInternal: Column not found: " + UserAgeDataResponse.COLUMN_AGE_LOWER);
                if (ageUpperIndex == -1) Log.w(TAG, "queryUserDataInternal: Column not found: " + UserAgeDataResponse.COLUMN_AGE_UPPER);
                if (userIdIndex == -1) Log.w(TAG, "queryUserDataInternal: Column not found: " + UserAgeDataResponse.COLUMN_USER_ID);
                if (mostRecentApprovalDateIndex == -1) Log.w(TAG, "queryUserDataInternal: Column not found: " + UserAgeDataResponse.COLUMN_MOST_RECENT_APPROVAL_DATE);

                // A NULL bound stays null instead of being read as a number, so callers can tell a
                // missing bound from a real 0.
                Integer ageLower = cursor.isNull(ageLowerIndex) ? null : cursor.getInt(ageLowerIndex);
                Integer ageUpper = cursor.isNull(ageUpperIndex) ? null : cursor.getInt(ageUpperIndex);

                String responseStatusValue = cursor.getString(responseStatusIndex);
                String userStatusValue = cursor.getString(userStatusIndex);
                Log.d(TAG, "queryUserDataInternal: Successfully parsed user data - responseStatus: " + responseStatusValue + ", userStatus: " + userStatusValue);

                // Only the first row is used. Any further rows are ignored.
                return new UserData(
                        responseStatusValue,
                        userStatusValue,
                        ageLower,
                        ageUpper,
                        cursor.getString(userIdIndex),
                        cursor.getString(mostRecentApprovalDateIndex)
                );
            } else {
                // No data rows in response cursor
                Log.e(TAG, "queryUserDataInternal: Cursor is empty - no user data returned");
                throw new RuntimeException("No user data available");
            }
        } catch (Exception e) {
            Log.e(TAG, "queryUserDataInternal: Query failed with exception", e);
            throw new RuntimeException("Query failed", e);
        } finally {
            // Runs on the return path and the exception path alike.
            if (cursor != null) {
                Log.d(TAG, "queryUserDataInternal: Closing cursor");
                cursor.close();
            }
        }
    }

    /**
     * Pojo representing the age data retrieved from the Amazon appstore
     */
    public class UserData {
        private final String responseStatus;
        private final String userStatus;
        /**
         * The age bounds are boxed because the provider may return NULL for either one.
         */
        private final Integer ageLower;
        private final Integer ageUpper;
        private final String userId;
        private final String mostRecentApprovalDate;

        /**
         * UserData is a non-static inner class, so code outside the client needs an
         * AmazonUserDataClient instance to construct one.
         */
        public UserData(String responseStatus, String userStatus, Integer ageLower, Integer ageUpper, String userId, String mostRecentApprovalDate) {
            this.responseStatus = responseStatus;
            this.userStatus = userStatus;
            this.ageLower = ageLower;
            this.ageUpper = ageUpper;
            this.userId = userId;
            this.mostRecentApprovalDate = mostRecentApprovalDate;
        }

        public String getResponseStatus() { return responseStatus; }
        public String getUserStatus() { return userStatus; }
        public Integer getAgeLower() { return ageLower; }
        public Integer getAgeUpper() { return ageUpper; }
        public String getUserId() { return userId; }
        public String getMostRecentApprovalDate() { return mostRecentApprovalDate; }
    }

    /**
     * Column names of the user age data response
     */
    public final class UserAgeDataResponse {
        /**
         * These must match the provider's column names exactly. A mismatch makes getColumnIndex
         * return -1.
         */
        public static final String COLUMN_RESPONSE_STATUS = "responseStatus";
        public static final String COLUMN_USER_STATUS = "userStatus";
        public static final String COLUMN_AGE_LOWER = "ageLower";
        public static final String COLUMN_AGE_UPPER = "ageUpper";
        public static final String COLUMN_USER_ID = "userId";
        public static final String COLUMN_MOST_RECENT_APPROVAL_DATE = "mostRecentApprovalDate";
        /**
         * Holds constants only. The private constructor prevents instances.
         */
        private UserAgeDataResponse() {}
    }
}
