/*
 * Checks the editor's drawing and controls by rendering its GraffitiView into a bitmap and
 * sampling colours at fractions of the view's size. Pictures are generated as blocks of solid
 * colour, so each sample names a region of the source. STRIPES is red and blue halves; GRID is two
 * rows of three cells. nearest(), grey() and assertClose() turn a sampled pixel into a check that
 * tolerates JPEG and filter rounding. The tests cover loading and fitting, the native blur, the
 * picker fallback, the menus, filters and sliders with their cancel buttons, the move tools and
 * touch gestures.
 */
package cyvazo.photo.android.app.addquick;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cyvazo.photo.android.app.addquickfzns.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AEditTest extends AppTestBase {

    /**
     * One row of two cells: the left half is red and the right half blue.
     */
    private static final int[][] STRIPES = {{Color.RED, Color.BLUE}};
    /**
     * Two rows of three cells. The top-left cell is red and the rest of the top row green; the
     * bottom row is blue, then two yellow.
     */
    private static final int[][] GRID = {{Color.RED, Color.GREEN, Color.GREEN}, {Color.BLUE, Color.YELLOW, Color.YELLOW}};

    /**
     * Every picture here is 400x300, whatever the cell layout.
     */
    private AEdit open(int[][] cells) throws Exception {
        return startEditor(Uri.fromFile(picture("a.jpg", 400, 300, cells)));
    }

    /** The picture as the editor draws it, sampled at a fraction of the view's width and height. */
    private static int drawn(AEdit edit, float x, float y) {
        GraffitiView view = edit.graffitiView;
        // The bitmap takes the view's own width and height, so a fraction maps straight to a view
        // pixel; for example, 0.375 of a 320 px width is x=120.
        Bitmap screen = Bitmap.createBitmap((int) view.getViewW(), (int) view.getViewH(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen.getPixel((int) (x * screen.getWidth()), (int) (y * screen.getHeight()));
    }

    /** Which of red, green, blue and yellow a drawn colour is nearest to. */
    private static int nearest(int color) {
        // Uses squared RGB distance to each of the four colours and ignores alpha. Because the
        // comparison is strict, a tie keeps the earlier candidate in the order red, green, blue,
        // yellow. For example, (224, 16, 16) is nearest red.
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int candidate : new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW}) {
            long dr = Color.red(color) - Color.red(candidate);
            long dg = Color.green(color) - Color.green(candidate);
            long db = Color.blue(color) - Color.blue(candidate);
            if (dr * dr + dg * dg + db * db < bestDistance) {
                bestDistance = dr * dr + dg * dg + db * db;
                best = candidate;
            }
        }
        return best;
    }

    private static boolean grey(int color) {
        // Red must be within 12 of green and green within 12 of blue, so (100, 110, 120) passes
        // even though its red and blue differ by 20.
        return Math.abs(Color.red(color) - Color.green(color)) < 12 && Math.abs(Color.green(color) - Color.blue(color)) < 12;
    }

    private static void assertClose(int expected, int actual) {
        // Compares the four 8-bit channels one by one, from blue at shift 0 up to alpha at 24,
        // each allowed to differ by 2, so small rounding after a filter round trip passes.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual),
                    (expected >>> shift) & 0xff, (actual >>> shift) & 0xff, 2);
        }
    }

    private static int background(Activity activity, int id) {
        // A view with no background yields 0, and any background that is not a solid colour fails
        // the cast.
        ColorDrawable colour = (ColorDrawable) activity.findViewById(id).getBackground();
        return colour == null ? 0 : colour.getColor();
    }

    @Test
    public void opensTheSharedPictureBlurredAndFittedWithElevenFilterPreviews() throws Exception {
        AEdit edit = open(STRIPES);

        // The latest dialog is the loading progress dialog, which is expected to be dismissed once
        // setup returns.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.loading), shadowOf(loading).getMessage().toString());
        assertFalse(loading.isShowing());
        assertSame(edit.graffitiView, edit.editLayout.getChildAt(0));
        // 400x300 fitted into the 320x284 view area that ATop stored
        assertEquals(320, edit.editLayout.getLayoutParams().width);
        assertEquals(240, edit.editLayout.getLayoutParams().height);
        // the blurred layer mixes the colours at the edge of the stripes, not away from it
        int edge = drawn(edit, 0.49f, 0.5f);
        int away = drawn(edit, 0.1f, 0.5f);
        // At 0.49 of the width the sample lies next to the red–blue boundary, so the blur pulls in
        // over 15 more blue than a sample deep in the red half at 0.1.
        assertTrue(Integer.toHexString(edge), Color.blue(edge) > Color.blue(away) + 15);
        // clearing all puts the unblurred picture in the blurred layer's place
        new ClearDialogListener(edit).onClick(null, DialogInterface.BUTTON_POSITIVE);
        // After clearing, samples just either side of the middle are plain red and plain blue
        // again.
        assertEquals(Color.RED, nearest(drawn(edit, 0.45f, 0.5f)));
        assertEquals(Color.BLUE, nearest(drawn(edit, 0.55f, 0.5f)));
        // %02d gives the ids filter_00 to filter_10. All eleven previews must share previewBitmap,
        // and each must have a colour filter set.
        for (int i = 0; i <= 10; i++) {
            ImageView preview = (ImageView) edit.findViewById(edit.getResources()
                    .getIdentifier(String.format("filter_%02d", i), "id", edit.getPackageName()));
            assertSame(edit.previewBitmap, ((BitmapDrawable) preview.getDrawable()).getBitmap());
            assertNotNull(preview.getColorFilter());
        }
        // The shared preview bitmap is a square of the filter_size dimension.
        int size = (int) edit.getResources().getDimension(R.dimen.filter_size);
        assertEquals(size, edit.previewBitmap.getWidth());
        assertEquals(size, edit.previewBitmap.getHeight());
    }

    @Test
    public void nativeBlurAveragesAlongRowsOrColumnsRepeatingTheEdge() throws Exception {
        AEdit edit = open(STRIPES);
        Bitmap in = Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888);
        in.eraseColor(Color.BLACK);
        in.setPixel(0, 1, Color.WHITE);
        Bitmap out = Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888);

        edit.graffitiView.nativeBlur(in, out, 1, 0);
        assertEquals(Color.rgb(170, 170, 170), out.getPixel(0, 1));
        assertEquals(Color.rgb(85, 85, 85), out.getPixel(1, 1));
        assertEquals(Color.BLACK, out.getPixel(2, 1));
        assertEquals(Color.BLACK, out.getPixel(0, 0));

        // With the last argument 1 the three pixels run down a column. (0,0) averages the repeated
        // black top, black and the white below, giving 85, and (0,2) gives 85 the same way; column
        // 1 has no white, so it stays black.
        edit.graffitiView.nativeBlur(in, out, 1, 1);
        assertEquals(Color.rgb(85, 85, 85), out.getPixel(0, 0));
        assertEquals(Color.rgb(85, 85, 85), out.getPixel(0, 2));
        assertEquals(Color.BLACK, out.getPixel(1, 1));
    }

    @Test
    public void withoutAStoredPictureThePickerOpens_aPickLoads_aCancelReturnsToTop() throws Exception {
        startTop();
        picture("a.jpg", 400, 300, Color.RED);
        Uri portrait = Uri.fromFile(picture("b.jpg", 300, 400, Color.BLUE));

        // Built with an empty intent and no stored picture, the editor toasts imgpick_error_mess
        // and starts ACTION_PICK for a result with request code 111.
        AEdit edit = Robolectric.buildActivity(AEdit.class, new Intent()).setup().get();
        assertEquals(edit.getString(R.string.imgpick_error_mess), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(111, pick.requestCode);
        // Media id 1 is a.jpg, the first picture made here, at 400x300, so once it is loaded the
        // view is wider than it is tall.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The picked picture is loaded later, so the test waits until the view exists and is
        // attached.
        waitFor(() -> edit.graffitiView != null && edit.graffitiView.getParent() != null);
        assertTrue(edit.graffitiView.getViewW() > edit.graffitiView.getViewH());
        // Delivering a result directly with the 300x400 file reloads the view taller than wide, so
        // a later pick replaces the earlier one.
        edit.onActivityResult(111, Activity.RESULT_OK, new Intent().setData(portrait));
        assertTrue(edit.graffitiView.getViewW() < edit.graffitiView.getViewH());

        // A cancelled pick starts ATop and finishes the editor.
        AEdit cancelled = Robolectric.buildActivity(AEdit.class, new Intent()).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(ATop.class.getName(), nextStarted(cancelled).getComponent().getClassName());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void menuButtonsShowTheirSubMenuAloneAndHighlightIt() throws Exception {
        AEdit edit = open(STRIPES);
        // Each row lists the view to tap, its icon, its label and its sub-menu. The blur row taps
        // the label rather than the icon, showing that both work.
        int[][] menus = {
                {R.id.m_img_photo, R.id.m_img_photo, R.id.m_txt_photo, R.id.sub_photo_menu},
                {R.id.m_txt_blur, R.id.m_img_blur, R.id.m_txt_blur, R.id.sub_blur_menu},
                {R.id.m_img_filter, R.id.m_img_filter, R.id.m_txt_filter, R.id.sub_filter_menu}};
        int selected = edit.getResources().getColor(R.color.btn_selected_color);
        int highlight = edit.getResources().getColor(R.color.btn_save_color);

        for (int[] menu : menus) {
            click(edit, menu[0]);
            for (int[] other : menus) {
                // Rows are compared by identity. Only the tapped row's sub-menu is visible, with
                // the selected background on its icon and the highlight colour on its label; every
                // other row is hidden and unmarked.
                boolean chosen = other == menu;
                assertEquals(chosen ? View.VISIBLE : View.GONE, edit.findViewById(other[3]).getVisibility());
                assertEquals(chosen, background(edit, other[1]) == selected);
                assertEquals(chosen, ((TextView) edit.findViewById(other[2])).getCurrentTextColor() == highlight);
            }
        }
    }

    @Test
    public void filtersChangeTheColoursDrawn_aSecondTapTogglesTheEffectSliderWhoseCancelRestoresTheDefault() throws Exception {
        AEdit edit = open(GRID);
        View effect = edit.findViewById(R.id.menu_seek_filter_effect);
        SeekBar level = (SeekBar) edit.findViewById(R.id.seekbar_filter_eff);
        // Before any filter is changed, the red top-left cell is drawn in colour.
        assertFalse(grey(drawn(edit, 0.1f, 0.1f)));
        // the opened picture is drawn at filter_01's default, which its slider's cancel keeps
        int opened = drawn(edit, 0.33f, 0.25f);
        click(edit, R.id.filter_01);
        click(edit, R.id.img_cancel_filter_eff);
        assertClose(opened, drawn(edit, 0.33f, 0.25f));

        // A first tap on a different filter applies it. It marks that preview with the save
        // colour, resets the previous one to white and keeps the slider hidden.
        click(edit, R.id.filter_09);
        int blackAndWhite = drawn(edit, 0.1f, 0.1f);
        assertTrue(Integer.toHexString(blackAndWhite), grey(blackAndWhite));
        assertEquals(edit.getResources().getColor(R.color.btn_save_color), background(edit, R.id.filter_09));
        assertEquals(edit.getResources().getColor(R.color.white), background(edit, R.id.filter_01));
        assertEquals(View.GONE, effect.getVisibility());

        // A second tap on the same filter opens its slider, starting at 56.
        click(edit, R.id.filter_09);
        assertEquals(View.VISIBLE, effect.getVisibility());
        assertEquals(56, level.getProgress());
        // Moving the slider to 255 changes the drawn colour. Cancel then resets it to 56 and
        // brings the colour back within 2 per channel of the earlier grey.
        level.setProgress(255);
        assertNotEquals(blackAndWhite, drawn(edit, 0.1f, 0.1f));
        click(edit, R.id.img_cancel_filter_eff);
        assertEquals(56, level.getProgress());
        assertClose(blackAndWhite, drawn(edit, 0.1f, 0.1f));
        // A third tap hides the slider again.
        click(edit, R.id.filter_09);
        assertEquals(View.GONE, effect.getVisibility());

        // the eleventh filter has its own default too
        click(edit, R.id.filter_10);
        click(edit, R.id.filter_10);
        level.setProgress(200);
        click(edit, R.id.img_cancel_filter_eff);
        assertEquals(56, level.getProgress());
    }

    @Test
    public void slidersChangeTheColoursDrawn_eachCancelRestoresTheDefaultAndCentresTheSlider() throws Exception {
        AEdit edit = open(STRIPES);
        // The blur menu holds all three sliders tested here.
        click(edit, R.id.m_img_blur);
        // Each row is a slider, its cancel button and its top value. Cancel centres the slider by
        // integer halving, so 255/2 and 254/2 both give 127.
        int[][] sliders = {
                {R.id.seekbar_blur_alpha, R.id.img_cancel_blur, 255},
                {R.id.seekbar_bright, R.id.img_cancel_bright, 255},
                {R.id.seekbar_warmth, R.id.img_cancel_warmth, 254}};

        for (int[] slider : sliders) {
            SeekBar bar = (SeekBar) edit.findViewById(slider[0]);
            int before = drawn(edit, 0.48f, 0.5f);
            bar.setProgress(0);
            // The sample at 0.48 lies near the stripes' edge, where a slider at 0 must change the
            // colour and its cancel must bring it back within 2 per channel.
            assertNotEquals(Integer.toHexString(before), before, drawn(edit, 0.48f, 0.5f));
            click(edit, slider[1]);
            assertEquals(slider[2] / 2, bar.getProgress());
            assertClose(before, drawn(edit, 0.48f, 0.5f));
        }
    }

    @Test
    public void moveToolsFlipZoomTurnAndGoBackToTheBasePosition() throws Exception {
        AEdit edit = open(GRID);
        // The top-left sample lies in GRID's red cell.
        assertEquals(Color.RED, nearest(drawn(edit, 0.1f, 0.1f)));

        // A horizontal flip brings the top row's rightmost green cell to the top-left, and a
        // vertical flip then brings yellow. Flipping both back restores red. Icon and label ids
        // run the same tool.
        click(edit, R.id.move_btn_flip_h);
        assertEquals(Color.GREEN, nearest(drawn(edit, 0.1f, 0.1f)));
        click(edit, R.id.move_txt_flip_v);
        assertEquals(Color.YELLOW, nearest(drawn(edit, 0.1f, 0.1f)));
        click(edit, R.id.move_txt_flip_h);
        click(edit, R.id.move_btn_flip_v);
        assertEquals(Color.RED, nearest(drawn(edit, 0.1f, 0.1f)));

        // x1.2 twice about the centre moves the column edge at a third of the width outward
        assertEquals(Color.RED, nearest(drawn(edit, 0.3f, 0.25f)));
        // Two steps of 1.2 make 1.44. The sample at 0.3 then shows the source at 0.5 − 0.2/1.44 ≈
        // 0.361 of the width, past the one-third edge, so it is green.
        click(edit, R.id.move_btn_zoom_in);
        click(edit, R.id.move_txt_zoom_in);
        assertEquals(Color.GREEN, nearest(drawn(edit, 0.3f, 0.25f)));
        // center_up returns to the base position, so the sample is red again.
        click(edit, R.id.move_btn_center_up);
        assertEquals(Color.RED, nearest(drawn(edit, 0.3f, 0.25f)));
        // The zoom-out leaves the view's corner uncovered and fully transparent until center_up
        // brings the picture back.
        click(edit, R.id.move_txt_zoom_out);
        assertEquals(0, Color.alpha(drawn(edit, 0.01f, 0.01f)));
        click(edit, R.id.move_txt_center_up);
        assertEquals(255, Color.alpha(drawn(edit, 0.01f, 0.01f)));

        // The angle button turns the landscape picture to portrait, swapping both the layout box's
        // and the view's width and height.
        click(edit, R.id.move_btn_angle);
        assertTrue(edit.editLayout.getLayoutParams().width < edit.editLayout.getLayoutParams().height);
        assertTrue(edit.graffitiView.getViewW() < edit.graffitiView.getViewH());

        // a square picture turns within its box, and a flip mirrors the turned picture
        AEdit square = startEditor(Uri.fromFile(picture("b.jpg", 400, 400, new int[][]{{Color.RED, Color.GREEN}, {Color.BLUE, Color.YELLOW}})));
        // The expected quarters are the picture transposed, which is what a clockwise quarter turn
        // followed by a horizontal mirror gives. Red stays top-left, blue moves top-right and
        // green moves bottom-left.
        click(square, R.id.move_btn_angle);
        click(square, R.id.move_btn_flip_h);
        assertEquals(Color.RED, nearest(drawn(square, 0.25f, 0.25f)));
        assertEquals(Color.BLUE, nearest(drawn(square, 0.75f, 0.25f)));
        assertEquals(Color.GREEN, nearest(drawn(square, 0.25f, 0.75f)));
        assertEquals(Color.YELLOW, nearest(drawn(square, 0.75f, 0.75f)));
    }

    private static MotionEvent touch(int action, float... xy) {
        // Each x,y pair becomes one pointer, with ids 0, 1 and so on in order; precision is 1 and
        // the other fields are zero.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void oneFingerShowsThePlainPicture_twoFingersPinchZoom() throws Exception {
        AEdit edit = open(GRID);
        GraffitiView view = edit.graffitiView;
        // With the 400x300 picture fitted 320 px wide, 0.375 is x=120, inside the green middle
        // column, which starts near x=107.
        assertEquals(Color.GREEN, nearest(drawn(edit, 0.375f, 0.25f)));

        // fingers 20 px apart around (40, 60) spread to 40 px: twice the size, (40, 60) held
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 30, 60));
        // The second finger's index is packed into the action above ACTION_POINTER_INDEX_SHIFT, as
        // pointer-down events encode it.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 60, 50, 60));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 60, 60, 60));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 60, 60, 60));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 20, 60));
        // Zooming by 2 about x=40 maps view x=120 to 40 + 80/2 = 80 in the unzoomed picture, which
        // is inside the red first column.
        assertEquals(Color.RED, nearest(drawn(edit, 0.375f, 0.25f)));

        // With a filter on, one finger down shows the picture without it, red rather than grey,
        // and lifting the finger restores the grey.
        click(edit, R.id.filter_09);
        assertTrue(grey(drawn(edit, 0.1f, 0.1f)));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        assertEquals(Color.RED, nearest(drawn(edit, 0.1f, 0.1f)));
        assertFalse(grey(drawn(edit, 0.1f, 0.1f)));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
        assertTrue(grey(drawn(edit, 0.1f, 0.1f)));
    }
}
