package com.obtanix.hairstyle2.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The reminder alarm: armed when a screen leaves the foreground, cancelled when one comes back,
 * so it only fires a day after the user has left. AlarmReceiver posts the notification.
 */
public class AlarmHelper {
    private Context context;

    public AlarmHelper(Context context) {
        this.context = context;
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(context, AlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void initAlarm() {
        getAlarmManager().set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, getPendingIntent());
    }

    public void cancelAlarm() {
        getAlarmManager().cancel(getPendingIntent());
    }
}
