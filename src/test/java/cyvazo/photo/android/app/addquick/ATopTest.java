/*
 * Exercises the start screen ATop. The tests cover its grid of media-store pictures, the check
 * panel a tap opens, the camera, picker and share routes into AEdit, the sliding promo rows with
 * their tabs, the links and the Tracker log. Pictures get media-store ids in the order they are
 * made, which is how the tests know which cell holds which picture. Outcomes are read from the URI
 * kept under set_img_uri in preferences, the intents the screen starts, its dialogs, and view
 * state after the main looper is idled.
 */
package cyvazo.photo.android.app.addquick;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cyvazo.photo.android.app.addquickfzns.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ATopTest extends AppTestBase {

    private File undecodable(String name) throws Exception {
        // Writes plain text under a picture name in the pictures folder, giving a file the image
        // decoder cannot read.
        File file = new File(pictures, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        return file;
    }

    private static Uri mediaUri(long id) {
        // Builds the media-store content URI for one id, the form that stored choices and pick
        // results use.
        return Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id);
    }

    private static AlertDialog latestDialog(Activity activity, int message) {
        // Fails unless a dialog was shown and its message is the given string.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void pressYes(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted, such as the intent that the dialog's yes starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpensEditor(ATop top) {
        // Opening the editor must also finish ATop.
        Intent next = nextStarted(top);
        assertEquals(AEdit.class.getName(), next.getComponent().getClassName());
        assertTrue(top.isFinishing());
    }

    @Test
    public void gridShowsOneCellPerMediaStorePictureInReverseOrder() throws Exception {
        // Ids 1, 2 and 3 go to a, b and c in turn. The grid lists the highest id first, so
        // position 0 is id 3 and position 2 is a.jpg, id 1, whose thumbnail is red.
        picture("a.jpg", 120, 90, Color.RED);
        picture("b.jpg", 90, 120, Color.GREEN);
        picture("c.jpg", 100, 100, Color.BLUE);
        ATop top = startTop();

        GridView grid = (GridView) top.findViewById(R.id.gridview_image);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(3, ((ImageItem) grid.getAdapter().getItem(0)).getId());
        assertEquals(1, ((ImageItem) grid.getAdapter().getItem(2)).getId());
        ImageView cell = (ImageView) grid.getAdapter().getView(2, null, grid);
        int pixel = ((BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(10, 10);
        // A mostly red sample is enough, since scaling and JPEG change the exact value.
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 60);
    }

    @Test
    public void tapOpensTheCheckPanelWithThePicture_secondTapClosesIt() throws Exception {
        picture("a.jpg", 120, 90, Color.RED);
        picture("b.jpg", 120, 90, Color.BLUE);
        ATop top = startTop();
        GridView grid = (GridView) top.findViewById(R.id.gridview_image);
        View panel = top.findViewById(R.id.check_layout);

        // Position 0 is b.jpg, id 2, so its URI is stored and only cell 0 gets the ring.
        grid.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNotNull(((ImageView) top.findViewById(R.id.top_select_img)).getDrawable());
        assertEquals(mediaUri(2).toString(), preference(R.string.set_img_uri));
        assertTrue(ringed(grid, 0));
        assertFalse(ringed(grid, 1));

        // A second tap on the same cell closes the panel, stores noUri() and removes the ring.
        grid.performItemClick(null, 0, 0);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(noUri(), preference(R.string.set_img_uri));
        assertFalse(ringed(grid, 0));
    }

    /** Whether the grid's cell, once laid out again, shows a ring over its one-colour picture. */
    private static boolean ringed(GridView grid, int position) {
        // Idling lets the grid lay out its cells again. On a one-colour picture, the pixel a third
        // of the width right of the centre differs from the centre only when a ring is drawn over
        // it; the same middle value is used for y.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap shown = ((BitmapDrawable) ((ImageView) grid.getChildAt(position)).getDrawable()).getBitmap();
        int middle = shown.getWidth() / 2;
        return shown.getPixel(middle + shown.getWidth() / 3, middle) != shown.getPixel(middle, middle);
    }

    @Test
    public void undecodablePictureAsksForAnotherAndLeavesThePanelClosed() throws Exception {
        undecodable("bad.jpg");
        ATop top = startTop();

        ((GridView) top.findViewById(R.id.gridview_image)).performItemClick(null, 0, 0);

        // A file that cannot be decoded brings up message_select_other, and nothing is stored.
        latestDialog(top, R.string.message_select_other);
        assertEquals(View.GONE, top.findViewById(R.id.check_layout).getVisibility());
        assertEquals(noUri(), preference(R.string.set_img_uri));
    }

    @Test
    public void backButtonAndBackKeyCloseThePanel_backKeyThenFinishes() throws Exception {
        picture("a.jpg", 120, 90, Color.RED);
        ATop top = startTop();
        GridView grid = (GridView) top.findViewById(R.id.gridview_image);
        View panel = top.findViewById(R.id.check_layout);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        grid.performItemClick(null, 0, 0);
        // top_img_back closes the panel. The back key then closes an open panel and returns true
        // without finishing; pressed again with the panel closed, it finishes the screen.
        top.findViewById(R.id.top_img_back).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        grid.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(top.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(top.isFinishing());

        top.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(top.isFinishing());
    }

    @Test
    public void enterOpensTheEditorOnTheStoredPicture() throws Exception {
        picture("a.jpg", 120, 90, Color.RED);
        ATop top = startTop();
        ((GridView) top.findViewById(R.id.gridview_image)).performItemClick(null, 0, 0);

        // Position 0 is the only picture, id 1. Enter keeps its URI and starts AEdit.
        top.findViewById(R.id.top_img_enter).performClick();

        assertOpensEditor(top);
        assertEquals(mediaUri(1).toString(), preference(R.string.set_img_uri));
    }

    @Test
    public void cameraShotWithoutDataOpensTheEditorOnTheNewDcimFile() throws Exception {
        ActivityController<ATop> controller = Robolectric.buildActivity(ATop.class).setup();

        // The camera label starts ACTION_IMAGE_CAPTURE with an output URI set.
        controller.get().findViewById(R.id.top_txt_to_camera).performClick();

        Intent capture = nextStarted(controller.get());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // the screen is made anew while the camera app runs
        ATop top = controller.recreate().get();
        // The result carries no data, so the shot is found from state that survived recreate. The
        // stored URI must name a .jpg file in the public DCIM folder.
        shadowOf(top).receiveResult(capture, Activity.RESULT_OK, null);
        File shot = new File(Uri.parse(preference(R.string.set_img_uri)).getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), shot.getParentFile());
        assertTrue(shot.getName().endsWith(".jpg"));
        assertOpensEditor(top);
    }

    @Test
    public void aCellLeftPickedWhenTheCameraOpenedTheEditorShowsItsRingWithoutAThumbnail() throws Exception {
        picture("a.jpg", 120, 90, Color.RED);
        ATop first = startTop();
        ((GridView) first.findViewById(R.id.gridview_image)).performItemClick(null, 0, 0);
        // The cell is still picked when the camera opens, and the shot opens the editor.
        first.findViewById(R.id.top_txt_to_camera).performClick();
        shadowOf(first).receiveResult(nextStarted(first), Activity.RESULT_OK, null);
        assertOpensEditor(first);

        // the next start screen lists a new picture, which has no thumbnail, in that cell
        undecodable("z.jpg");
        // z.jpg gets the highest id, so the new start screen puts it at position 0, the position
        // left picked. The ring is drawn there even though the file cannot be decoded into a
        // thumbnail.
        assertTrue(ringed((GridView) startTop().findViewById(R.id.gridview_image), 0));
    }

    @Test
    public void pickerOpensTheEditorOnAGoodPictureAndOffersTheCameraForABadOne() throws Exception {
        picture("a.jpg", 120, 90, Color.RED);
        undecodable("b.jpg");
        ATop top = startTop();

        top.findViewById(R.id.top_img_to_select).performClick();
        Intent pick = nextStarted(top);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Id 2 is the undecodable b.jpg, so nothing starts and message_select_other asks; its yes
        // opens the camera.
        shadowOf(top).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(mediaUri(2)));
        assertNull(nextStarted(top));
        pressYes(latestDialog(top, R.string.message_select_other));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted(top).getAction());

        // The label starts the same picker. Id 1 decodes, so its URI is stored and the editor
        // opens.
        top.findViewById(R.id.top_txt_to_select).performClick();
        shadowOf(top).receiveResult(nextStarted(top), Activity.RESULT_OK, new Intent().setData(mediaUri(1)));
        assertEquals(mediaUri(1).toString(), preference(R.string.set_img_uri));
        assertOpensEditor(top);
    }

    @Test
    public void sharedPictureOpensTheEditorFromGallery() throws Exception {
        Uri shared = Uri.fromFile(picture("a.jpg", 120, 90, Color.RED));
        ATop top = Robolectric.buildActivity(ATop.class,
                new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, shared)).setup().get();

        // Started by ACTION_SEND with an image stream, ATop passes that stream to AEdit under the
        // FromGallery extra and finishes.
        Intent next = nextStarted(top);
        assertEquals(AEdit.class.getName(), next.getComponent().getClassName());
        assertEquals(shared, next.getParcelableExtra("FromGallery"));
        assertTrue(top.isFinishing());
    }

    private static int highlightedPage(ATop top) {
        // Returns the index of the first tab whose background is white, or -1 if none is; the cast
        // fails on any tab without a solid-colour background.
        int white = top.getResources().getColor(R.color.white);
        int[] tabs = {R.id.view01, R.id.view02, R.id.view03};
        for (int page = 0; page < tabs.length; page++) {
            if (((ColorDrawable) top.findViewById(tabs[page]).getBackground()).getColor() == white) return page;
        }
        return -1;
    }

    private static void release(ATop top, int dragBy) {
        // Drags the rows dragBy px from the settled offset, lifts the finger, and idles so the
        // snap completes.
        top.addScroll.scrollTo((int) top.scrollOffset + dragBy, 0);
        top.addScroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void promoRowsSnapOnePageTowardTheDragWithinTheRowsAndFollowTheTabs() throws Exception {
        ATop top = startTop();
        // The tab highlighted at start matches pageIndex, and the rows are already scrolled to
        // that page.
        assertEquals(top.pageIndex, highlightedPage(top));
        assertEquals(top.pageIndex * top.screenWidth, top.addScroll.getScrollX(), 0);

        int start = top.pageIndex;
        // Each release moves one page toward the drag, clamped to 0..2. Three drags to the right
        // end on page 2 from any start, and three to the left then go 1, 0, 0.
        release(top, 40);
        assertEquals(Math.min(start + 1, 2), top.pageIndex);
        release(top, 40);
        release(top, 40);
        assertEquals(2, top.pageIndex);
        assertEquals(2, highlightedPage(top));
        assertEquals(2 * top.screenWidth, top.scrollOffset, 0);
        release(top, -40);
        assertEquals(1, top.pageIndex);
        assertEquals(1, highlightedPage(top));
        release(top, -40);
        release(top, -40);
        assertEquals(0, top.pageIndex);

        // A tab tap scrolls the rows to its page. Two seconds of idling let the scroll finish
        // before the highlight and position are checked.
        top.findViewById(R.id.view03).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, highlightedPage(top));
        assertEquals(2 * top.screenWidth, top.addScroll.getScrollX(), 0);
        // a drag after a tab snaps from the tab's page
        release(top, -40);
        // From page 2, a drag of −40 lands on page 1.
        assertEquals(1, top.pageIndex);
    }

    @Test
    public void promoRowTapStartsAnInstalledAppOrOpensTheStore() throws Exception {
        ATop top = startTop();

        // The first promo app is not installed, so its tap asks start_google, and yes opens the
        // market details page for app_p_pointblur.
        top.findViewById(R.id.addapp_icon01).performClick();
        pressYes(latestDialog(top, R.string.start_google));
        Intent market = nextStarted(top);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + top.getString(R.string.app_p_pointblur), market.getDataString());

        PackageInfo installed = new PackageInfo();
        installed.packageName = top.getString(R.string.app_p_photomarker);
        // With the photomarker package installed, a tap on its note asks start_app, and yes sends
        // ACTION_SEND to the class named by app_cn_photomarker.
        shadowOf(top.getPackageManager()).installPackage(installed);
        top.findViewById(R.id.addapp_txt_note03).performClick();
        pressYes(latestDialog(top, R.string.start_app));
        Intent send = nextStarted(top);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(installed.packageName, send.getComponent().getPackageName());
        assertEquals(top.getString(R.string.app_cn_photomarker), send.getComponent().getClassName());

        // Both choices are logged under the Tracker tag, prefixed with the screen name ATop.
        String hits = ShadowLog.getLogsForTag("Tracker").toString();
        assertTrue(hits, hits.contains("ATop : GooglePlay to " + top.getString(R.string.app_p_pointblur)));
        assertTrue(hits, hits.contains("ATop : Intent " + installed.packageName));
    }

    @Test
    public void linksOpenTheAppsPage() throws Exception {
        ATop top = startTop();
        String url = top.getString(R.string.addquick_url);

        // All three link views open addquick_url with ACTION_VIEW.
        for (int link : new int[]{R.id.top_to_addquick, R.id.top_img_to_home, R.id.top_txt_to_home}) {
            top.findViewById(link).performClick();
            Intent view = nextStarted(top);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
    }

    @Test
    public void eachScreenIsTrackedUnderItsName() throws Exception {
        ATop top = startTop();
        startEditor(Uri.fromFile(picture("a.jpg", 120, 90, Color.RED)));

        String name = top.getString(R.string.app_name_to_send);
        String hits = ShadowLog.getLogsForTag("Tracker").toString();
        // Each screen is logged under the Tracker tag as app_name_to_send, " : ", then the
        // screen's class name.
        assertTrue(hits, hits.contains(name + " : ATop"));
        assertTrue(hits, hits.contains(name + " : AEdit"));
    }
}
