/*
 * A Volley request that passes the response body to a listener as a String, decoded with the
 * charset named in the response headers.
 */
package com.telteto.android.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request<String> {
    public final Response.Listener<String> listener;

    /**
     * Sets a 5000 ms first timeout with Volley's default retry count and a backoff multiplier of
     * 2. Volley adds twice the current timeout on each retry, so 5000 ms becomes 15000 ms.
     */
    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener eListener) {
        super(method, url, eListener);
        this.listener = listener;

        // time out 설정
        setRetryPolicy(new DefaultRetryPolicy(5 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                2.0F));
    }

    public StringRequest(String url, Response.Listener<String> listener,
                         Response.ErrorListener eListener) {
        this(Request.Method.GET, url, listener, eListener);
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Volley's parseCharset falls back to ISO-8859-1 when the Content-Type header names no
            // charset.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // A charset name the platform doesn't support falls back to the platform default
            // charset.
            parsed = new String(response.data);
        }

        // Attaches cache headers so Volley's cache can store and reuse this response.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
