/*
 * start posts flushTask on the main looper to run after one interval. Each run asks
 * LoginRecordManager to flush the login record for the application context and then posts itself
 * again, so it repeats every 60 000 ms.
 */
package cn.obvotor.module.collect.report;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.obvotor.module.collect.session.LoginRecordManager;

/**
 * Sends the login record every minute while the game runs, so the server sees how long the session
 * has lasted even when the game never records its exit.
 */
public class SessionTracker {

    private static final long INTERVAL_MILLIS = 60 * 1000;

    private Context appContext;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            LoginRecordManager.getInstance().flushRecord(appContext);
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    public SessionTracker(Context context) {
        // Keeping the application context avoids holding on to whatever activity was passed in.
        this.appContext = context.getApplicationContext();
    }

    public void start() {
        started = true;
        handler.postDelayed(flushTask, INTERVAL_MILLIS);
    }

    public boolean isStarted() {
        return started;
    }
}
