package ro.elmerio.control;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Plain HTTP calls made from the background threads of the async tasks.
 */
public class ServiceHandler {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * GET request. Returns the body of a successful response, or null on any failure.
     */
    public String getData(String url) {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                return response.body().string();
            }
            Log.d("ControlApp", "HTTP " + response.code());
        } catch (IOException | IllegalArgumentException e) {
            Log.e("ControlApp", "GET failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * POST of raw bytes. The caller reads and closes the returned response; null when the request
     * could not be made.
     */
    public Response postData(String url, byte[] data) {
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), data);
        Request request = new Request.Builder().url(url).post(body).build();
        try {
            return client.newCall(request).execute();
        } catch (IOException | IllegalArgumentException e) {
            Log.e("ControlApp", "POST failed: " + e.getMessage());
        }
        return null;
    }
}
