/*
 * Builds and sends OkHttp requests through a fluent chain whose state is all static. create stores
 * the base URL and a new instance. A verb method (GET, POST with a body, DELETE, or none) starts a
 * fresh Request.Builder for that URL, the header methods add the bearer token, and enqueue sends
 * the call asynchronously. Because the builder, URL and instance are static, every chain in the
 * process shares them, and starting a new chain discards the previous one. Most other methods are
 * aliases that delegate to these steps.
 */
package app.util;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ApiRequestBuilder {

    private static ApiRequestBuilder instance;
    /**
     * Null until a verb method has run; header methods and enqueue called before that throw
     * NullPointerException.
     */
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

    public static void init(Context appContextParam) { setAppContext(appContextParam); }
    public static void setActivity(Context appContextParam) { setAppContext(appContextParam); }
    public static void setContext(Context appContextParam) { setAppContext(appContextParam); }
    public static ApiRequestBuilder from(String baseUrl) { return create(baseUrl); }
    public static ApiRequestBuilder request(String baseUrl) { return create(baseUrl); }

    public ApiRequestBuilder buildRequest() {
        // Each verb method replaces the builder, so headers must be added after it, not before.
        requestBuilder = new Request.Builder().url(baseUrl).get();
        return instance;
    }

    public ApiRequestBuilder startRequest() {
        // No HTTP method is set here, so OkHttp's builder default of GET applies.
        requestBuilder = new Request.Builder().url(baseUrl);
        return instance;
    }

    public ApiRequestBuilder postBody(RequestBody body) {
        requestBuilder = new Request.Builder().url(baseUrl).post(body);
        return instance;
    }

    public ApiRequestBuilder get() { return buildRequest(); }
    public ApiRequestBuilder setGet() { return buildRequest(); }
    public ApiRequestBuilder post(RequestBody body) { return postBody(body); }
    public ApiRequestBuilder startPostRequest(RequestBody body) { return postBody(body); }

    public ApiRequestBuilder delete() {
        requestBuilder = new Request.Builder().url(baseUrl).delete();
        return instance;
    }

    public ApiRequestBuilder addAuthHeader(String token) {

        // addHeader appends, so calling it twice sends two Authorization headers;
        // replaceAuthHeader overwrites instead.
        requestBuilder.addHeader("Authorization", "Bearer " + token);

        return instance;
    }

    public ApiRequestBuilder enqueue(Callback callback) {


        // A new client with 60-second connect, read and write timeouts is built for every call.
        // The callback runs on OkHttp's background thread, not on the caller's thread.
        final OkHttpClient proklenOkHttpClient =
                new OkHttpClient.Builder()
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

    /**
     * Unlike postBody(RequestBody), this overload sets no body and only replaces the Authorization
     * header.
     */
    public ApiRequestBuilder postBody(String token) { return replaceAuthHeader(token); }
    public ApiRequestBuilder authorization(String token) { return replaceAuthHeader(token); }
    public ApiRequestBuilder token(String token) { return replaceAuthHeader(token); }
    public ApiRequestBuilder config(String token) { return replaceAuthHeader(token); }
    public ApiRequestBuilder withAuthorization(String token) { return replaceAuthHeader(token); }
    public ApiRequestBuilder setWithBearerToken(String token) { return replaceAuthHeader(token); }



}
