package com.fentelor.util;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * A JSON handler whose failures with no body (the network failed) or a JSON object body reach
 * onFailure(int, Header[], String, Throwable), as failures with a text body do.
 */
public class JsonHandler extends JsonHttpResponseHandler {

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        onFailure(statusCode, headers, (String) null, throwable);
    }
}
