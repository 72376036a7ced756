/*
 * A lazily created singleton turns a Retrofit response body into an org.json JSONObject by writing
 * the body to JSON with Gson and parsing that text back; serializeNulls keeps null fields as keys.
 */
package com.dalmeria.bantrafficking.utils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class ModelUtil {
    private static ModelUtil mInstance = null;
    private Gson mGson;

    private ModelUtil() {
        mGson = new GsonBuilder().serializeNulls().create();
    }

    public static ModelUtil getInstance() {
        if (mInstance == null) {
            mInstance = new ModelUtil();
        }
        return mInstance;
    }

    @Nullable
    public JSONObject getJSONObjectFromResponseModel(Response response) {
        String responseString = mGson.toJson(response.body());
        try {
            return new JSONObject(responseString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
