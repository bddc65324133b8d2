/*
 * Writes SDK event lines to logcat at info level, through one shared instance that Holder creates
 * when its class is first used.
 */
package com.privirix.qcsdk.auth;

import android.util.Log;

/**
 * Records SDK events in the device log.
 */
public class LogRecorder {

    public static class Holder {
        private static final LogRecorder INSTANCE = new LogRecorder();

        public static LogRecorder getInstance() {
            return INSTANCE;
        }
    }

    public void record(String line) {
        Log.i("LogRecorder", line);
    }
}
