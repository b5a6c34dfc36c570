/*
 * The app's one screen: logo, place and its corrections, the app-style dial, rising or falling,
 * the next high and low, and the forecast. Its controls choose region and place, Athenree's
 * offset, the band and the forecast range; every change redraws the screen and the widgets.
 */
package nz.renlatra.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Locale;

/**
 * The activity listens to the region, place and range spinners itself; the band spinners and the
 * two text fields are read only when their buttons are clicked.
 */
public final class MainActivity extends Activity implements AdapterView.OnItemSelectedListener {
    /**
     * Band side positions map to these stored strings in both directions.
     */
    private static final String[] SIDES = {"both", "before", "after"};
    /**
     * Holds the current region's places in place-spinner order; showPlaces refills it before
     * rebuilding the spinner, so a place selection indexes the list it was drawn from.
     */
    private TideLocation[] places;

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.main);
        ((ImageView) findViewById(R.id.logo)).setImageBitmap(Logo.bitmap());
        spinner(R.id.region, TideLocation.REGIONS,
                Arrays.asList(TideLocation.REGIONS).indexOf(TideStore.place(this).region));
        showPlaces();
        // Position 1 means Low, the same rule the band button uses when it saves.
        spinner(R.id.band_kind, new String[]{"High", "Low"}, TideStore.bandLow(this) ? 1 : 0);
        spinner(R.id.band_side, SIDES, Arrays.asList(SIDES).indexOf(TideStore.bandSide(this)));
        spinner(R.id.range, new String[]{"7 days", "30 days"}, TideStore.forecastDays(this) == 30 ? 1 : 0);
        ((EditText) findViewById(R.id.window)).setText(String.valueOf(TideStore.window(this)));
        // An unparsable offset stores nothing, yet changed still redraws, and show rewrites the
        // field from the store, so typed text such as "soon" is replaced by the kept value.
        findViewById(R.id.set_offset).setOnClickListener(v -> {
            Integer minutes = number(R.id.offset);
            if (minutes != null) TideStore.offset(this, minutes);
            changed();
        });
        // The window falls back to the stored one, so an empty field saves the new kind and side
        // with the old minutes: 90 stays 90.
        findViewById(R.id.set_band).setOnClickListener(v -> {
            Integer minutes = number(R.id.window);
            TideStore.band(this, ((Spinner) findViewById(R.id.band_kind)).getSelectedItemPosition() == 1,
                    SIDES[((Spinner) findViewById(R.id.band_side)).getSelectedItemPosition()],
                    minutes == null ? TideStore.window(this) : minutes);
            changed();
        });
        show();
    }

    /** Only the region, place and range spinners listen; each acts only when its value changes. */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.region) {
            String region = TideLocation.REGIONS[position];
            // Selections set while the spinners are filled are reported here too; comparing with
            // the stored place makes those calls return before writing or redrawing.
            if (region.equals(TideStore.place(this).region)) return;
            // The region's remembered place is read from the "tidal" preferences; if there is
            // none, the region's first place is chosen.
            String last = getSharedPreferences("tidal", MODE_PRIVATE).getString("last_location_" + region, null);
            TideStore.select(this, last != null ? last : TideLocation.inRegion(region)[0].id);
            // The rebuilt place spinner then reports the newly stored place, which the place
            // branch ignores.
            showPlaces();
        } else if (parent.getId() == R.id.place) {
            if (places[position].id.equals(TideStore.place(this).id)) return;
            TideStore.select(this, places[position].id);
        } else {
            // Reaching this branch means the range spinner, the only other spinner that listens;
            // position 1 is 30 days and anything else is 7.
            int days = position == 1 ? 30 : 7;
            if (days == TideStore.forecastDays(this)) return;
            TideStore.forecastDays(this, days);
        }
        changed();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void spinner(int id, Object[] items, int selected) {
        Spinner spinner = findViewById(id);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items));
        spinner.setSelection(selected);
        // Band kind and side get no listener, so changing them saves nothing until the band button
        // is clicked.
        if (id != R.id.band_kind && id != R.id.band_side) spinner.setOnItemSelectedListener(this);
    }

    private void showPlaces() {
        TideLocation place = TideStore.place(this);
        places = TideLocation.inRegion(place.region);
        String[] names = new String[places.length];
        for (int i = 0; i < places.length; i++) names[i] = places[i].name;
        spinner(R.id.place, names, Arrays.asList(places).indexOf(place));
    }

    /** Empty or non-numeric text gives null, so the stored value stays as it was. */
    private Integer number(int id) {
        try {
            // Trimming lets a number with surrounding spaces parse; an empty string throws and so
            // gives null.
            return Integer.valueOf(((EditText) findViewById(id)).getText().toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void changed() {
        show();
        TideWidget.updateAll(this);
    }

    private void show() {
        // One timestamp serves the dial, the labels and the forecast, so they agree on what comes
        // next.
        long now = System.currentTimeMillis();
        TideLocation place = TideStore.place(this);
        int highOffset = TideStore.highOffset(this), lowOffset = TideStore.lowOffset(this);
        ((TextView) findViewById(R.id.info)).setText(place.name
                + (place.proxy == null ? "" : "\n" + place.proxy)
                + "\nHigh " + TideLocation.signed(highOffset) + " min · Low "
                + TideLocation.signed(lowOffset) + " min"
                + (place.lowPublished ? "" : " (no low correction published)"));
        findViewById(R.id.athenree).setVisibility(place.athenree() ? View.VISIBLE : View.GONE);
        ((EditText) findViewById(R.id.offset)).setText(String.valueOf(TideStore.offset(this)));
        // engine stays null when the predictions cannot be read, and state stays null then or when
        // now lies outside the data; each later part checks these to pick its message.
        TideEngine engine = null;
        TideEngine.State state = null;
        String freshness;
        try {
            engine = TideStore.engine(this);
            state = engine.state(now, highOffset, lowOffset);
            // This text is used only when the engine loaded but state is null, that is when now
            // falls before or past the predictions.
            freshness = "Predictions out of date";
        } catch (IOException e) {
            freshness = "Predictions unavailable";
        }
        ((ImageView) findViewById(R.id.dial)).setImageBitmap(Dial.bitmap(state, false,
                state == null ? null : TideStore.bandAngles(this, engine, state)));
        ((TextView) findViewById(R.id.phase)).setText(state == null ? freshness
                : (state.rising ? "Rising" : "Falling") + (Double.isNaN(state.height) ? ""
                : String.format(Locale.ENGLISH, " · %.1f m", state.height)));
        ((TextView) findViewById(R.id.high)).setText(state == null ? freshness
                : TextUtils.concat(event(now, state.nextHigh, engine), "\n",
                TideEngine.countdown(now, state.nextHigh.time)));
        // The next low is looked up on its own, so it can be missing even while the next high is
        // shown.
        TideEngine.Event low = engine == null ? null : engine.nextLow(now, highOffset, lowOffset);
        ((TextView) findViewById(R.id.low)).setText(low == null ? "Low unavailable" : event(now, low, engine));
        // The forecast begins with the failure message only when no engine was loaded.
        SpannableStringBuilder forecast = new SpannableStringBuilder(engine == null ? freshness : "");
        if (engine != null) {
            // Days are counted in the engine's zone, so "today" is the date of now there, whatever
            // the device's zone.
            LocalDate today = Instant.ofEpochMilli(now).atZone(TideEngine.ZONE).toLocalDate();
            // Each day from today adds one line per tide of that date; seven days at about four
            // tides a day give some 28 lines before the end date.
            for (int day = 0, days = TideStore.forecastDays(this); day < days; day++)
                for (TideEngine.Event e : engine.daily(today.plusDays(day), highOffset, lowOffset))
                    forecast.append(event(now, e, engine)).append("\n");
            forecast.append("Predictions end ")
                    .append(Instant.ofEpochMilli(engine.endTime()).atZone(TideEngine.ZONE).toLocalDate().toString());
        }
        ((TextView) findViewById(R.id.forecast)).setText(forecast);
    }

    /** As on the widget: red when extreme, and no height for Paraparaumu. */
    private CharSequence event(long now, TideEngine.Event event, TideEngine engine) {
        // The display event for now goes through the widget's text rules, then takes the engine's
        // styling.
        return TideText.style(TideWidget.display(this, TideEngine.displayEvent(now, event)), event, engine);
    }
}
