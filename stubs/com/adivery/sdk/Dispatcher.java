package com.adivery.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Adivery SDK's dispatcher: runs a task on the main thread, at once when called
 * there.
 */
public final class Dispatcher {

    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
