/*
 * Paints the tide clock dial, with fading tail arcs, ticks, optional labels and a needle or a
 * dash, onto any Canvas, and renders it into a square bitmap for either the widget or the app.
 * Everything is sized from the shorter side d, so one routine serves both sizes. The Paint object
 * is reused across sections, so each section resets the style, cap and alpha it relies on.
 */
package nz.renlatra.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

public final class Dial {
    public static final int ACCENT = Color.rgb(67, 217, 222);
    public static final int WHITE = Color.rgb(241, 246, 247);
    public static final int MUTED = Color.rgb(167, 184, 191);

    /** Draw a clock dial into any canvas. widgetStyle leaves out the in-dial text.
     *  tails, if given with a state, holds the two tail sweeps and an optional start offset: {first, second, offset}. */
    public static void draw(Canvas cv, float w, float h, TideEngine.State st, boolean widgetStyle, double[] tails) {
        float d = Math.min(w, h);
        float cx = w / 2f, cy = h / 2f;
        // The widget style uses a larger ring (0.40 d against 0.35 d) because no text has to fit
        // inside it; the tail arcs sit one gap outside the ring.
        float ring = d * (widgetStyle ? 0.400f : 0.350f), bw = d * 0.04f, gap = d * 0.016f;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG); p.setStrokeCap(Paint.Cap.ROUND);

        // ---- gradient arcs: bright by the hand, fade in the far segments ----
        if (st != null && tails != null) {
            p.setStyle(Paint.Style.STROKE);
            // Butt caps keep each translucent segment inside its own sweep; round caps would reach
            // past the ends and stack alpha where neighbours meet.
            p.setStrokeCap(Paint.Cap.BUTT);
            p.setStrokeWidth(bw);
            float gr = ring + gap;
            RectF rf = new RectF(cx - gr, cy - gr, cx + gr, cy + gr);
            for (int ti = 0; ti < 2; ti++) {
                double t = tails[ti];
                if (t <= 0) continue;
                // About three segments per degree of sweep; for example t = 60 gives 180
                // slices of 1/3 degree, and any positive t yields at least one.
                int segments = Math.max(1, (int) Math.ceil(t * 3));
                for (int k = 0; k < segments; k++) {
                    double midpoint = (k + 0.5) / segments;
                    // The cos² fade is evaluated at each segment's midpoint; with 3 segments the
                    // alphas are about 219, 117 and 15, going from the segment nearest the start
                    // out to the tip.
                    int alpha = (int) (235 * Math.pow(Math.cos(midpoint * Math.PI / 2), 2)); // ~235 at hand -> faint tip
                    p.setColor(ACCENT);
                    p.setAlpha(alpha);

                    double th0 = tails.length > 2 ? tails[2] : 0.0;
                    // Canvas angles run clockwise from three o'clock, so -90 is the top. Tail 0
                    // grows counter-clockwise from top plus th0 (segment k covers the span from
                    // -t(k+1)/segments to -tk/segments), and tail 1 grows clockwise, so both start
                    // bright at the same point.
                    double startOffset = ti == 0 ? -90.0 - t * (k + 1) / segments : -90.0 + t * k / segments;
                    float absStart = (float) (th0 + startOffset);
                    // The extra 0.05 degrees overlaps each segment with the next so no hairline
                    // gaps show between slices.
                    float sweep = (float) (t / segments + 0.05);
                    cv.drawArc(rf, absStart, sweep, false, p);
                }
            }
            // Restore opaque round-capped paint so the ticks and needle are not drawn with the
            // last segment's faint alpha.
            p.setAlpha(255);
            p.setStyle(Paint.Style.FILL);
            p.setStrokeCap(Paint.Cap.ROUND);
        }

        // ---- ticks ----
        for (int i = 0; i < 48; i++) {
            // 48 ticks at 7.5 degrees, starting at the top; every 12th is a major white tick at
            // the quarter points, every 4th a mid tick every 30 degrees, and ticks reach inward
            // from the ring.
            double a = Math.toRadians(i * 7.5 - 90);
            boolean major = i % 12 == 0, mid = i % 4 == 0;
            float len = d * (major ? 0.047f : mid ? 0.029f : 0.016f);
            p.setColor(major ? WHITE : MUTED);
            p.setStrokeWidth(d * (major ? 0.009f : 0.004f));
            cv.drawLine(cx + (float) Math.cos(a) * (ring - len), cy + (float) Math.sin(a) * (ring - len),
                        cx + (float) Math.cos(a) * ring,        cy + (float) Math.sin(a) * ring, p);
        }

        // ---- labels (app only) ----
        if (!widgetStyle) {
            Typeface bold = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            p.setTypeface(bold);
            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(d * 0.048f);
            p.setColor(WHITE);
            cv.drawText("HIGH", cx, cy - ring + d * 0.12f, p);
            cv.drawText("LOW", cx, cy + ring - d * 0.08f, p);
            p.setTextSize(d * 0.037f);
            p.setColor(MUTED);
            cv.drawText("Rising", cx - ring * 0.60f, cy + d * 0.015f, p);
            cv.drawText("Falling", cx + ring * 0.60f, cy + d * 0.015f, p);
        }

        // ---- needle ----
        if (st != null) {
            // st.angle is taken in degrees clockwise from the top, hence the -90 shift into canvas
            // angles.
            double a = Math.toRadians(st.angle - 90);
            float nx = (float) Math.cos(a), ny = (float) Math.sin(a);
            float tip = ring * 0.75f, half = d * 0.018f;
            Path np = new Path();
            np.moveTo(cx + nx * tip, cy + ny * tip);
            // The base corners sit 0.025 d behind the centre, offset by half along the
            // perpendicular (-ny, nx), giving a triangle from the tip back past the hub.
            np.lineTo(cx - ny * half - nx * d * 0.025f, cy + nx * half - ny * d * 0.025f);
            np.lineTo(cx + ny * half - nx * d * 0.025f, cy - nx * half - ny * d * 0.025f);
            np.close();
            p.setColor(ACCENT);
            p.setStyle(Paint.Style.FILL);
            cv.drawPath(np, p);
            cv.drawCircle(cx, cy, d * 0.031f, p);
            // A dark inner circle punches a hole in the accent hub.
            p.setColor(Color.rgb(24, 34, 39));
            cv.drawCircle(cx, cy, d * 0.015f, p);
        } else {
            // Without a state there is no needle, and a centred dash is drawn instead.
            p.setColor(MUTED);
            p.setTextSize(d * 0.100f);
            p.setTextAlign(Paint.Align.CENTER);
            cv.drawText("—", cx, cy + d * 0.03f, p);
        }
    }

    public static Bitmap bitmap(TideEngine.State st, boolean widgetStyle, double[] tails) {
        // 180 px for the widget style and 420 px for the app; the dial is always square.
        int sz = widgetStyle ? 180 : 420;
        Bitmap b = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888);
        draw(new Canvas(b), sz, sz, st, widgetStyle, tails);
        return b;
    }
}
