package ro.elmerio.control.rest;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for a base URL, with Gson for the JSON answers.
 */
public class RestManager {

    private static Retrofit retrofit;

    /**
     * One client is kept and rebuilt only when another base URL is asked for. Retrofit needs the
     * base URL to end in "/", so one is added when missing. Callbacks run on the main thread, as
     * Retrofit does by itself only on a VM that reports itself as Dalvik.
     */
    public static synchronized Retrofit getClient(String baseUrl) {
        String url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        if (retrofit == null || !retrofit.baseUrl().toString().equals(url)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
