/*
 * Drives the editor's save panel through Robolectric. Each test opens AEdit on a generated
 * picture, taps save, and then checks what the panel does through the shadows of the media
 * scanner, toasts, the log, the package manager and started intents. The helpers build on each
 * other: saved() gives an editor with its panel open, savedPath() reads the one file the save had
 * scanned, and editorFromTop() reaches the editor through the start screen. Going through the
 * start screen bumps the start counter kept in default shared preferences, as in normal use.
 * exitShowsInterstitial() measures an exit by how much the log under the InterstitialAd tag grows,
 * so its counts are only compared within one test.
 */
package cyvazo.photo.android.app.addquick;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import cyvazo.photo.android.app.addquickfzns.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AEditSaveTest extends AppTestBase {

    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    /**
     * Opens the editor on a 400x300 red picture and taps the save icon, which leaves the save
     * panel open and one file written for the caller to inspect.
     */
    private AEdit saved() throws Exception {
        AEdit edit = startEditor(Uri.fromFile(picture("a.jpg", 400, 300, Color.RED)));
        click(edit, R.id.m_img_save);
        return edit;
    }

    private static String savedPath() {
        // Fails unless exactly one path was handed to the scanner, so a test calling this must
        // save only once before it.
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        return ShadowMediaScannerConnection.getSavedPaths().iterator().next();
    }

    /** The editor as ATop opens it for a picture picked in the grid, after `count` starts. */
    private AEdit editorFromTop(int count) throws Exception {
        // Seeds the stored start count before ATop starts, so the editor's own increment can be
        // checked below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(RuntimeEnvironment.getApplication().getString(R.string.set_count_opne), count).commit();
        // A picture is made only when the folder is empty, so a second call in the same test
        // reuses the first picture and grid cell 0 stays the same.
        if (pictures.list().length == 0) picture("a.jpg", 400, 300, Color.RED);
        ATop top = startTop();
        ((GridView) top.findViewById(R.id.gridview_image)).performItemClick(null, 0, 0);
        top.findViewById(R.id.top_img_enter).performClick();
        // openEditor is given the intent ATop started, which is the same path a tap on the enter
        // button takes in use.
        AEdit edit = openEditor(nextStarted(top));
        // The editor adds one to the stored count when it starts: with 1 stored, 2 is read back
        // here.
        assertEquals(count + 1, PreferenceManager.getDefaultSharedPreferences(edit).getInt(edit.getString(R.string.set_count_opne), 0));
        return edit;
    }

    /** Saves and leaves the save panel; whether an interstitial came between. */
    private static boolean exitShowsInterstitial(AEdit edit, int leave) {
        // Counts the log entries under this tag before the save; only growth past this count is
        // taken as a shown interstitial.
        int shown = ShadowLog.getLogsForTag("InterstitialAd").size();
        // Saving first makes the panel visible, so the leave button clicked next is the one on the
        // panel.
        click(edit, R.id.m_img_save);
        click(edit, leave);
        return ShadowLog.getLogsForTag("InterstitialAd").size() > shown;
    }

    /**
     * Filter 09 and a zoom-out change what is on screen, yet the written JPEG keeps the picture's
     * own 400x300 and its corner still holds picture colour rather than the empty corner a
     * zoom-out shows in the view.
     */
    @Test
    public void saveWritesTheFilteredPictureAtItsResolutionAndHasItScanned() throws Exception {
        AEdit edit = startEditor(Uri.fromFile(picture("a.jpg", 400, 300, Color.RED)));
        click(edit, R.id.filter_09);
        click(edit, R.id.move_btn_zoom_out);

        // The text label under the save icon starts the same save as the icon.
        click(edit, R.id.m_txt_save);

        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_sns).getVisibility());
        File file = new File(savedPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), edit.getString(R.string.app_name_folder)),
                file.getParentFile());
        // The name must be the app name, an underscore, a capitalised three-letter word, six
        // digits, an underscore, six more digits and .jpg.
        assertTrue(file.getName(), file.getName().matches(edit.getString(R.string.app_name) + "_[A-Z][a-z]{2}\\d{6}_\\d{6}\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(file.getPath());
        assertEquals(400, jpeg.getWidth());
        assertEquals(300, jpeg.getHeight());
        int corner = jpeg.getPixel(2, 2);
        // Filter 09 greys the red picture, so the red and blue of a corner pixel end up within 12
        // of each other, while red stays above 60, which a black corner would fail.
        assertTrue(Integer.toHexString(corner), Math.abs(Color.red(corner) - Color.blue(corner)) < 12 && Color.red(corner) > 60);
        assertEquals(edit.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().contains("image/jpeg"));
    }

    /**
     * The first tap on save_line comes before any app accepts image sends, so only the instorllapp
     * toast appears and no intent starts.
     */
    @Test
    public void shareSendsTheSavedPictureToTheFirstMatchingAppOrToAny() throws Exception {
        AEdit edit = saved();
        // Every send is expected to carry this file URI built from the saved path as its stream.
        Uri stream = Uri.parse("file://" + savedPath());

        click(edit, R.id.save_line);
        assertEquals(edit.getString(R.string.instorllapp), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(edit));

        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.line.ShareActivity");
        shadowOf(edit.getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(edit.getPackageManager()).addIntentFilterForActivity(chat, new IntentFilter(Intent.ACTION_SEND, "image/*"));
        click(edit, R.id.save_line);
        Intent send = nextStarted(edit);
        assertEquals(chat, send.getComponent());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(stream, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // save_more leaves the component null so the system picks the receiver, while the action
        // and the stream stay the same.
        click(edit, R.id.save_more);
        Intent any = nextStarted(edit);
        assertNull(any.getComponent());
        assertEquals(Intent.ACTION_SEND, any.getAction());
        assertEquals(stream, any.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backButtonAndBackKeyCloseTheSavePanel_toTopReturnsToTheStartScreen() throws Exception {
        // This editor is opened directly, not through ATop, and its first exit through save_back
        // shows no interstitial.
        AEdit edit = saved();
        View panel = edit.findViewById(R.id.edit_sns);

        assertFalse(exitShowsInterstitial(edit, R.id.save_back));
        assertEquals(View.GONE, panel.getVisibility());

        click(edit, R.id.m_img_save);
        // Back with the panel open is consumed: onKeyDown returns true, the panel hides and the
        // editor keeps running.
        assertTrue(edit.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(edit.isFinishing());

        click(edit, R.id.m_img_save);
        // save_to_top both starts ATop and finishes the editor.
        click(edit, R.id.save_to_top);
        assertEquals(ATop.class.getName(), nextStarted(edit).getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }

    /**
     * Stored counts of 0 and 1 become 1 and 2 when the editor starts. With 1 no interstitial
     * shows. With 2, successive exits alternate shown, not shown, shown, and the alternation
     * carries across save_back and save_to_top on the same editor.
     */
    @Test
    public void fromTheSecondStartTheExitInterstitialIsDueOnEveryOtherExit() throws Exception {
        assertFalse(exitShowsInterstitial(editorFromTop(0), R.id.save_back));

        AEdit edit = editorFromTop(1);
        assertTrue(exitShowsInterstitial(edit, R.id.save_back));
        // The panel is closed even on the exit where the interstitial showed.
        assertEquals(View.GONE, edit.findViewById(R.id.edit_sns).getVisibility());
        assertFalse(exitShowsInterstitial(edit, R.id.save_back));
        assertTrue(exitShowsInterstitial(edit, R.id.save_to_top));
        assertEquals(ATop.class.getName(), nextStarted(edit).getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }

    /**
     * Under Locale.JAPAN the interstitial follows the start count instead: stored 2, read as 3,
     * shows none, while stored 3, read as 4, shows one. The default locale is put back in finally
     * so later tests run in their usual locale.
     */
    @Test
    public void inTheJapaneseLocaleTheExitInterstitialIsDueOnEveryOtherStart() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.JAPAN);
        try {
            assertFalse(exitShowsInterstitial(editorFromTop(2), R.id.save_back));
            assertTrue(exitShowsInterstitial(editorFromTop(3), R.id.save_back));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void savePanelPromoRowsSnapOnePageAndOpenTheAppOrItsMarketPage() throws Exception {
        AEdit edit = saved();
        // the panel opens on a random page; opened again until that is not the first page
        for (int i = 0; i < 30 && edit.pageIndex == 0; i++) edit = saved();
        HorizontalScrollView rows = (HorizontalScrollView) edit.findViewById(R.id.e_app_add_sc);
        // Idling the main looper for a second lets the opening scroll finish, after which
        // scrollOffset and the row's scroll both equal pageIndex times displayWidth.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(edit.pageIndex * edit.displayWidth, edit.scrollOffset, 0);
        assertEquals(edit.pageIndex * edit.displayWidth, rows.getScrollX());

        // Each drag moves the row 40 px from the settled offset and lifts the finger. The page
        // then moves one step in the drag's direction, clamped to 0..2. Starting on page 1 it goes
        // 2, 2, 2, then 1; starting on 2 it goes 2, 2, 2, 1, so it ends on page 1 either way.
        for (int drag : new int[]{40, 40, 40, -40}) {
            int from = edit.pageIndex;
            rows.scrollTo((int) edit.scrollOffset + drag, 0);
            rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
            assertEquals(Math.max(0, Math.min(2, from + Integer.signum(drag))), edit.pageIndex);
        }
        assertEquals(1, edit.pageIndex);
        assertEquals(edit.displayWidth, edit.scrollOffset, 0);

        // The promo icon of an app whose package is not installed opens the market details page
        // for that package name.
        click(edit, R.id.e_addapp_icon01);
        assertEquals("market://details?id=" + edit.getString(R.string.app_p_photomarker), nextStarted(edit).getDataString());
        // Installing the monocolor package turns a tap on its start image into an ACTION_SEND
        // addressed to the class named by app_cn_monocolor.
        PackageInfo installed = new PackageInfo();
        installed.packageName = edit.getString(R.string.app_p_monocolor);
        shadowOf(edit.getPackageManager()).installPackage(installed);
        click(edit, R.id.e_addapp_img_start03);
        Intent send = nextStarted(edit);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(new ComponentName(installed.packageName, edit.getString(R.string.app_cn_monocolor)), send.getComponent());
    }

    /**
     * Back while editing only asks, with really_tfinish. The negative button leaves the editor
     * open and starts nothing; the positive one starts ATop and finishes the editor.
     */
    @Test
    public void backKeyWhileEditingAsksBeforeReturningToTheStartScreen() throws Exception {
        AEdit edit = startEditor(Uri.fromFile(picture("a.jpg", 400, 300, Color.RED)));

        assertTrue(edit.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit.getString(R.string.really_tfinish), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs whatever the dialog click posted before the finishing state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(edit.isFinishing());
        assertNull(nextStarted(edit));

        edit.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ATop.class.getName(), nextStarted(edit).getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void linkOpensTheAppsPage() throws Exception {
        AEdit edit = startEditor(Uri.fromFile(picture("a.jpg", 400, 300, Color.RED)));

        // The link view opens addquick_url with ACTION_VIEW.
        click(edit, R.id.edit_to_addquick);

        Intent view = nextStarted(edit);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(edit.getString(R.string.addquick_url), view.getDataString());
    }
}
