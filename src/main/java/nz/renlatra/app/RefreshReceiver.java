/*
 * Keeps one RTC alarm armed 15 minutes ahead while any TideWidget or CompactWidget exists, and
 * cancels it once none is left. Each alarm redraws every widget, then arms the next.
 */
package nz.renlatra.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class RefreshReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TideWidget.updateAll(context);
        schedule(context);
    }

    public static void schedule(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        // Request code 0 with FLAG_UPDATE_CURRENT: each call replaces the one pending alarm.
        PendingIntent refresh = PendingIntent.getBroadcast(context, 0,
                new Intent(context, RefreshReceiver.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        if (manager.getAppWidgetIds(new ComponentName(context, TideWidget.class)).length > 0
                || manager.getAppWidgetIds(new ComponentName(context, CompactWidget.class)).length > 0)
            alarms.set(AlarmManager.RTC, System.currentTimeMillis() + 15 * TideEngine.MINUTE, refresh);
        else alarms.cancel(refresh);
    }
}
