/*
 * Launches the app's start screen through the launcher intent and checks its first layout: the
 * application class, a horizontal promo row holding three children, exactly one of three tabs
 * highlighted white, and the display width stored in default preferences.
 */
package cyvazo.photo.android.app.addquick;

import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import org.junit.Test;

import cyvazo.photo.android.app.addquickfzns.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestBase {

    @Test
    public void launcherStartsTheStartScreenUnderTheAnalyticsApp() throws Exception {
        ATop top = startTop();

        assertTrue(top.getApplication() instanceof AnalyticsSampleApp);
        HorizontalScrollView promo = (HorizontalScrollView) top.findViewById(R.id.app_add_sc);
        assertEquals(3, ((LinearLayout) promo.getChildAt(0)).getChildCount());
        int white = top.getResources().getColor(R.color.white);
        int highlighted = 0;
        for (int tab : new int[]{R.id.view01, R.id.view02, R.id.view03}) {
            // A background that is not a ColorDrawable throws ClassCastException here instead of
            // counting as unhighlighted.
            if (((ColorDrawable) top.findViewById(tab).getBackground()).getColor() == white) highlighted++;
        }
        assertEquals(1, highlighted);
        int width = top.getResources().getDisplayMetrics().widthPixels;
        // The default of -1 makes a missing setting fail the check rather than match the width.
        assertEquals(width, PreferenceManager.getDefaultSharedPreferences(top)
                .getInt(top.getString(R.string.set_disp_width), -1));
    }
}
