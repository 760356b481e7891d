/*
 * Base class for the Robolectric tests. It points the app's server_url preference at a local
 * CreditServer or at a closed port, drives the main looper while polling for a condition, and
 * opens activities and reads or types into their views. A test calls startServer or pointAtNothing
 * before opening a networked screen, since PreferenceStore reads the base URL from preferences
 * each time it builds one. stopServer runs after every test.
 */
package com.ralbemex.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbemex.chedai.R;

import com.ralbemex.stub.CreditServer;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

/** Helpers of the app's tests: the stand-in server on a free loopback port, waits, screens. */
public abstract class AppTestSupport {

    protected CreditServer server;

    /** Starts the stand-in server and points the app's server URL setting at it. */
    protected void startServer() throws Exception {
        // The accounts file is resolved against the working directory. start(0) returns the port
        // that pointAt then writes.
        server = new CreditServer(new File("stubs/accounts.xml"));
        pointAt(server.start(0));
    }

    /** Points the app at a loopback port where nothing listens. */
    protected void pointAtNothing() throws Exception {
        // Binding port 0 and closing at once gives a port that was just free, so requests to it
        // are refused rather than answered.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        pointAt(socket.getLocalPort());
    }

    private void pointAt(int port) {
        // Writes straight into the chedai file that PreferenceStore reads, with the trailing slash
        // that getUrl needs because it appends paths directly.
        RuntimeEnvironment.getApplication().getSharedPreferences("chedai", 0).edit()
                .putString("server_url", "http://localhost:" + port + "/").commit();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds of a 20 ms sleep bound the wait at about 10 s. Idling first lets posted
        // handler messages run before each check.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Every text below the view, one a line. */
    protected static String allText(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Recurses depth first, so texts come out in layout order. A view that is neither
                // a TextView nor a group adds nothing.
                out.append(allText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Logs in through the login page, captcha included, and returns it. */
    protected CreditInfoLoginActivity login(String name, String password) throws Exception {
        final CreditInfoLoginActivity login = open(CreditInfoLoginActivity.class, new Intent());
        waitFor(() -> !shown(login, R.id.loading_image));
        type(login, R.id.username, name);
        type(login, R.id.password, password);
        // The wait for the loading image lets the captcha request finish, so lastCode holds the
        // code just issued.
        type(login, R.id.authcode, server.lastCode());
        login.findViewById(R.id.submit_btn).performClick();
        return login;
    }

    /** Waits for the activity to start another one, and opens it. */
    protected static <T extends Activity> T awaitNext(final Activity from, Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        // The one-slot array lets the lambda hand out the intent it found. getNextStartedActivity
        // removes what it returns, so each started activity is taken once.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return open(type, started[0]);
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
