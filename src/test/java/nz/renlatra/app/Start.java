/*
 * Starts the app in Robolectric, its host here: run with `mvn -B test -Dtest=Start`. It sets the
 * app clock to the real time, opens MainActivity, places one full and one compact widget, and
 * prints the texts each shows.
 */
package nz.renlatra.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Instant;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        print("App screen", screen.findViewById(android.R.id.content));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(screen));
        print("Full widget", widgets.getViewFor(widgets.createWidget(TideWidget.class, R.layout.widget)));
        print("Compact widget", widgets.getViewFor(widgets.createWidget(CompactWidget.class, R.layout.compact)));
    }

    private static void print(String title, View view) {
        System.out.println("== " + title);
        texts(view);
    }

    private static void texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof android.view.ViewGroup group)
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i));
    }
}
