/*
 * Checks whether the device has a network link and interprets server replies. isNetworkConnected
 * polls the connectivity service for mobile, Wi-Fi and WiMAX links, and isSuccess compares a
 * BaseResponse's return code with "200". parse turns a JSON string into the requested class with
 * Gson. When Gson throws, parse tries to return an empty instance of that class marked with the
 * parsing-failed code and message, so a later isSuccess check reports failure instead of the
 * caller getting a null.
 */
package com.telteto.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.telteto.android.utils.CustomLog;

public class NetworkUtil {
    public static final String RETURN_CODE_SUCCESS = "200";
    public static final String RETURN_CODE_FAIL = "FAIL";

    public final static String RETURN_MSG_PARSING_FAILED = "PARSING_FAILED";
    public final static String RETURN_CODE_PARSING_FAILED = "PARSING_FAILED";

    public static boolean isNetworkConnected(Context context) {
        // Starts false and is set true by any one connected link; a missing connectivity service
        // leaves it false.
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager != null) {
            NetworkInfo cellNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo wimaxNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

            // Whether the cellular is connected or not.
            if (cellNetwork != null && cellNetwork.isConnected()) {
                isConnected = true;
            }

            // Whether the wifi is connected or not.
            if (wifiNetwork != null && wifiNetwork.isConnected()) {
                isConnected = true;
            }

            // Whether the wimax is connected or not.
            if (wimaxNetwork != null && wimaxNetwork.isConnected()) {
                isConnected = true;
            }
        }

        return isConnected;
    }

    @SuppressWarnings(value={"unchecked", "unused"})
    public static boolean isSuccess(BaseResponse response) {
        if (response == null) {
            return false;
        }
        CustomLog.w(response.toString());
        // Only the code "200" counts as success, compared ignoring case; "PARSING_FAILED" or
        // "FAIL" gives false.
        return response.getReturnCode().equalsIgnoreCase(RETURN_CODE_SUCCESS);
    }

    @SuppressWarnings("unused")
    public static <T> T parse(String response, Class<T> responseClass) {
        T res = null;

        try {
            // Gson returns null for null or empty input without throwing, so res can also be null
            // on the success path.
            res = new Gson().fromJson(response, responseClass);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // The fallback needs responseClass to be a BaseResponse with an accessible
                // no-argument constructor; for any other class the parse error goes to the caller
                // as the JsonSyntaxException the callers catch.
                Class<?> clazz = Class.forName(responseClass.getName());
                BaseResponse baseResponse   = (BaseResponse)clazz.newInstance();
                baseResponse.setReturnCode(RETURN_CODE_PARSING_FAILED);
                baseResponse.setReturnMsg(RETURN_MSG_PARSING_FAILED);
                return responseClass.cast(baseResponse);
            } catch (ClassNotFoundException ce) {
                ce.printStackTrace();
            } catch (InstantiationException ie) {
                ie.printStackTrace();
            } catch (IllegalAccessException iae) {
                iae.printStackTrace();
            } catch (ClassCastException cce) {
                // Wraps the original Gson exception e, not the cast error, so the caller sees why
                // parsing failed.
                throw new JsonSyntaxException(e);
            }
        }

        CustomLog.w("response =" + response);
        return res;
    }
}
