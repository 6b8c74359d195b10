package cyvazo.photo.android.app.addquick;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import cyvazo.photo.android.app.addquickfzns.R;
import host.MediaStoreProvider;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app's screens as the app itself joins them, on pictures that each test makes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    File pictures;

    @Before
    public void setUpPhone() throws Exception {
        // pendingViewId is static: a new process starts with nothing pending.
        ATop.pendingViewId = -100;
        pictures = temp.newFolder("pictures");
        // Registered again for every test, so the provider serves only this test's new folder.
        MediaStoreProvider.register(pictures);
    }

    /** Writes a JPEG picture of one colour into the phone's pictures. */
    File picture(String name, int width, int height, int color) throws Exception {
        return picture(name, width, height, new int[][]{{color}});
    }

    /** Writes a JPEG picture into the phone's pictures, split into equal cells of the given colours. */
    File picture(String name, int width, int height, int[][] cells) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Cell rows and columns are spread evenly: with height 100 and two rows, y*2/100
                // gives row 0 for y 0 to 49 and row 1 for y 50 to 99. The cells array must be
                // non-empty and rectangular.
                bitmap.setPixel(x, y, cells[y * cells.length / height][x * cells[0].length / width]);
            }
        }
        File file = new File(pictures, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so colours read back are only close to those written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about ten seconds, each running what is posted to the main
        // looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Asked once more, so a condition met in the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** ATop started from the launcher, once its gallery grid has loaded. */
    static ATop startTop() throws InterruptedException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        final ATop top = Robolectric.buildActivity(ATop.class, launch).setup().get();
        // The adapter is set only once the gallery grid has loaded.
        waitFor(() -> top.imageAdapter != null);
        return top;
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The editor as ATop opens it for a shared picture, once the picture has loaded. */
    static AEdit startEditor(Uri picture) throws InterruptedException {
        ATop top = Robolectric.buildActivity(ATop.class,
                new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, picture)).setup().get();
        // Robolectric only records the activity that ATop starts, so it is built here from that
        // intent.
        return openEditor(nextStarted(top));
    }

    static AEdit openEditor(Intent intent) throws InterruptedException {
        final AEdit edit = Robolectric.buildActivity(AEdit.class, intent).setup().get();
        // The editor is ready once its graffiti view exists and is attached to a parent.
        waitFor(() -> edit.graffitiView != null && edit.graffitiView.getParent() != null);
        return edit;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String preference(int key) {
        // Gives null when the key has never been stored.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(RuntimeEnvironment.getApplication().getString(key), null);
    }

    static String noUri() {
        return RuntimeEnvironment.getApplication().getString(R.string.setvalue_no_uri);
    }
}
