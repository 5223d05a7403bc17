/*
 * Maps a Volley error to the text to show. Parse and network failures give an empty string and a
 * timeout gives a fixed message. Server and auth failures give the HTTP status code as text, and
 * anything else gives the error's own message. The checks run in order, so the first matching type
 * decides the result.
 */
package com.galmenix.android.sdk.core.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class HHNetErrorHelper {
    public static String getMessage(Object e) {
        if (e instanceof ParseError) {
            return "";
        }
        if (e instanceof TimeoutError) {
            return "网络不给力，请求超时";
        }
        if (isServerProblem(e)) {
            return handleServerError(e);
        }
        if (isNetworkProblem(e)) {
            return "";
        }
        // Any input that reaches this line must be a VolleyError, or the cast throws.
        return ((VolleyError) e).getMessage();
    }

    private static String handleServerError(Object error) {
        if (error instanceof VolleyError) {
            NetworkResponse response = ((VolleyError) error).networkResponse;
            if (response != null) {
                // For example, a ServerError with status 503 yields "503". Without a network
                // response the result is an empty string.
                return response.statusCode + "";
            }
        }
        return "";
    }

    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }
}
