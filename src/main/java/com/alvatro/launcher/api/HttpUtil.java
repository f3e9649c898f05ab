/*
 * Holds one process-wide Retrofit client and ApiServer proxy for form POSTs and file downloads.
 * The constructor builds Retrofit from the stored server address, or BaseUrl if none is stored,
 * over an OkHttp client wrapped by RetrofitUrlManager so the domain can be swapped later.
 * getinstance then creates the proxy, and the static post and download methods use it, so
 * getinstance must run before them.
 */
package com.alvatro.launcher.api;

import android.os.Handler;
import android.os.Looper;

import com.alvatro.launcher.activity.BaseApp;
import com.alvatro.launcher.util.SPUtil;
import com.alvatro.launcher.util.jsoncoverter.JsonConverterFactory;

import java.io.IOException;
import java.util.Map;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class HttpUtil {
    static public String BaseUrl = "http://server.example";
    static public String BasePath = "/index.php";
    static public String signVersion = "6.0";

    static public String getAppName  = "桌面";

    private static HttpUtil _HttpUtil;

    private static Retrofit retrofit;

    private static ApiServer api;

    public HttpUtil(){

        // retrofit is static, so later constructions reuse the first client and its base URL.
        if(retrofit == null){
            String url = SPUtil.get(BaseApp.getAppContext(),SPUtil.IP,BaseUrl);
            if(!url.startsWith("http")){
                url = "http://" + url;
            }

            OkHttpClient okHttpClient = RetrofitUrlManager.getInstance().with(new OkHttpClient.Builder()).build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(JsonConverterFactory.create())
                    .client(okHttpClient)
                    // Callbacks run on the main thread, as Retrofit does by itself only on Dalvik.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
    }

    static public HttpUtil getinstance(){
        if(_HttpUtil == null){
            _HttpUtil = new HttpUtil();
            // api is assigned only here, on the first call.
            api = retrofit.create(ApiServer.class);
        }

        return _HttpUtil;
    }

    static public void post(String method, Map param, Callback<JSONObject> callback){
        Call<JSONObject> call = api.main(method,param);
        call.enqueue(callback);
    }

    static public void download(String url, String Range, Callback<ResponseBody> callback){
        Call<ResponseBody> call = api.download(Range,url);
        call.enqueue(callback);

    }

    static public Object post(String method, Map param) throws IOException {
        Call<JSONObject> call = api.main(method,param);
        // Blocks the calling thread; body() is null when the response is not successful.
        return call.execute().body();
    }

    /**
     * Yields "" for a missing key, a null result or any exception, so callers never receive null.
     */
    static public String getValue(JSONObject res,String key){
        String x = "";
        try {
            x = res.has(key) ? res.getString(key) : "";
            if(x == null) x = "";
        }catch (Exception e){}
        return x;
    }

    /**
     * Same rule for a Map: a missing key or a null value gives "".
     */
    static public Object getObject(Map res,String key){
        Object x = "";
        try {
            x = res.containsKey(key) ? res.get(key) : "";
            if(x == null) x = "";
        }catch (Exception e){}
        return x;
    }

    public void setBaseUrl(String url){

        // A blank argument restores the default BaseUrl.
        if(url.trim().length() == 0){
            url = BaseUrl;
        }

        if(!url.startsWith("http")){
            url = "http://"+ url;
        }

        SPUtil.set(BaseApp.getAppContext(),SPUtil.IP,url);

        // Once a client exists, RetrofitUrlManager applies the new domain to later requests;
        // otherwise only the stored value changes, and the constructor reads it when it builds the
        // client.
        if(retrofit != null){
            RetrofitUrlManager.getInstance().setGlobalDomain(url);
        }
    }

}
