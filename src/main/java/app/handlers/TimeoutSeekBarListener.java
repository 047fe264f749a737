/*
 * Lets the settings slider set the session timeout. Each move stores minutes times 60 in
 * AppConfig.sessionTimeout and updates the minutes label, and releasing the slider saves that
 * value under timeOut in SaveUserInfo.
 */
package app.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import app.AppConfig;
import kr.co.rennovel.common.activity.main.SettingActivity;
import kr.co.rennovel.skku.R;

public final class TimeoutSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final SettingActivity activity;

    public TimeoutSeekBarListener(SettingActivity activity) {
        this.activity = activity;
    }

    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Zero is refused by moving the bar to 1. That calls back here with progress 1, so the
        // timeout never becomes 0.
        if (progress == 0) {
            seekBar.setProgress(1);
            return;
        }
        // Example: progress 5 gives 300 seconds, and the label shows 5 followed by the text_min
        // string.
        AppConfig.sessionTimeout = progress * 60;
        TextView textView = (TextView) activity.findViewById(R.id.txtTimeout);
        long timeOutMin = (AppConfig.sessionTimeout / 60);
        textView.setText(timeOutMin + AppConfig.strings.getString("text_min"));
    }

    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // The value is saved only when the drag ends, so the last value set during the drag is the
        // one stored.
        SharedPreferences sp = activity.getSharedPreferences("SaveUserInfo", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("timeOut", AppConfig.sessionTimeout);
            editor.commit();
        }
    }
}
