package app.equalizer.preset;

import okhttp3.Callback;
import okhttp3.HttpUrl;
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
                .url(toServer(routeUrl))
                .post(requestBody)
                .build();

        // A new client is built per call; the callback runs asynchronously once the request
        // completes or fails.
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(callback);
    }

    public static void getRequest(String url, Callback callback) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(toServer(url)).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * The servers' setting: when the system property "melomania.server" holds a base URL (e.g.
     * http://localhost:8080), every request goes to that scheme, host and port, with the path and
     * query the code gives; when it is unset, requests go where the code says.
     */
    private static String toServer(String url) {
        String server = System.getProperty("melomania.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        HttpUrl base = HttpUrl.get(server);
        return HttpUrl.get(url).newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }
}
