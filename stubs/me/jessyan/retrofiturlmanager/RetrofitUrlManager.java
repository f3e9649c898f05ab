/*
 * Stand-in for RetrofitUrlManager (me.jessyan.retrofiturlmanager), which Maven Central does not
 * serve: once a global domain is set, an OkHttp interceptor sends every request to its scheme,
 * host and port, so a Retrofit built with another base url follows it.
 */
package me.jessyan.retrofiturlmanager;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RetrofitUrlManager {
    private static final RetrofitUrlManager instance = new RetrofitUrlManager();
    private volatile HttpUrl globalDomain;

    public static RetrofitUrlManager getInstance() {
        return instance;
    }

    public void setGlobalDomain(String url) {
        globalDomain = HttpUrl.get(url);
    }

    /**
     * Adds the interceptor that applies the global domain to the client being built.
     */
    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(chain -> {
            Request request = chain.request();
            HttpUrl domain = globalDomain;
            if (domain == null) return chain.proceed(request);
            HttpUrl url = request.url().newBuilder().scheme(domain.scheme()).host(domain.host()).port(domain.port()).build();
            return chain.proceed(request.newBuilder().url(url).build());
        });
    }
}
