/*
 * The host's launcher (not part of the app, and not one of the tests): it starts the app in
 * Robolectric as a phone does, with the manifest's application class and then its MAIN/LAUNCHER
 * activity, the phone's pictures served by MediaStoreProvider from the folder named on the command
 * line. Given a picture file instead, it starts the app as that picture shared from another app
 * (ACTION_SEND with EXTRA_STREAM). It follows the activities that the app starts in its own
 * package, prints which one shows and writes a PNG of its window to target/screen.png.
 */
package host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        if (args.length != 1 || !new File(args[0]).exists()) {
            System.err.println("usage: Launcher FOLDER_OF_PICTURES | PICTURE");
            System.exit(2);
        }
        System.setProperty("launcher.path", new File(args[0]).getAbsolutePath());
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        File path = new File(System.getProperty("launcher.path"));
        Context app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.register(path.isDirectory() ? path : path.getParentFile());

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (path.isFile()) {
            intent = new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(app.getPackageName())
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(path));
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        }
        Activity activity = start(intent);
        Intent next;
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null
                && app.getPackageName().equals(next.getComponent().getPackageName())) {
            activity = start(next);
        }

        System.out.println("showing: " + activity.getClass().getName());
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("window: " + out.getAbsolutePath());
    }

    /** Starts an activity and lets its background work and the posted results run out. */
    private static Activity start(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }
}
