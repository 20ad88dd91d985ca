/*
 * Reads the device advertising ID through Google Play Services and returns a JSON string with the
 * keys advertisingId, error and isLimitAdTrackingEnabled. Each caught lookup failure becomes an
 * error message in that JSON instead of an exception.
 */
package io.valvitra.traveltown.advertisingidhelper;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisingIdHelper {
    //  Note: Make sure to call getAdvertisingId in a background thread - don't use the main thread.
    public static String getAdvertisingId(Context context) throws JSONException {
        // Empty strings mean no ID read and no error yet; an empty error is what the check below
        // treats as success.
        String advertisingId = "";
        String error = "";
        Boolean isLimitAdTrackingEnabled = false;
        AdvertisingIdClient.Info idInfo = null;
        try {
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            advertisingId = idInfo.getId();

        } catch (IOException e) {
            error = "connection to Google Play Services failed";
        } catch (GooglePlayServicesNotAvailableException e) {
            error = "google play is not installed";
        } catch (GooglePlayServicesRepairableException e) {
            error = "google play exception: " + e.getMessage();
        } catch (IllegalStateException e) {
            error = "was called on main thread";
        }

        // After a caught failure idInfo may still be null, so return here before it is
        // dereferenced, with the flag left false.
        if (!error.equals("")) {
            return new JSONObject().put("advertisingId", advertisingId).put("error", error).put("isLimitAdTrackingEnabled", isLimitAdTrackingEnabled).toString();
        }

        try {
            // A failure here keeps the ID already read but reports the error and leaves the flag
            // false.
            isLimitAdTrackingEnabled = idInfo.isLimitAdTrackingEnabled();
        } catch (IllegalStateException e) {
            error = "was called on main thread";
        }

        return new JSONObject().put("advertisingId", advertisingId).put("error", error).put("isLimitAdTrackingEnabled", isLimitAdTrackingEnabled).toString();
    }
}
