/*
 * Adapts the HTTP client's byte-level callbacks to two JSON-level hooks, onSuccess and onError,
 * which each subclass implements. The body is decoded as UTF-8 and parsed as a JSON object, and
 * the optional code field picks which hook runs; a 401 code also broadcasts sid_error through the
 * application.
 */
package com.dalvozo.worm.module.net.handler;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.dalvozo.worm.base.SkApplication;
import com.dalvozo.worm.util.NetworkHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

public abstract class BaseResponseHandler extends AsyncHttpResponseHandler {

    public abstract void onError(String errorViewMessage, @Nullable JsonObject rootJson);
    public abstract void onSuccess(JsonObject rootJson);

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
        String message;
        // Transport failures never reach onSuccess; the message only tells an offline device apart
        // from a failed request, and rootJson is null.
        if (NetworkHelper.isNetworkAvailable() ) {
            message = "Request failed";
        } else {
            message = "The network is not connected";
        }
        onError(message, null);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        try {
            String content = new String(response, "utf-8");

            JsonParser parser = new JsonParser();

            JsonObject rootJson = parser.parse(content).getAsJsonObject();

            if (rootJson.has("code")){
                int code = rootJson.get("code").getAsInt();
                // After the broadcast, a 401 still falls into the error branch below because it
                // isn't 200.
                if (code == 401){
                    SkApplication.getInstance().sendBroadcast(new Intent("sid_error"));
                }
                if (code == 200) {
                    onSuccess(rootJson);
                } else {
                    // The text comes from message, else from result, else stays empty; only this
                    // path hands rootJson to onError.
                    String msg = "";
                    if (rootJson.has("message")){
                        msg = rootJson.get("message").getAsString();
                    } else if (rootJson.has("result")) {
                        msg = rootJson.get("result").getAsString();
                    }
                    onError(msg, rootJson);
                }
            } else {
                // A body without a code counts as success.
                onSuccess(rootJson);
            }
        } catch (Throwable e1) {
            try {
                String error = "failure: " + new String(response, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Reached when the body isn't a JSON object, or when any exception is thrown inside
            // the try, including from a subclass hook.
            onError("Abnormal data", null);
        }
    }
}
