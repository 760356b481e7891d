/*
 * Static helpers for the app: a list check that treats null as empty, a connectivity test, a
 * blocking progress dialog, and a reader that drains a whole stream, which PreferenceStore uses to
 * load its bundled rate data.
 */
package com.ralbemex.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CommonUtils {

    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline. The tests clear the active
        // network to force the error view.
        return info != null && info.isConnected();
    }

    public static ProgressDialog showProgressDialog(Context context) {
        // The dialog is indeterminate and can't be cancelled, so the caller must keep the returned
        // dialog and dismiss it.
        return ProgressDialog.show(context, null, "加载中...", true, false);
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
