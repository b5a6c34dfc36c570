/*
 * Renders the home-screen tide widget for both the full and compact layouts. Each render reads the
 * place and offsets from TideStore, asks the cached engine for the next low and the current state,
 * draws the dial with the band angles, and fills in texts that are coloured red for extreme
 * events. Tapping the widget opens MainActivity. The lifecycle callbacks re-render and call
 * RefreshReceiver.schedule, and updateAll redraws every instance of both providers.
 */
package nz.renlatra.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.io.IOException;

public class TideWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        for (int id : ids) render(context, manager, id, false);
        RefreshReceiver.schedule(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager,
                                          int id, Bundle options) {
        render(context, manager, id, false);
    }

    @Override
    public void onDeleted(Context context, int[] ids) {
        RefreshReceiver.schedule(context);
    }

    @Override
    public void onDisabled(Context context) {
        RefreshReceiver.schedule(context);
    }

    public static void render(Context context, AppWidgetManager manager, int id, boolean compact) {
        long now = System.currentTimeMillis();
        TideLocation place = TideStore.place(context);
        // Every location other than Tauranga is announced as an estimated phase in the dial's
        // content description.
        boolean estimated = !place.id.equals("Tauranga");
        int highOffset = TideStore.highOffset(context);
        int lowOffset = TideStore.lowOffset(context);
        TideEngine.State state = null;
        String freshness;
        TideEngine.Event lowEvent = null;
        // If the engine fails to load, both lowEvent and state stay null; if it loads but state()
        // yields null, the views show "Predictions out of date".
        try {
            lowEvent = TideStore.engine(context).nextLow(now, highOffset, lowOffset);
            state = TideStore.engine(context).state(now, highOffset, lowOffset);
            freshness = "Predictions out of date";
        } catch (IOException exception) {
            freshness = "Predictions unavailable";
        }
        RemoteViews views = new RemoteViews(
                context.getPackageName(), compact ? R.layout.compact : R.layout.widget);
        // Band angles are computed only when there is a state, so Dial.bitmap receives null for
        // both otherwise.
        views.setImageViewBitmap(R.id.dial, Dial.bitmap(state, true,
                state == null ? null : band(context, state)));
        views.setTextViewText(R.id.location, place.shortName);
        if (!compact) views.setImageViewBitmap(R.id.logo, Logo.bitmap());
        // engine(context) returns the cached instance, or null on failure, which turns off the red
        // styling.
        views.setTextViewText(R.id.high, state == null ? freshness
                : TideText.style(display(context, state.nextHigh), state.nextHigh,
                engine(context)));
        views.setTextViewText(R.id.countdown, lowEvent == null ? "Low unavailable"
                : TideText.style(display(context, lowEvent), lowEvent, engine(context)));
        // The "updated" view is always emptied and hidden.
        views.setTextViewText(R.id.updated, "");
        views.setViewVisibility(R.id.updated, android.view.View.GONE);
        // Concatenating with strings turns the styled text into plain text, so the spoken
        // description carries no colour span.
        views.setContentDescription(R.id.dial, state == null ? freshness
                : (state.rising ? "Rising tide" : "Falling tide")
                + (estimated ? ", estimated phase" : "") + ", "
                + TideText.style(display(context, state.nextHigh), state.nextHigh,
                engine(context)));
        // Every widget instance uses request code 0, so they all share one PendingIntent that
        // FLAG_UPDATE_CURRENT refreshes.
        views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        manager.updateAppWidget(id, views);
    }

    /**
     * For Paraparaumu, a trailing height suffix is removed, so "14:05 · 1.8 m" becomes "14:05";
     * without the separator, TideText then adds no colour.
     */
    private static String display(Context context, TideEngine.Event event) {
        return display(context, TideEngine.shortDisplayEvent(event));
    }

    static String display(Context context, String text) {
        return TideStore.place(context).id.equals("Paraparaumu")
                ? text.replaceFirst(" · .* m$", "") : text;
    }

    private static TideEngine engine(Context context) {
        try { return TideStore.engine(context); } catch (IOException e) { return null; }
    }

    /**
     * Returns null when the engine cannot load, which the dial receives as having no band.
     */
    private static double[] band(Context context, TideEngine.State state) {
        try { return TideStore.bandAngles(context, TideStore.engine(context), state); }
        catch (IOException e) { return null; }
    }

    /**
     * Instances of each provider are rendered with that provider's layout: full for TideWidget and
     * compact for CompactWidget.
     */
    public static void updateAll(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (int id : manager.getAppWidgetIds(new ComponentName(context, TideWidget.class)))
            render(context, manager, id, false);
        for (int id : manager.getAppWidgetIds(new ComponentName(context, CompactWidget.class)))
            render(context, manager, id, true);
    }
}
