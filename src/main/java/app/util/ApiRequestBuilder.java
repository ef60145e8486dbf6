package app.util;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import http.Callback;
import http.HttpClient2;
import http.Request;
import http.RequestBody;

public class ApiRequestBuilder {

    private static ApiRequestBuilder instance;
    private static Request.Builder requestBuilder;
    private static String baseUrl;

    static Context appContext;

    public static ApiRequestBuilder create(String baseUrl) {
        instance = new ApiRequestBuilder();
        ApiRequestBuilder.baseUrl = baseUrl;
        return instance;
    }

    public static void setAppContext(Context appContextParam){
        appContext = appContextParam;
    }

    public ApiRequestBuilder buildRequest() {
        requestBuilder = new Request.Builder().url(baseUrl).get();
        return instance;
    }

    public ApiRequestBuilder startRequest() {
        requestBuilder = new Request.Builder().url(baseUrl);
        return instance;
    }

    public ApiRequestBuilder postBody(RequestBody body) {
        requestBuilder = new Request.Builder().url(baseUrl).post(body);
        return instance;
    }

    public ApiRequestBuilder addAuthHeader(String token) {

        requestBuilder.addHeader("Authorization", "Bearer " + token);

        return instance;
    }

    public ApiRequestBuilder enqueue(Callback callback) {


        final HttpClient2 proklenOkHttpClient =
                new HttpClient2.Builder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .build();

        proklenOkHttpClient.newCall(requestBuilder.build()).enqueue(callback);

        return instance;
    }

    public ApiRequestBuilder replaceAuthHeader(String token) {

        requestBuilder.header("Authorization", "Bearer " + token);

        return instance;
    }



}
