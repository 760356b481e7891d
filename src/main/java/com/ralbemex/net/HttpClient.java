/*
 * Sends POST requests through one shared instance. request starts a new thread for each call. post
 * builds the form body, sends any saved cookie, stores the session cookie from the reply and reads
 * the body. The outcome is then posted back to the main looper for the callback. PreferenceStore
 * holds the only state shared across requests: the cookie from each reply becomes the Cookie
 * header of the next request. Calls can overlap, so cookies from overlapping replies are stored in
 * whatever order the replies finish.
 */
package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralbemex.data.HttpResponse;
import com.ralbemex.util.CommonUtils;
import com.ralbemex.util.PreferenceStore;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs the params form-encoded on a background thread and keeps the server's session cookie.
 */
public class HttpClient {

    /**
     * Created eagerly; the class has no other fields, so all shared state lives in
     * PreferenceStore.
     */
    private static final HttpClient instance = new HttpClient();

    public static HttpClient getInstance() {
        return instance;
    }

    public void request(Context context, final String url, final HashMap<String, String> params,
                        final HttpCallback callback) {
        // Looked up on the calling thread, before the worker thread starts.
        final PreferenceStore store = PreferenceStore.getInstance(context);
        new Thread() {
            @Override
            public void run() {
                // Stays null after any exception or any answer other than 200, and both cases end
                // in onFailure.
                HttpResponse response = null;
                try {
                    response = post(store, url, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final HttpResponse result = response;
                // Hands the result to the main thread so that callbacks can touch views; result is
                // copied into a final local so the runnable can capture it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Returns null when the server answers with anything but HTTP 200.
     */
    private HttpResponse post(PreferenceStore store, String url, HashMap<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        // Follows HashMap order, so the order of parameters in the body is not fixed; {a=1, b=x y}
        // becomes a=1&b=x+y or b=x+y&a=1. A null value is sent as an empty string.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Ten-second limits for connecting and reading; a timeout throws and ends as onFailure.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        String cookie = store.getCookies();
        // An empty stored cookie means no Cookie header is sent.
        if (cookie.length() > 0) {
            conn.setRequestProperty("Cookie", cookie);
        }
        OutputStream out = conn.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        // Checked before the cookie or the body is read, so a reply other than 200 never replaces
        // the stored cookie.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            return null;
        }
        String setCookie = conn.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            // Keeps only the name=value part before the first ';', so "SID=abc; Path=/" is stored
            // as "SID=abc"; only the single value that getHeaderField returns is used.
            store.setCookies(setCookie.split(";")[0]);
        }
        byte[] body = CommonUtils.readStream(conn.getInputStream());
        conn.disconnect();
        return new HttpResponse(body);
    }
}
