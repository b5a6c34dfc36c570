/*
 * Draws the two-tone "TideDial" wordmark: the text is sized to the height, shrunk to fit the
 * width, and centred both ways. "Tide" gets a vertical gradient and "Dial" follows it in plain
 * white at the same size.
 */
package nz.renlatra.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;

public final class Logo {
    public static Bitmap bitmap() {
        Bitmap b = Bitmap.createBitmap(640, 140, Bitmap.Config.ARGB_8888);
        draw(new Canvas(b), 640, 140);
        return b;
    }

    public static void draw(Canvas cv, float w, float h) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        p.setTextSize(h * 0.76f);
        float width = p.measureText("TideDial");
        // Text wider than 94% of w is scaled down in proportion, then measured again so x centres
        // the fitted width.
        if (width > w * 0.94f) {
            p.setTextSize(p.getTextSize() * w * 0.94f / width);
            width = p.measureText("TideDial");
        }
        Paint.FontMetrics fm = p.getFontMetrics();
        // ascent is negative, so this centres the ascent-to-descent box vertically within h.
        float baseline = (h - fm.descent - fm.ascent) / 2f;
        float x = (w - width) / 2f;

        // The gradient spans exactly the glyph box from ascent to descent, with clamping beyond
        // it.
        p.setShader(new LinearGradient(
                0, baseline + fm.ascent, 0, baseline + fm.descent,
                new int[]{Color.rgb(179, 249, 247), Dial.ACCENT, Color.rgb(25, 181, 192)},
                new float[]{0f, 0.65f, 1f}, Shader.TileMode.CLAMP));
        cv.drawText("Tide", x, baseline, p);

        // "Dial" starts where the measured "Tide" ends, so the two words join without a gap.
        float dialX = x + p.measureText("Tide");
        p.setShader(null);
        p.setColor(Dial.WHITE);
        cv.drawText("Dial", dialX, baseline, p);
    }
}
