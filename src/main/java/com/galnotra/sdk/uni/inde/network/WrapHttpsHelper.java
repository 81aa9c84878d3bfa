/*
 * Blocking HTTP calls to the game server; callers run them on their own threads, and
 * requestIsHoliday starts one itself.
 */
package com.galnotra.sdk.uni.inde.network;

import com.galnotra.sdk.uni.inde.UniIndeSDK;
import com.galnotra.sdk.uni.inde.common.IDialogResultListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Requests to the game's server, whose address is the manifest's meta-data server_url. */
public class WrapHttpsHelper {
    private static final WrapHttpsHelper INSTANCE = new WrapHttpsHelper();

    public static WrapHttpsHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Reads server_url on every call and appends path, such as "/time". Writing a body sets
     * doOutput, which makes HttpURLConnection send a POST; without a body it sends a GET.
     */
    private HttpURLConnection request(String path, String body) throws IOException {
        String server = UniIndeSDK.getInstance().getProxy().getMetaParameter("server_url", String.class);
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        return connection;
    }

    public String requestText(String path, String body) throws IOException {
        // The \A delimiter makes the whole response one token, and an empty response gives "". An
        // error status makes getInputStream throw IOException.
        try (Scanner scanner = new Scanner(request(path, body).getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    public long requestServerTime() throws IOException {
        // Only the Date header is used; without one the device's own time comes back, so the
        // offset is about 0.
        return request("/time", null).getHeaderFieldDate("Date", System.currentTimeMillis());
    }

    /** Whether minors may play now: "1", "0", or "-1" on failure. */
    public void requestIsHoliday(IDialogResultListener<String> listener) {
        new Thread(() -> {
            String result;
            try {
                // The listener is called on this worker thread, not the UI thread, and only an
                // IOException becomes "-1".
                result = requestText("/is_holiday", null).trim();
            } catch (IOException e) {
                result = "-1";
            }
            listener.onDataResult(result);
        }).start();
    }
}
