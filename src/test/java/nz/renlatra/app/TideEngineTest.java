package nz.renlatra.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.IOException;
import java.io.StringReader;
import java.time.LocalDate;

public class TideEngineTest {
    private static final long H = 3_600_000L;
    /** 2026-12-20 00:00 UTC (1 pm in Auckland). */
    private static final long T = 1_797_724_800_000L;

    private static TideEngine engine(String rows) throws IOException {
        return new TideEngine(new StringReader("utc_ms,height_m,kind\n" + rows));
    }

    /** Highs of 1.5 m to 2.4 m and lows of 0.9 m to 0.0 m, six hours apart, from T. */
    private static TideEngine tenDays() throws IOException {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 20; i++)
            rows.append(T + i * 6 * H).append(',').append(i % 2 == 0 ? 1.5 + i / 20.0 : 0.9 - (i - 1) / 20.0)
                    .append(',').append(i % 2 == 0 ? 'H' : 'L').append('\n');
        return engine(rows.toString());
    }

    @Test
    public void invalidCsvIsRefused() {
        String[] bad = {
                "", // fewer than three rows
                "1,1.0,H\n2,0.1,L\n", // still fewer than three
                "1,1.0,H\n2,0.1,L\n3,1.2,", // empty kind
                "1,1.0,H\n2,0.1,L\n3,1.2,X", // unknown kind
                "1,1.0,H\n2,0.1\n3,1.2,H", // missing field
                "1,1.0,H\n2,low,L\n3,1.2,H", // not a number
                "1,1.0,H\n2,11.0,L\n3,1.2,H", // height out of range
                "1,1.0,H\n2,NaN,L\n3,1.2,H", // height not finite
                "1,1.0,H\n1,0.1,L\n3,1.2,H", // not later
                "1,1.0,H\n2,0.1,H\n3,1.2,L", // same kind twice
                "1,1.0,H\n" + (18 * H + 2) + ",0.1,L\n" + (18 * H + 3) + ",1.2,H", // over 18 hours apart
        };
        for (String rows : bad) assertThrows(rows, IOException.class, () -> engine(rows));
        assertThrows(IOException.class, () -> new TideEngine(new StringReader("time,height,kind\n1,1.0,H\n2,0.1,L\n3,1.2,H")));
    }

    @Test
    public void stateEasesBetweenExtremesAndIsNullOutsideTheData() throws IOException {
        TideEngine engine = engine(T + ",1.8,H\n" + (T + 6 * H) + ",0.4,L\n" + (T + 12 * H) + ",1.8,H\n" + (T + 18 * H) + ",0.4,L");
        TideEngine.State rising = engine.state(T + 8 * H, 0, 0);
        assertTrue(rising.rising);
        assertEquals(240, rising.angle, 1e-9);
        assertEquals(0.75, rising.height, 1e-9);
        assertEquals(T + 12 * H, rising.nextHigh.time);
        TideEngine.State falling = engine.state(T + 3 * H, 0, 0);
        assertFalse(falling.rising);
        assertEquals(90, falling.angle, 1e-9);
        assertTrue(Double.isNaN(engine.state(T + 3 * H, -5, -5).height));
        assertNull(engine.state(T - 1, 0, 0));
        assertNull(engine.state(T + 18 * H, 0, 0));
        assertNull("no high follows", engine.state(T + 13 * H, 0, 0));
        assertNull(engine.nextLow(T + 18 * H, 0, 0));
    }

    @Test
    public void extremesAreTheYearsOuterPercentiles() throws IOException {
        TideEngine engine = tenDays();
        // Ten highs: the 95th percentile is the largest (2.4 m); ten lows: the 5th is the smallest.
        assertTrue(engine.isExtreme(engine.events(0, 0).get(18)));
        assertFalse(engine.isExtreme(engine.events(0, 0).get(16)));
        assertTrue(engine.isExtreme(engine.events(0, 0).get(19)));
        assertFalse(engine.isExtreme(engine.events(0, 0).get(17)));
        assertTrue("offsets keep the reference year", engine.isExtreme(engine.events(-60, -60).get(18)));
        // Data ending an hour into Auckland's 2027: that year holds one high and no low.
        TideEngine newYear = engine((T + 264 * H) + ",1.8,H\n" + (T + 270 * H) + ",0.4,L\n" + (T + 276 * H) + ",1.9,H");
        assertTrue(newYear.isExtreme(newYear.events(0, 0).get(2)));
    }

    @Test
    public void bandAnglesFollowTheChosenEventAndSide() throws IOException {
        TideEngine engine = tenDays();
        TideEngine.State state = engine.state(T + 7 * H, 0, 0);
        assertArrayEquals(new double[]{30, 30, 0}, engine.windowAngles(state, 60, 0, 0, false, "both"), 1e-9);
        assertArrayEquals(new double[]{0, 15, 180}, engine.windowAngles(state, 30, 0, 0, true, "after"), 1e-9);
        assertArrayEquals(new double[]{180, 0, 0}, engine.windowAngles(state, 600, 0, 0, false, "before"), 1e-9);
    }

    @Test
    public void labelsAndForecastDaysFollowAucklandDates() throws IOException {
        assertEquals("In 1h 2m", TideEngine.countdown(0, 3_690_000));
        assertEquals("High tide now", TideEngine.countdown(10, 0));
        assertEquals("Low tomorrow 1:00 pm", TideEngine.eventLabel(T - 24 * H, T, false));
        assertEquals("High 2026-12-20 1:00 pm", TideEngine.highLabel(T - 48 * H, T));
        TideEngine engine = tenDays();
        // Auckland's 20 December ends at 11:00 UTC: it holds T and T + 6 h, and T + 12 h once
        // shifted 61 minutes earlier.
        assertEquals(2, engine.daily(LocalDate.of(2026, 12, 20), 0, 0).size());
        assertEquals(3, engine.daily(LocalDate.of(2026, 12, 20), -61, -61).size());
    }
}
