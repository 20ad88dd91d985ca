/*
 * Tests AmazonUserDataClient.getMyData against InsertedRowsProvider instances registered for the
 * production and test authorities. The cases cover field mapping (including a null upper bound),
 * routing by test option, and failure when nothing can be read. Test mode and option are static
 * and shared by all clients, so productionMode puts them back after every test.
 */
package com.bradevik.amazon.ageverification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;

import java.util.concurrent.ExecutionException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.InsertedRowsProvider;

@RunWith(RobolectricTestRunner.class)
public class AmazonUserDataClientTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final AmazonUserDataClient client = new AmazonUserDataClient(context);

    @After
    public void productionMode() {
        AmazonUserDataClient.setTestMode(false);
        AmazonUserDataClient.setTestOption(1);
    }

    /**
     * Inserts through the application's content resolver, so a provider must already be set up for
     * the URI's authority. A null ageUpper is stored as a null column, not left out.
     */
    private void insertRow(String uri, String userId, Integer ageUpper) {
        ContentValues row = new ContentValues();
        row.put("responseStatus", "SUCCESS");
        row.put("userStatus", "VERIFIED");
        row.put("ageLower", 18);
        row.put("ageUpper", ageUpper);
        row.put("userId", userId);
        row.put("mostRecentApprovalDate", "2026-01-02");
        context.getContentResolver().insert(Uri.parse(uri), row);
    }

    @Test
    public void productionModeReadsAgeDataWithNullBound() throws Exception {
        // Only the production authority is set up. The null upper bound must come back as null
        // rather than 0.
        Robolectric.setupContentProvider(InsertedRowsProvider.class, "amzn_appstore");
        insertRow("content://amzn_appstore/getUserAgeData", "user-1", null);

        AmazonUserDataClient.UserData data = client.getMyData(context);
        assertEquals("SUCCESS", data.getResponseStatus());
        assertEquals("VERIFIED", data.getUserStatus());
        assertEquals(Integer.valueOf(18), data.getAgeLower());
        assertNull(data.getAgeUpper());
        assertEquals("user-1", data.getUserId());
        assertEquals("2026-01-02", data.getMostRecentApprovalDate());
    }

    @Test
    public void testModeQueriesTheOptionAndFallsBackToOne() throws Exception {
        Robolectric.setupContentProvider(InsertedRowsProvider.class, "amzn_test_appstore");
        // Both rows go to the same provider and differ only in the testOption query parameter, so
        // the option alone decides which row is read.
        insertRow("content://amzn_test_appstore/getUserAgeData?testOption=3", "option-3", 25);
        insertRow("content://amzn_test_appstore/getUserAgeData?testOption=1", "option-1", 30);
        AmazonUserDataClient.setTestMode(true);

        AmazonUserDataClient.setTestOption(3);
        AmazonUserDataClient.UserData data = client.getMyData(context);
        assertEquals("option-3", data.getUserId());
        assertEquals(Integer.valueOf(25), data.getAgeUpper());

        // For option 12, the test expects the client to read the testOption=1 row, "option-1".
        AmazonUserDataClient.setTestOption(12);
        assertEquals("option-1", client.getMyData(context).getUserId());
    }

    @Test
    public void missingProviderOrEmptyCursorFails() {
        // With no provider registered, the call must fail with ExecutionException rather than
        // return empty data.
        assertThrows(ExecutionException.class, () -> client.getMyData(context));

        // A provider that exists but holds no rows is expected to fail the same way.
        Robolectric.setupContentProvider(InsertedRowsProvider.class, "amzn_appstore");
        assertThrows(ExecutionException.class, () -> client.getMyData(context));
    }
}
