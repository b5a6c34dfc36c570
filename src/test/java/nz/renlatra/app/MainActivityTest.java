/*
 * Robolectric tests open MainActivity at WidgetTest.T, drive its spinners, fields and buttons, and
 * check the shown text, the settings saved through TideStore and, in one case, a placed widget.
 * Spinner selections reach the activity through the main looper, so select idles it before
 * anything is checked. Button clicks run their handlers at once, so type needs no idling.
 */
package nz.renlatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Activity screen;

    @Before
    public void open() {
        SystemClock.setCurrentTimeMillis(WidgetTest.T);
        screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling delivers the selections made while the spinners were filled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void select(int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int field, String value, int button) {
        ((EditText) screen.findViewById(field)).setText(value);
        screen.findViewById(button).performClick();
    }

    @Test
    public void screenShowsPlaceDialAndNextTidesWithoutStoringAnything() {
        // Opening stores nothing, because every initial selection matches the default and
        // onItemSelected returns before writing.
        assertTrue(screen.getSharedPreferences("tidal", 0).getAll().isEmpty());
        assertEquals("Bowentown – Katikati Entrance\nHigh -5 min · Low -5 min (no low correction published)",
                text(R.id.info));
        assertTrue(text(R.id.phase), text(R.id.phase).matches("Rising|Falling"));
        // The next high line is followed by its countdown, such as "In 2h 5m".
        assertTrue(text(R.id.high), text(R.id.high).matches("High \\d+:\\d\\d [ap]m · \\d\\.\\d m\nIn (\\d+h )?\\d+m"));
        assertTrue(text(R.id.low), text(R.id.low).matches("Low (tomorrow )?\\d+:\\d\\d [ap]m · \\d\\.\\d m"));
        assertNotNull(((ImageView) screen.findViewById(R.id.dial)).getDrawable());
        assertNotNull(((ImageView) screen.findViewById(R.id.logo)).getDrawable());
        assertEquals(View.GONE, screen.findViewById(R.id.athenree).getVisibility());
    }

    @Test
    public void forecastCoversSevenOrThirtyDays() {
        String[] week = text(R.id.forecast).split("\n");
        // Seven days of about four tides each, plus the closing line, give between 25 and 29
        // lines.
        assertTrue(week.length > 24 && week.length < 30);
        assertTrue(week[0], week[0].matches("(High|Low) \\d+:\\d\\d [ap]m · \\d\\.\\d m"));
        // The last line names the date the predictions end.
        assertEquals("Predictions end 2027-01-24", week[week.length - 1]);
        select(R.id.range, 1);
        assertEquals(30, TideStore.forecastDays(screen));
        String[] month = text(R.id.forecast).split("\n");
        assertTrue(month.length > 110 && month.length < 120);
        // The next-to-last line is the last tide of day 29, which is 2026-12-20 plus 29 days, and
        // that far out it is labelled with its date.
        assertTrue(month[month.length - 2], month[month.length - 2].startsWith("High 2027-01-18") || month[month.length - 2].startsWith("Low 2027-01-18"));
    }

    @Test
    public void regionRemembersItsPlaceAndTheWidgetFollows() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(screen));
        // A placed widget lets the test see that changed() updates it too.
        int widget = widgets.createWidget(TideWidget.class, R.layout.widget);
        // Region 2 has no remembered place yet, so its first place, Raglan, is chosen.
        select(R.id.region, 2);
        assertEquals("Raglan", TideStore.location(screen));
        select(R.id.place, 2);
        assertEquals("ManuBay", TideStore.location(screen));
        assertEquals("Manu Bay", WidgetTest.text(widgets.getViewFor(widget), R.id.location));
        select(R.id.region, 0);
        assertEquals("Tauranga", TideStore.location(screen));
        assertTrue(text(R.id.phase), text(R.id.phase).matches("(Rising|Falling) · \\d\\.\\d m"));
        // Back in region 2, the remembered Manu Bay returns instead of the region's first place.
        select(R.id.region, 2);
        assertEquals("ManuBay", TideStore.location(screen));
        assertEquals("Manu Bay\nHigh -6 min · Low -9 min", text(R.id.info));
    }

    @Test
    public void athenreeAloneTakesATypedOffset() {
        // Place 10 of the default region is Athenree, whose offset starts at 30.
        select(R.id.place, 10);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.athenree).getVisibility());
        assertEquals("30", text(R.id.offset));
        type(R.id.offset, "45", R.id.set_offset);
        assertEquals("Athenree · Kauri Point default\nHigh +45 min · Low +45 min (no low correction published)",
                text(R.id.info));
        // Text that does not parse leaves the stored 45 in place.
        type(R.id.offset, "soon", R.id.set_offset);
        assertEquals(45, TideStore.offset(screen));
        select(R.id.place, 0);
        assertEquals(View.GONE, screen.findViewById(R.id.athenree).getVisibility());
        // Other places read an offset of 0.
        assertEquals(0, TideStore.offset(screen));
    }

    @Test
    public void bandIsSavedAndAnEmptyWindowKeepsTheStoredOne() {
        // These selections count only once set_band is clicked, since the band spinners have no
        // listener.
        select(R.id.band_kind, 1);
        select(R.id.band_side, 2);
        type(R.id.window, "90", R.id.set_band);
        assertTrue(TideStore.bandLow(screen));
        assertEquals("after", TideStore.bandSide(screen));
        assertEquals(90, TideStore.window(screen));
        type(R.id.window, "", R.id.set_band);
        assertEquals(90, TideStore.window(screen));
    }
}
