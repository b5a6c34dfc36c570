/*
 * Builds a spannable copy of an event's display text, colouring everything after the last " · "
 * red when the engine marks the event as extreme.
 */
package nz.renlatra.app;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public final class TideText {
    public static final int RED = Color.rgb(255, 112, 112);

    public static CharSequence style(String display, TideEngine.Event event, TideEngine engine) {
        SpannableString spanned = new SpannableString(display);
        // A null engine, or text with no separator, leaves the text unstyled.
        if (engine != null && engine.isExtreme(event)) {
            int marker = display.lastIndexOf(" · ");
            if (marker >= 0) {
                // The offset of 3 skips the separator itself: in "12:30 · 2.1 m" the marker is at
                // 5, so red starts at 8.
                spanned.setSpan(new ForegroundColorSpan(RED), marker + 3,
                        display.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spanned;
    }
}
