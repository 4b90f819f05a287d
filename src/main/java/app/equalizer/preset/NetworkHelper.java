package app.equalizer.preset;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class NetworkHelper {
    public static void postRequest(String routeUrl, RequestBody requestBody, Callback callback) {
        // The default User-Agent is removed before the fixed one is added, so only one value is
        // sent.
        Request request = new okhttp3.Request.Builder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", "Melomania")
                .url(routeUrl)
                .post(requestBody)
                .build();

        // A new client is built per call; the callback runs asynchronously once the request
        // completes or fails.
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(callback);
    }

    public static void getRequest(String url, Callback callback) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(callback);
    }
}
