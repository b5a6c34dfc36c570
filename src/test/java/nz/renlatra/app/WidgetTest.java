/*
 * Robolectric tests place TideWidget and CompactWidget at the fixed instant T and check what each
 * shows. They also check that tapping the full widget opens MainActivity, and that one refresh
 * alarm lasts only while some widget is placed. The last test checks the messages shown past the
 * data or when the predictions cannot be read. The shadows of the application's widget and alarm
 * managers let the tests place widgets, fire alarms and inspect both.
 */
package nz.renlatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /** 2026-12-20 15:00 in Auckland, inside the shipped predictions. */
    static final long T = 1_797_732_000_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    @Before
    public void clock() {
        SystemClock.setCurrentTimeMillis(T);
    }

    /**
     * Static so MainActivityTest can read widget texts too.
     */
    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void fullWidgetShowsPlaceTidesAndOpensTheApp() {
        // Creating the widget runs its provider, so its views are already drawn when read.
        View widget = widgets.getViewFor(widgets.createWidget(TideWidget.class, R.layout.widget));
        assertEquals("Bowentown", text(widget, R.id.location));
        assertTrue(text(widget, R.id.high), text(widget, R.id.high).matches("High \\d+:\\d\\d [ap]m · \\d\\.\\d m"));
        // On the full widget the countdown view holds the next low line.
        assertTrue(text(widget, R.id.countdown), text(widget, R.id.countdown).matches("Low \\d+:\\d\\d [ap]m · \\d\\.\\d m"));
        // 180 px is the widget style; the app style's 420 px dial carries labels.
        assertEquals(180, ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.dial)).getDrawable()).getBitmap().getWidth());
        assertNotNull(((ImageView) widget.findViewById(R.id.logo)).getDrawable());
        String spoken = widget.findViewById(R.id.dial).getContentDescription().toString();
        assertTrue(spoken, spoken.matches("(Rising|Falling) tide, estimated phase, High .*"));
        // The whole widget root is the tap target.
        widget.findViewById(R.id.widget_root).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void compactWidgetHasNoLogoAndDropsParaparaumuHeights() {
        // The place is selected before the widget is placed, so its first drawing already shows
        // Paraparaumu.
        TideStore.select(app, "Paraparaumu");
        View widget = widgets.getViewFor(widgets.createWidget(CompactWidget.class, R.layout.compact));
        assertEquals("Paraparaumu Beach", text(widget, R.id.location));
        assertTrue(text(widget, R.id.high), text(widget, R.id.high).matches("High \\d+:\\d\\d [ap]m"));
        assertTrue(text(widget, R.id.countdown), text(widget, R.id.countdown).matches("Low \\d+:\\d\\d [ap]m"));
        // The compact layout has no logo view at all.
        assertNull(widget.findViewById(R.id.logo));
        assertNotNull(((ImageView) widget.findViewById(R.id.dial)).getDrawable());
    }

    @Test
    public void alarmRedrawsBothKindsUntilTheLastWidgetGoes() {
        int full = widgets.createWidget(TideWidget.class, R.layout.widget);
        int compact = widgets.createWidget(CompactWidget.class, R.layout.compact);
        // Two placements leave one alarm, because each schedule call replaces the pending one, due
        // 15 minutes later.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(T + 15 * 60_000, alarms.peekNextScheduledAlarm().triggerAtTime);

        // The store changes with no screen open, so only the alarm's redraw can show the new
        // place.
        TideStore.select(app, "Raglan");
        // Moving the clock to the trigger time makes the rescheduled alarm fall at T plus 30
        // minutes.
        SystemClock.setCurrentTimeMillis(T + 15 * 60_000);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Raglan Harbour", text(widgets.getViewFor(full), R.id.location));
        assertEquals("Raglan Harbour", text(widgets.getViewFor(compact), R.id.location));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(T + 30 * 60_000, alarms.peekNextScheduledAlarm().triggerAtTime);

        // Robolectric's manager cannot delete a widget, so drop it as the host would, then tell
        // the providers as the host does.
        Map<Integer, ?> placed = ReflectionHelpers.getField(widgets, "widgetInfos");
        // Each removal comes before its callback, so the widget count the providers see already
        // leaves that widget out.
        placed.remove(full);
        new TideWidget().onDeleted(app, new int[]{full});
        // With the compact widget still placed, the alarm stays.
        assertEquals(1, alarms.getScheduledAlarms().size());
        placed.remove(compact);
        new CompactWidget().onDisabled(app);
        // With neither kind left, the alarm is cancelled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void pastTheDataOrWithoutItTheWidgetSaysSo() throws Exception {
        // One millisecond past the last prediction leaves no tide to show.
        SystemClock.setCurrentTimeMillis(TideStore.engine(app).endTime() + 1);
        int id = widgets.createWidget(TideWidget.class, R.layout.widget);
        assertEquals("Predictions out of date", text(widgets.getViewFor(id), R.id.high));
        assertEquals("Low unavailable", text(widgets.getViewFor(id), R.id.countdown));
        // The dial's spoken description carries the same message.
        assertEquals("Predictions out of date", widgets.getViewFor(id).findViewById(R.id.dial).getContentDescription());

        // Ōtaki's predictions are loaded by no other test, so nothing is cached for them.
        TideStore.select(app, "OtakiBeach");
        // An empty asset manager makes reading the predictions fail, which the widget reports as
        // unavailable.
        Context noAssets = new ContextWrapper(app) {
            @Override public AssetManager getAssets() { return new AssetManager(); }
        };
        TideWidget.render(noAssets, AppWidgetManager.getInstance(app), id, false);
        assertEquals("Predictions unavailable", text(widgets.getViewFor(id), R.id.high));
        assertEquals("Low unavailable", text(widgets.getViewFor(id), R.id.countdown));
    }
}
