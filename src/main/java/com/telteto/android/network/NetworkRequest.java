/*
 * Wraps Volley's shared request queue for calls to the app's API. An instance collects headers,
 * form params or a JSON body, then requestAPI or jsonRequestAPI prefixes API_ADDRESS, logs, and
 * reports through OnNetworkResponseListener. Both of those entry points store the method, full URL
 * and listener on the instance so retryRequest can resend later. Each request is tagged with its
 * relative path, and a failure cancels all queued requests with that tag. A static helper
 * downloads an image and saves it to a cache file for sharing.
 */
package com.telteto.android.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.telteto.android.MyApplication;
import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.utils.CustomLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetworkRequest {

    /**
     * listener, method and url are set by requestAPI or jsonRequestAPI. url holds the full address
     * including API_ADDRESS.
     */
    public OnNetworkResponseListener listener;
    public Map<String, String> params = new HashMap<>();
    public Map<String, String> headers = new HashMap<>();
    public String url;
    public int method;
    /**
     * When set, requestAPI sends this JSON as the body in place of the form params, and
     * jsonRequestAPI always sends it.
     */
    public JSONObject bodyJson;

    public interface OnNetworkResponseListener {
        void onSuccess(String response);

        void onFailure(VolleyError error);
    }


    /**
     * Replaces any earlier body with bodyParams rather than merging them.
     */
    public void addBodyParam(JSONObject bodyParams) {
        if (bodyJson == null) {
            bodyJson = new JSONObject();
        }
        this.bodyJson = bodyParams;
    }

    public NetworkRequest() {
        defaultHeader();
    }

    public NetworkRequest(Context context) {
        defaultHeader();
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * The token header is read once, when the instance is constructed. A token that changes later
     * is not picked up by an existing instance.
     */
    public void defaultHeader() {
        headers.put("Accept", "application/json");
        headers.put("ostype", "1");

        if (!TextUtils.isEmpty(MyApplication._token)) {
            headers.put("token", MyApplication._token);
        }
    }

    public void addParam(String key, String value) {
        CustomLog.i("addParam : " + key + "=" + value);

        params.put(key, value);
    }

    public Map<String, String> getParam() {
        return params;
    }

    /**
     * Requires an earlier requestAPI or jsonRequestAPI call, otherwise url is null. The resend
     * always goes through the string requestAPI, even when the first call was jsonRequestAPI.
     */
    public void retryRequest() {
        // The stored URL already has API_ADDRESS in front of it, so only the path after it is
        // passed on.
        requestAPI(method, url.substring(GlobalAppDefine.API_ADDRESS.length()), listener);
    }


    /**
     * Uses url exactly as given, without the API_ADDRESS prefix or a tag. It does not store
     * anything for retryRequest.
     */
    public void requestAPI(int method, String url, final Response.Listener<String> responseListener, final Response.ErrorListener errorListener) {
        Request req = new StringRequest(method, url, responseListener, errorListener);
        CustomLog.i("Request URL = " + req.getUrl());
        MyApplication.get_sharedReqQueue().add(req);
    }


    public void requestAPI(int method, String url, final OnNetworkResponseListener responseListener) {
        listener = responseListener;
        this.method = method;
        this.url = GlobalAppDefine.API_ADDRESS + url;
        String logData = "\nURL : " + this.url.toString();
        if (headers != null) {
            logData += "\nHeader : " + headers.toString();
        }
        if (params != null) {
            logData += "\nBODY : " + params.toString();
        }
        CustomLog.d("\n================request=================" + logData + "\n=======================================");
        // The request is built from the relative url and API_ADDRESS, matching the stored
        // this.url.
        Request req = new StringRequest(method, GlobalAppDefine.API_ADDRESS + url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CustomLog.d("ResponseSuccess!");
                String logData = "\nURL : " + NetworkRequest.this.url.toString();
                if (response != null) {
                    logData += "\nBODY : " + response.toString();
                }
                CustomLog.d("\n================ResponseSuccess================" + logData + "\n=======================================");
                if (listener != null) {
                    // A null or empty body is reported as a failure with a null error, so
                    // onFailure must accept null.
                    if (!TextUtils.isEmpty(response))
                        listener.onSuccess(response);
                    else
                        listener.onFailure(null);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                CustomLog.d("ResponseError!");
                String logData = "\nURL : " + NetworkRequest.this.url.toString();
                if (error != null) {
                    logData += "\nERROR Message : " + error.toString();
                    if (error.networkResponse != null) {
                        logData += "\nERROR CODE : " + error.networkResponse.statusCode;
                    }
                }
                CustomLog.d("\n========================ResponseFail========================" + logData + "\n==========================================");
                if (listener != null) {
                    listener.onFailure(error);
                    // cancelAll uses the relative path, which is the tag set below. This also
                    // drops any other queued request to the same path.
                    MyApplication.get_sharedReqQueue().cancelAll(url);
                }
            }
        }) {

            @Override
            public byte[] getBody() {
                // Body precedence: bodyJson in the platform default charset, otherwise the
                // form-encoded params, otherwise no body.
                if (bodyJson != null) {
                    return bodyJson.toString().getBytes();
                } else {
                    // getParams returns this instance's params field.
                    Map<String, String> params = getParams();
                    if (params != null && params.size() > 0) {
                        return encodeParams(params, getParamsEncoding());
                    }
                }
                return null;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // 보내고 싶은 헤더값 추가하기
                Map<String, String> params = super.getHeaders();
                // Volley's default headers are an immutable empty map, so a fresh HashMap is
                // needed before anything can be added.
                if (params == null || params.equals(Collections.emptyMap())) {
                    params = new HashMap<String, String>();
                }
                // Instance headers override any default header with the same key.
                if (headers.size() > 0) {
                    int count = headers.size();
                    for (int i = 0; i < count; i++) {
                        params.putAll(headers);
                    }
                }
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                // 보내고 싶은 파라미터 추가 가능. Body로 보내지는 부분
                return params;
            }
        };
        CustomLog.i("Request URL = " + req.getUrl());
        // The relative path is the tag, so cancelAll(url) in either error handler finds it.
        req.setTag(url);
        MyApplication.get_sharedReqQueue().add(req);
    }

    public void jsonRequestAPI(int method, final String url, final OnNetworkResponseListener responseListener) {
        listener = responseListener;
        this.method = method;
        this.url = GlobalAppDefine.API_ADDRESS + url;
        // The body is whatever bodyJson holds at this moment. Params added with addParam are not
        // sent by this method.
        Request req = new JsonObjectRequest(method, GlobalAppDefine.API_ADDRESS + url, this.bodyJson, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    CustomLog.d("ResponseSuccess!");
                    if (listener != null) {
                        // The login response is passed through as is. Every other response must
                        // parse as BaseResponse and pass NetworkUtil.isSuccess, otherwise
                        // onFailure(null) is called.
                        if (url.equalsIgnoreCase(GlobalAppDefine.URL_REQUEST_LOGIN)) {
                            listener.onSuccess(response);
                        } else {
                            BaseResponse baseResponse = NetworkUtil.parse(response, BaseResponse.class);
                            if (NetworkUtil.isSuccess(baseResponse)) {
                                listener.onSuccess(response);
                            } else {
                                listener.onFailure(null);
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    CustomLog.d("ResponseError!");
                    CustomLog.d("error :: " + error.toString());
                    if (listener != null) {
                        listener.onFailure(error);
                        MyApplication.get_sharedReqQueue().cancelAll(url);
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // 보내고 싶은 헤더값 추가하기
                    Map<String, String> params = super.getHeaders();
                    if (params == null || params.equals(Collections.emptyMap())) {
                        params = new HashMap<String, String>();
                    }
                    if (headers.size() > 0) {
                        int count = headers.size();
                        for (int i = 0; i < count; i++) {
                            params.putAll(headers);
                        }
                    }
                    return params;
                }

            }
            ;
            CustomLog.i("Request URL = " + req.getUrl());
            req.setTag(url);
            MyApplication.get_sharedReqQueue().add(req);
        }

        /**
         * Builds key=value pairs joined by '&', with a trailing '&'. For example, {a: "1 2"}
         * encodes to "a=1+2&". A null key or value makes URLEncoder throw, and an unsupported
         * encoding is rethrown unchecked.
         */
        public final byte[] encodeParams
        (Map<String, String> params, String paramsEncoding){
            StringBuilder encodedParams = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                    encodedParams.append('&');
                }
                return encodedParams.toString().getBytes(paramsEncoding);
            } catch (UnsupportedEncodingException uee) {
                throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
            }
        }


    public interface OnUrlImageResponceListener {
        void onSuccess(String path);

        void onFailure(VolleyError error);
    }

    /**
     * Downloads the image at shareUrl and writes it as a JPEG to a fixed file in the external
     * cache. A later call overwrites that file, and the path is handed to the listener.
     */
    public static void getImagePathFromURL(final String shareUrl, final OnUrlImageResponceListener listener) {
        Request req = new ImageRequest(shareUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                CustomLog.d("ResponseSuccess!!");

                if (listener != null) {
                    FileOutputStream fileOutputStream = null;
                    String shareImagePath = MyApplication.getContext().getExternalCacheDir() + "/tmp_shareImage.jpg";
                    try {

                        // The decoded bitmap is copied as mutable ARGB_8888 before compressing at
                        // quality 100, the highest JPEG quality.
                        Bitmap mutableBitmap = response.copy(Bitmap.Config.ARGB_8888, true);
                        fileOutputStream = new FileOutputStream(new File(shareImagePath));
                        mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        CustomLog.d("path :: " + shareImagePath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        listener.onFailure(new VolleyError(e));
                        return;
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                    // The path is reported only when the file could be opened for writing.
                    listener.onSuccess(shareImagePath);
                }
            }
        }, 1000, 1000, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError errorResponse) {
                if (listener != null) {
                    listener.onFailure(errorResponse);
                }
                CustomLog.e(errorResponse.toString());
            }
        });
        CustomLog.i("Request URL = " + req.getUrl());
        MyApplication.get_sharedReqQueue().add(req);
    }

}
