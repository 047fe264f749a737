/*
 * Resets a MainActivity's login start time from the "atime" extra of each broadcast it receives;
 * BackgroundWorker kind 0 measures the session from this value.
 */
package app.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.co.rennovel.common.activity.main.MainActivity;

public final class TimeReceiver extends BroadcastReceiver {

    public final MainActivity activity;

    public TimeReceiver(MainActivity owner) {
        activity = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives 0, so elapsed time is counted from the epoch and exceeds any
        // session timeout.
        long atime = intent.getLongExtra("atime", 0L);
        activity.startTime = atime;
    }
}
