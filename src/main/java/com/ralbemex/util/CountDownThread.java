/*
 * Counts down on a background thread, posting one message with what 1 to the given handler after
 * each one-second sleep. cancel sets a volatile flag and interrupts the sleep, so no tick is
 * posted after it.
 */
package com.ralbemex.util;

import android.os.Handler;
import android.os.Message;

/**
 * Sends the seconds left, from seconds - 1 down to 0, as an Integer in msg.obj, one a second.
 */
public class CountDownThread extends Thread {

    private final int seconds;
    private final Handler handler;
    private volatile boolean cancelled = false;

    public CountDownThread(int seconds, Handler handler) {
        this.seconds = seconds;
        this.handler = handler;
    }

    public void cancel() {
        cancelled = true;
        interrupt();
    }

    @Override
    public void run() {
        // With seconds 2 this sleeps, posts 1, sleeps, then posts 0. With seconds 0 or less it
        // posts nothing.
        for (int second = seconds - 1; second >= 0 && !cancelled; second--) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            // The flag is checked again after the sleep, so a cancel that lands between waking and
            // posting still drops the tick.
            if (!cancelled) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = second;
                handler.sendMessage(msg);
            }
        }
    }
}
