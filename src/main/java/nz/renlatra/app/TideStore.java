/*
 * Static helpers over the "tidal" SharedPreferences file, plus a per-asset cache of parsed
 * TideEngine instances. The stored location string resolves through TideLocation.find to a place
 * whose source names a CSV asset, and engine() parses that asset once and reuses it. Offsets,
 * window and band settings are read fresh from preferences on every call and are combined by
 * bandAngles into the engine's windowAngles call. Writers use apply(), so the edits are committed
 * asynchronously.
 */
package nz.renlatra.app;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class TideStore {
    /**
     * Keyed by asset name and never evicted; only engine() touches it, and that method is
     * synchronized.
     */
    private static final Map<String, TideEngine> engines = new HashMap<>();

    public static synchronized TideEngine engine(Context context) throws IOException {
        TideLocation place = place(context);
        String asset = place.source;
        // If the TideEngine constructor throws, nothing is cached, so the next call retries the
        // load.
        if (!engines.containsKey(asset)) {
            // The stream closes when this block ends, so the reader is usable only while the
            // constructor runs.
            try (InputStream stream = context.getAssets().open(asset + ".csv")) {
                engines.put(asset, new TideEngine(new InputStreamReader(stream, StandardCharsets.UTF_8)));
            }
        }
        return engines.get(asset);
    }

    public static boolean bandLow(Context context) {
        return context.getSharedPreferences("tidal", Context.MODE_PRIVATE).getBoolean("band_low", false);
    }

    public static String bandSide(Context context) {
        return context.getSharedPreferences("tidal", Context.MODE_PRIVATE)
                .getString("band_side", "both");
    }

    /**
     * Writes the same "window_minutes" key as window(Context, int), so saving the band also
     * replaces the window setting.
     */
    public static void band(Context context, boolean low, String side, int minutes) {
        context.getSharedPreferences("tidal", Context.MODE_PRIVATE).edit()
                .putBoolean("band_low", low).putString("band_side", side)
                .putInt("window_minutes", minutes).apply();
    }

    public static double[] bandAngles(Context context, TideEngine engine, TideEngine.State state) {
        return engine.windowAngles(state, window(context), highOffset(context),
                lowOffset(context), bandLow(context), bandSide(context));
    }

    /**
     * With no stored location, this falls back to the "bowentown" flag, which itself defaults to
     * true, so a fresh install resolves to "Bowentown".
     */
    public static String location(Context context) {
        return context.getSharedPreferences("tidal", Context.MODE_PRIVATE).getString("location",
                bowentown(context) ? "Bowentown" : "Tauranga");
    }

    /**
     * Also records the choice under "last_location_" plus the region of the resolved place,
     * keeping one remembered location per region.
     */
    public static void select(Context context, String location) {
        context.getSharedPreferences("tidal", Context.MODE_PRIVATE).edit()
                .putString("location", location)
                .putString("last_location_" + TideLocation.find(location).region, location)
                .apply();
    }

    public static TideLocation place(Context context) {
        return TideLocation.find(location(context));
    }

    /**
     * The stored value (default 30) applies only when the current place reports athenree(); every
     * other place gets 0, whatever is stored.
     */
    public static int offset(Context context) {
        return place(context).athenree()
                ? context.getSharedPreferences("tidal", Context.MODE_PRIVATE)
                .getInt("athenree_offset_v2", 30) : 0;
    }

    public static void offset(Context context, int minutes) {
        context.getSharedPreferences("tidal", Context.MODE_PRIVATE).edit()
                .putInt("athenree_offset_v2", minutes).apply();
    }

    /**
     * Athenree places use the single user offset for both high and low; other places use their
     * fixed highMinutes or lowMinutes.
     */
    public static int highOffset(Context context) {
        return place(context).athenree() ? offset(context) : place(context).highMinutes;
    }

    public static int lowOffset(Context context) {
        return place(context).athenree() ? offset(context) : place(context).lowMinutes;
    }

    public static int window(Context context) {
        return context.getSharedPreferences("tidal", Context.MODE_PRIVATE)
                .getInt("window_minutes", 120);
    }

    public static void window(Context context, int minutes) {
        context.getSharedPreferences("tidal", Context.MODE_PRIVATE).edit()
                .putInt("window_minutes", minutes).apply();
    }

    /**
     * Any stored value other than 30 reads as 7, so a stored 14 yields 7.
     */
    public static int forecastDays(Context context) {
        return context.getSharedPreferences("tidal", Context.MODE_PRIVATE)
                .getInt("forecast_days", 7) == 30 ? 30 : 7;
    }

    public static void forecastDays(Context context, int days) {
        // Writes are clamped the same way, so only 7 or 30 is ever stored here.
        context.getSharedPreferences("tidal", Context.MODE_PRIVATE).edit()
                .putInt("forecast_days", days == 30 ? 30 : 7).apply();
    }

    public static boolean bowentown(Context context) {
        return context.getSharedPreferences("tidal", Context.MODE_PRIVATE)
                .getBoolean("bowentown", true);
    }

    /**
     * Sets only the flag that location() consults when no "location" string has been stored yet.
     */
    public static void select(Context context, boolean bowentown) {
        context.getSharedPreferences("tidal", Context.MODE_PRIVATE)
                .edit().putBoolean("bowentown", bowentown).apply();
    }

    public static String name(boolean bowentown) {
        return bowentown ? "Bowentown" : "Tauranga";
    }
}
