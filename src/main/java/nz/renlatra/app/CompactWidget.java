/*
 * Home-screen widget provider that draws each widget id through TideWidget.render with the compact
 * flag true, on updates and on resizes alike, then has RefreshReceiver schedule the next refresh.
 */
package nz.renlatra.app;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

public final class CompactWidget extends AppWidgetProvider {
    @Override public void onUpdate(Context c, AppWidgetManager m, int[] ids) {
        for (int id : ids) TideWidget.render(c, m, id, true);
        RefreshReceiver.schedule(c);
    }
    @Override public void onAppWidgetOptionsChanged(Context c, AppWidgetManager m, int id, Bundle o) { TideWidget.render(c, m, id, true); }
    @Override public void onDisabled(Context c) { RefreshReceiver.schedule(c); }
}
