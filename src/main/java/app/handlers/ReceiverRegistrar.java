/*
 * Registers a TimeReceiver on a MainActivity with RECEIVER_NOT_EXPORTED, so broadcasts from other
 * apps do not reach it.
 */
package app.handlers;

import android.content.Context;
import android.content.IntentFilter;

import kr.co.rennovel.common.activity.main.MainActivity;

public abstract class ReceiverRegistrar {

    public static void registerTimeReceiver(
            MainActivity activity, TimeReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

}
