/*
 * Holds one analytics Tracker per TrackerType and creates each the first time it is requested. The
 * app tracker uses a property id string, the global tracker its XML configuration, and any other
 * type the ecommerce XML. getTracker is synchronized, so concurrent callers share a single
 * instance per type.
 */
package cyvazo.photo.android.app.addquick;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import cyvazo.photo.android.app.addquickfzns.R;

/**
 * This is a subclass of {@link Application} used to provide shared objects for this app, such as
 * the {@link Tracker}.
 */
public class AnalyticsSampleApp extends Application {

    public static int launchCount = 0;

    HashMap trackers = new HashMap();

    synchronized public Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {
            Tracker tracker;
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(0);
            if (trackerId == TrackerType.APP_TRACKER) {
                tracker = analytics.newTracker("UA-00000000-0");
            } else if (trackerId == TrackerType.GLOBAL_TRACKER) {
                tracker = analytics.newTracker(R.xml.global_tracker);
            } else {
                tracker = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            tracker.enableAdvertisingIdCollection(true);
            trackers.put(trackerId, tracker);

        }
        return (Tracker) trackers.get(trackerId);
    }
}
