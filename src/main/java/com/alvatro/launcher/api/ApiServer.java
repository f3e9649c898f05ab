/*
 * Retrofit interface with two calls: a form-encoded POST to a path chosen by the caller, and a
 * streamed GET of an absolute URL.
 */
package com.alvatro.launcher.api;

import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiServer {

    @FormUrlEncoded
    @POST("{url}")
    Call<JSONObject> main(@Path(value = "url", encoded  = true) String url, @FieldMap Map<String, String> param);

    @Streaming
    @GET
    Call<ResponseBody> download(@Header("Range") String range, @Url String url);

}
