/*
 * Runs the photo editing screen. It gets an image from an intent extra, from a URI kept in
 * preferences, or from the picker, and hands it to a GraffitiView for filter, blur, brightness,
 * warmth and move or zoom actions. The save button writes a JPEG to external storage and opens a
 * panel with share targets and promoted apps. One onClick handles every button, and the state
 * field decides which group responds: edit controls in stateEdit, save-panel controls once
 * showSaveMenu has set stateSave. Banner and interstitial ads, a launch counter in default
 * SharedPreferences and analytics screen hits run alongside; showAdOnExit decides whether leaving
 * the save panel shows an interstitial.
 */
package cyvazo.photo.android.app.addquick;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import cyvazo.photo.android.app.addquickfzns.R;

public class AEdit extends Activity implements View.OnClickListener {

    /**
     * Fields
     */
    private final int stateEdit = 12;
    private final int stateSave = 13;
    private final int stateSaved = 14;
    /**
     * Current screen mode: stateEdit while editing, stateSave once showSaveMenu opens the save
     * panel. onClick and onKeyDown branch on it, and hideEditSns or resetStateToEdit set it back
     * to stateEdit.
     */
    private int state = stateEdit;
    private final int dialogFinishCode = 22;
    private final int dialogClearCode = 23;
    /**
     * Request code that ties pickImage to its result in onActivityResult.
     */
    private final int requestPickImage = 111;
    /**
     * Filter strength to show on the strength bar. It is set from the bar's progress at setup,
     * from setFilterType when a new filter is chosen, and from resetEffect.
     */
    int filterEffectProgress;
    /**
     * Ids of the highlighted main menu image and text buttons; highlightSelection reads these to
     * undo the old highlight before storing new ones.
     */
    private int selectedTextButtonId;
    private int selectedImageButtonId;
    /**
     * Id of the submenu now shown; onClick compares against it, so choosing the submenu that is
     * already open does nothing.
     */
    private int selectedSubMenuId;
    /**
     * View id of the highlighted filter icon, not the filter index.
     */
    private int selectedFilterId;
    /**
     * Bitmap put on every filter icon by refreshFilterPreviews; package-private and not assigned
     * in this class.
     */
    Bitmap previewBitmap;
    /**
     * Last image captured for saving. It is owned here and recycled before each new capture and in
     * onDestroy.
     */
    private Bitmap savedBitmap;
    /**
     * Image to edit at start: the FromGallery intent extra, or else the URI kept in preferences.
     */
    private Uri fromGalleryUri;
    HorizontalScrollView scrollView;
    /**
     * Whether the filter strength bar should be showing; tapping the current filter again toggles
     * it.
     */
    private boolean filterEffectVisible = false;
    /**
     * Editing view. It is never assigned in this class, so most uses here check it for null first.
     */
    GraffitiView graffitiView;

    /**
     * Ad Fields
     */
    private AdView adView;
    /**
     * Banner and interstitial objects, created only by setupAds when adsEnabled is true; they stay
     * null otherwise.
     */
    private InterstitialAd interstitialAd;
    private boolean adsEnabled = true;
    private boolean analyticsEnabled = true;
    private final String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
    private final String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private RelativeLayout editSnsLayout;
    /**
     * Whether leaving the save panel shows the interstitial. onCreate sets it from the launch
     * count, and each back-style exit from the save panel flips it.
     */
    private boolean showAdOnExit = false;
    private boolean processing = false;
    /**
     * Launch count read from preferences before this launch is added; it stays 0 when it is not
     * read.
     */
    private int openCount = 0;
    /**
     * File path of the last saved JPEG, parsed as a Uri with no scheme; the share intents prefix
     * the file scheme to it.
     */
    private Uri imageUri;
    /**
     * Promoted-app page shown and the number of pages; setupAddApps picks pageIndex at random
     * below pageCount.
     */
    int pageIndex = 0;
    int pageCount = 3;


    /**
     * Layout resized by setImageSize; setupListeners caches it.
     */
    RelativeLayout editLayout;

    /**
     * Display width in pixels from preferences, set by setupAddApps (200 when missing). One
     * promoted-app page is this wide.
     */
    int displayWidth = 0;

    /**
     * Records which exit was chosen from the save panel before a possible interstitial: true for
     * the top-screen button, false for back.
     */
    boolean finishToTop = false;
    int blurProgress = 123;

    /**
     * Share content to another app via package name + target string
     */
    private void shareToApp(String packageName, String className) {
        // buildShareIntent adds the image stream and text; setClassName then makes the intent
        // explicit, so it goes to that one activity with no picker.
        Intent intent = buildShareIntent(new Intent(Intent.ACTION_SEND));
        intent.setClassName(packageName, className);
        startActivity(intent);
    }

    /**
     * Open the app given by app_p/app_cn resource IDs, or its market page if it is not installed
     */
    private void openAppOrMarket(int appPkgResId, int appClassResId) {
        Resources res = getResources();
        String packageName = res.getString(appPkgResId);
        // Both arguments are string resource ids. The package string decides installed or not, and
        // the class string names the activity that receives the share when the package is present.
        if (isPackageInstalled(packageName)) {
            shareToApp(packageName, res.getString(appClassResId));
        } else {
            openMarket(packageName);
        }
    }

    /**
     * Share single image to apps matching a content string
     */
    private void shareToPackage(String contentString) {
        Intent share = new Intent(Intent.ACTION_SEND);
        // buildShareIntent changes and returns the same object, so share and shareRes are one
        // intent, and the query and the final start use the same type and extras.
        Intent shareRes = buildShareIntent(share);

        // Lists the activities that can receive this image share; flags 0 applies no extra
        // filtering.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
        int len = resInfo.size();
        for (int i = 0; i < len; i++) {
            ResolveInfo info = resInfo.get(i);
            // Case-sensitive substring match on the activity class name. The first match in list
            // order gets the intent and the method returns, so later matches are never tried.
            if (info.activityInfo.name.contains(contentString)) {
                shareRes.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName,
                        info.activityInfo.name));
                startActivity(shareRes);
                return;
            }
        }
        // Reached only when no listed activity name contained the substring, which includes an
        // empty list.
        Toast.makeText(this, getString(R.string.instorllapp), Toast.LENGTH_SHORT).show();
    }

    private Intent buildShareIntent(Intent intent) {
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name_to_send));
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imageUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void shareImage() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imageUri));
        intent.putExtra(Intent.EXTRA_TEXT, "by " + getString(R.string.app_name_to_send) + " (Android App)");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The intent names no component, so the system picks or asks which app receives it. The
        // catch turns a failed start, such as no app accepting it, into a toast instead of a
        // crash.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.sendError), Toast.LENGTH_LONG).show();
        }
    }

    private void applyFilter(int filterNumber) {
        // Zero-pads the index to two digits to rebuild the view id name: 3 gives filter_03 and 10
        // gives filter_10. getIdentifier resolves that name to the same id as R.id.filter_03, so
        // the index and the tapped view stay in step.
        String num = filterNumber < 10 ? ("0" + filterNumber) : String.valueOf(filterNumber);
        String filterName = "filter_" + num;
        int id = getResources().getIdentifier(
                filterName, "id", getPackageName());
        // A different filter is applied, the highlight moves, and the strength bar starts hidden.
        // Tapping the current filter again toggles the bar instead: choosing filter 4 hides it, a
        // second tap on filter 4 shows it, a third hides it.
        if (selectedFilterId != id) {
            if (graffitiView != null) {
                // setFilterType returns the strength for this filter; it is kept so the bar shows
                // that value when it opens.
                filterEffectProgress = graffitiView.setFilterType(filterNumber);
            }
            ((ImageView) findViewById(id)).setBackgroundColor(
                    getResources().getColor(
                            filterNumber == 0 ? R.color.black : R.color.btn_save_color));
            ((ImageView) findViewById(selectedFilterId)).setBackgroundColor(
                    getResources().getColor(R.color.white));
            // Stored only after the old icon was reset to white, because that reset reads the
            // previous id.
            selectedFilterId = id;
            if (filterNumber != 0) {
                filterEffectVisible = false;
            }
        } else if (filterNumber != 0) {
            filterEffectVisible = !filterEffectVisible;
        }
        // Filter 0 never shows the strength bar. onClick has already hidden the bar before this
        // runs, so for filter 0 it stays hidden.
        if (filterNumber != 0) {
            if (filterEffectVisible) {
                ((SeekBar) findViewById(R.id.seekbar_filter_eff))
                        .setProgress(filterEffectProgress);
                ((RelativeLayout) findViewById(R.id.menu_seek_filter_effect))
                        .setVisibility(View.VISIBLE);
            } else {
                ((RelativeLayout) findViewById(R.id.menu_seek_filter_effect))
                        .setVisibility(View.GONE);
            }
        }
    }

    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that is the only signal used here.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    private void setTextViewWidth(int viewId, int width) {
        // Width is in pixels. Setting it on the params and passing them back with setLayoutParams
        // asks for a new layout.
        ViewGroup.LayoutParams params = ((TextView) findViewById(viewId)).getLayoutParams();
        params.width = width;
        ((TextView) findViewById(viewId)).setLayoutParams(params);
    }

    final void openTopActivity() {
        // finish after the start takes this editor off the back stack, so back from the top screen
        // does not return here.
        startActivity(new Intent(this, ATop.class));
        finish();
    }

    private void recycleBitmap(Bitmap bitmap) {
        // Does nothing for a null or already recycled bitmap, so callers can pass fields that were
        // never set or were recycled before.
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is added before setContentView so the layout is first measured at
        // full screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aedit);
        fromGalleryUri = null;
        try {
            // getExtras returns null when the intent has no extras; the exception that follows is
            // swallowed and leaves fromGalleryUri null, which selects the preferences path below.
            fromGalleryUri = (Uri) getIntent().getExtras().get("FromGallery");
        } catch (Exception e) {
        }

        // Falls back to a URI stored in default preferences, with the setvalue_no_uri string as
        // the default that marks nothing stored. The launch count is read only on this path, so a
        // launch with the extra keeps openCount at 0 and arms no exit ad.
        if (fromGalleryUri == null) {
            try {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                fromGalleryUri = Uri.parse(sharedPref.getString(getString(R.string.set_img_uri),
                        getString(R.string.setvalue_no_uri)));
                openCount = sharedPref.getInt(getString(R.string.set_count_opne), 0);
            } catch (Exception e) {
            }
        }

        Locale current = Locale.getDefault();
        // Arms the exit interstitial. In the ja_JP locale this happens only on odd stored counts
        // (1 and 3 yes, 2 no); in any other locale on every launch after the first, since
        // openCount is the count before this launch is added.
        if (openCount >= 1) {
            if (current.equals(Locale.JAPAN)) {
                if (openCount % 2 == 1) showAdOnExit = true;
            } else {
                showAdOnExit = true;
            }
        }

        try {
            Resources res = getResources();
            //起動回数を保存する
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Reads the stored count again instead of using openCount, so the increment also
            // happens on launches that came with the extra; commit writes at once.
            editor.putInt(res.getString(R.string.set_count_opne),
                    sharedPref.getInt(res.getString(R.string.set_count_opne), 0) + 1);
            editor.commit();
        } catch (Exception e) {
        }


        // Ads
        setupListeners();
        // setupListeners has just cached editLayout, editSnsLayout, the starting filter id and the
        // starting strength; setupAds then adds the banner and starts loading the interstitial.
        setupAds();

        // The selected ids start at 0 and must name real views before highlightSelection, which
        // first resets the previous pair. Passing the same pair resets the filter buttons and then
        // highlights them again.
        selectedSubMenuId = R.id.sub_filter_menu;
        selectedImageButtonId = R.id.m_img_filter;
        selectedTextButtonId = R.id.m_txt_filter;
        highlightSelection(selectedImageButtonId, selectedTextButtonId);

        // setup layout
        setupLayout();

        // The marker string means nothing was stored, so the user is told and sent to the picker,
        // while any other URI is loaded. With no URI at all, the picker opens only if no editing
        // view exists yet.
        if (fromGalleryUri != null) {
            if (fromGalleryUri.toString().equals(getString(R.string.setvalue_no_uri))) {
                Toast.makeText(this, getResources().getString(R.string.imgpick_error_mess), Toast.LENGTH_LONG).show();
                pickImage();
            } else {
                loadImage(fromGalleryUri);
            }
        } else {
            if (graffitiView == null) {
                pickImage();
            }
        }

        // One screen hit with an empty suffix marks the editor opening.
        trackScreen("");

        // Runs last; it also sets the displayWidth field that the promoted-app pages and the
        // scroll offset use.
        setupAddApps();
    }

    private void setupLayout() {
        Resources res = getResources();
        int displayWidth = 0;
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Reads the stored display width in pixels (200 if missing) into a local and shares it
            // evenly across each button row.
            displayWidth = sharedPref.getInt(res.getString(R.string.set_disp_width), 200);
        } catch (Exception e) {
        }

        // Each list holds the image ids first and then the text ids in the same order, the layout
        // that setViewWidths expects.
        ArrayList<Integer> idList = new ArrayList<Integer>();

        int width;

        idList.clear();
        idList.add(R.id.m_img_blur);
        idList.add(R.id.m_img_filter);
        idList.add(R.id.m_img_photo);
        idList.add(R.id.m_img_save);
        idList.add(R.id.m_txt_blur);
        idList.add(R.id.m_txt_filter);
        idList.add(R.id.m_txt_photo);
        idList.add(R.id.m_txt_save);
        // Four main menu buttons share the width: 1080 px gives 270 px each.
        width = displayWidth / 4;
        setViewWidths(idList, width);

        idList.clear();
        idList.add(R.id.move_btn_flip_h);
        idList.add(R.id.move_btn_flip_v);
        idList.add(R.id.move_btn_zoom_in);
        idList.add(R.id.move_btn_zoom_out);
        idList.add(R.id.move_btn_angle);
        idList.add(R.id.move_btn_center_up);
        idList.add(R.id.move_txt_flip_h);
        idList.add(R.id.move_txt_flip_v);
        idList.add(R.id.move_txt_zoom_in);
        idList.add(R.id.move_txt_zoom_out);
        idList.add(R.id.move_txt_angle);
        idList.add(R.id.move_txt_center_up);
        // Six move buttons share the width: 1080 px gives 180 px each. Integer division drops any
        // remainder, so the row can be a few pixels narrower than the display.
        width = displayWidth / 6;
        setViewWidths(idList, width);

    }

    /**
     * Casts the first half of the list to ImageView and the second half to TextView, so the list
     * must be ordered that way. With an odd length the middle id falls into the text half.
     */
    private void setViewWidths(ArrayList<Integer> idList, int width) {
        int len = idList.size();
        for (int i = 0; i < len / 2; i++) {
            ViewGroup.LayoutParams params = ((ImageView) findViewById(idList.get(i))).getLayoutParams();
            params.width = width;
            ((ImageView) findViewById(idList.get(i))).setLayoutParams(params);
        }
        for (int i = len / 2; i < len; i++) {
            ViewGroup.LayoutParams params = ((TextView) findViewById(idList.get(i))).getLayoutParams();
            params.width = width;
            ((TextView) findViewById(idList.get(i))).setLayoutParams(params);
        }
    }

    /**
     * Decodes a small thumbnail only to check that the URI yields an image, then discards it. A
     * readable image goes to the existing editing view, or to ImageLoadTask in the background when
     * there is none yet. An unreadable one opens the picker again. A null uri does nothing, and
     * any exception is swallowed.
     */
    private void loadImage(Uri uri) {
        try {
            if (uri != null) {
                Bitmap thumbnail = BitmapLoader.loadThumbnail(this, uri, 200f);
                if (thumbnail != null) {
                    if (graffitiView != null) {
                        graffitiView.setImageUri(uri);
                    } else {
                        ImageLoadTask task = new ImageLoadTask(this, AEdit.this);
                        task.execute(new Uri[]{uri});
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.imgpick_error_mess), Toast.LENGTH_SHORT).show();
                    pickImage();
                }
                // Recycled in both branches, since only the check needed it.
                if (thumbnail != null && !thumbnail.isRecycled()) {
                    thumbnail.recycle();
                }
            }
        } catch (Exception e) {
        }
    }


    private void setupAds() {
        // Both ad objects are built only when ads are enabled. Later code checks adView and
        // interstitialAd for null, so with ads off they simply stay null.
        if (adsEnabled) {
            FrameLayout layout = (FrameLayout) findViewById(R.id.edit_affili_layout);
            adView = new AdView(this);
            adView.setAdUnitId(bannerAdUnitId);
            adView.setAdSize(AdSize.BANNER);
            layout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(interstitialAdUnitId);
            loadInterstitial();
            interstitialAd.setAdListener(new AdEventListener(this));
        }
    }

    /**
     * An interstitial can be shown once per load, so a new request is needed before it can show
     * again; the isLoaded checks in onKeyDown and onClick depend on this.
     */
    final void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }


    /**
     * The screen name is the app name, " : ", the class simple name and then the suffix; a suffix
     * of " : saved is true" marks a successful save. The Application object must be an
     * AnalyticsSampleApp, or the cast throws.
     */
    private void trackScreen(String appendString) {
        if (analyticsEnabled) {
            AnalyticsSampleApp application = (AnalyticsSampleApp) getApplication();
            Tracker tracker = application.getTracker(TrackerType.APP_TRACKER);
            tracker.setScreenName(getResources().getString(R.string.app_name_to_send) + " : " + this.getClass().getSimpleName() + appendString);
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }


    /**
     * Walks the view tree depth first and clears images, content descriptions, backgrounds and
     * click, long-click and key listeners, so the views stop holding drawables and references to
     * this activity. A null view throws at once.
     */
    public static final void cleanupView(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
            ((ImageView) view).setContentDescription(null);
        }
        view.setBackgroundDrawable(null);

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                cleanupView(viewGroup.getChildAt(i));
            }
        }
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);
        view.setOnKeyListener(null);
    }

    private void setImageUri(Uri uri) {
        imageUri = uri;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the saved bitmap, the editing view and the banner before clearing the view tree.
        // System.gc only hints to the runtime, and the try keeps a failed cleanup from
        // interrupting destruction.
        recycleBitmap(savedBitmap);
        if (graffitiView != null) graffitiView.release();
        if (adsEnabled && null != adView) {
            adView.destroy();
        }
        System.gc();
        try {
            cleanupView(findViewById(R.id.root_edit_layout));
        } catch (Exception e) {
        }
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here; other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (state) {
                case stateEdit:
                    // While editing, back asks for confirmation instead of closing at once.
                    showConfirmDialog(dialogFinishCode);
                    break;
                case stateSave:
                    finishToTop = false;
                    // Leaving the save panel shows the interstitial only if it is armed and
                    // already loaded; otherwise the panel closes directly. The flag flips on every
                    // such back, so armed exits alternate: with showAdOnExit true the first back
                    // shows an ad and the next just closes the panel.
                    if (showAdOnExit && interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        hideEditSns();
                    }
                    showAdOnExit = !showAdOnExit;
                    break;
                case stateSaved:
                    // Returns to editing without hiding the save panel, unlike hideEditSns.
                    resetStateToEdit();
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        // The banner pauses before super.onPause and resumes after super.onResume, following the
        // lifecycle order.
        if (adsEnabled && null != adView) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adsEnabled && null != adView) {
            adView.resume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker result is handled.
        switch (requestCode) {
            case requestPickImage:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        loadImage(data.getData());
                        // After a new image, the filter submenu opens again if another submenu was
                        // showing, and the main menu highlight follows.
                        if (selectedSubMenuId != R.id.sub_filter_menu) {
                            setViewVisibility(selectedSubMenuId, View.GONE);
                            selectedSubMenuId = R.id.sub_filter_menu;
                            setViewVisibility(selectedSubMenuId, View.VISIBLE);
                            highlightSelection(R.id.m_img_filter, R.id.m_txt_filter);
                        }
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled pick with no editing view leaves nothing to edit, so the editor
                    // closes and the top screen opens.
                    if (graffitiView == null) {
                        openTopActivity();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(final View view) {

        final int viewId = view.getId();
        // Every click except the strength reset button hides the filter strength bar; applyFilter
        // may show it again for the same click.
        if (viewId != R.id.img_cancel_filter_eff) {
            ((RelativeLayout) findViewById(R.id.menu_seek_filter_effect))
                    .setVisibility(View.GONE);
        }
        // While the save panel is up only its own buttons respond, so the edit controls beneath it
        // do nothing.
        if (state == stateSaved || state == stateSave) {
            switch (viewId) {
                case R.id.save_back:
                    // Same path as the back key in stateSave, including the flip of showAdOnExit.
                    finishToTop = false;
                    if (showAdOnExit && interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        hideEditSns();
                    }
                    showAdOnExit = !showAdOnExit;
                    break;
                case R.id.save_to_top:
                    // finishToTop is set before any interstitial shows. showAdOnExit is not
                    // flipped here, and without a ready ad the top screen opens at once.
                    finishToTop = true;
                    if (showAdOnExit && interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        openTopActivity();
                    }
                    break;

                // Each promoted app has four tappable views (icon, name, start image and note)
                // that all lead to the same target.
                case R.id.e_addapp_icon01:
                case R.id.e_addapp_txt_name01:
                case R.id.e_addapp_img_start01:
                case R.id.e_addapp_txt_note01:
                    openAppOrMarket(R.string.app_p_photomarker,R.string.app_cn_photomarker);
                    break;
                case R.id.e_addapp_icon02:
                case R.id.e_addapp_txt_name02:
                case R.id.e_addapp_img_start02:
                case R.id.e_addapp_txt_note02:
                    openAppOrMarket(R.string.app_p_roundphoto,R.string.app_cn_roundphoto);
                    break;
                case R.id.e_addapp_icon03:
                case R.id.e_addapp_txt_name03:
                case R.id.e_addapp_img_start03:
                case R.id.e_addapp_txt_note03:
                    openAppOrMarket(R.string.app_p_monocolor,R.string.app_cn_monocolor);
                    break;

                case R.id.save_line:
                    // Each share button sends to the first activity whose class name contains the
                    // given lowercase substring.
                    shareToPackage("line");
                    break;
                case R.id.save_twitter:
                    shareToPackage("twitter");
                    break;
                case R.id.save_face:
                    shareToPackage("facebook");
                    break;
                case R.id.save_insta:
                    shareToPackage("instagram");
                    break;
                case R.id.save_more:
                    // Generic send that any app accepting images can receive.
                    shareImage();
                    break;
                default:
                    break;
            }
        } else {
            switch (viewId) {
                case R.id.m_img_photo:
                case R.id.m_txt_photo:
                    // A submenu changes only when a different one is chosen: the old slides out,
                    // the new slides in and the main button highlight moves. The brightness and
                    // warmth bars show only with the blur submenu.
                    if (selectedSubMenuId != R.id.sub_photo_menu) {
                        setViewVisibility(selectedSubMenuId, View.GONE);
                        selectedSubMenuId = R.id.sub_photo_menu;
                        setViewVisibility(selectedSubMenuId, View.VISIBLE);
                        highlightSelection(R.id.m_img_photo, R.id.m_txt_photo);
                        setSeekBarsVisibility(View.GONE);
                    }
                    break;
                case R.id.m_img_blur:
                case R.id.m_txt_blur:
                    if (selectedSubMenuId != R.id.sub_blur_menu) {
                        setViewVisibility(selectedSubMenuId, View.GONE);
                        selectedSubMenuId = R.id.sub_blur_menu;
                        setViewVisibility(selectedSubMenuId, View.VISIBLE);
                        highlightSelection(R.id.m_img_blur, R.id.m_txt_blur);
                        setSeekBarsVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.m_img_filter:
                case R.id.m_txt_filter:
                    if (selectedSubMenuId != R.id.sub_filter_menu) {
                        setViewVisibility(selectedSubMenuId, View.GONE);
                        selectedSubMenuId = R.id.sub_filter_menu;
                        setViewVisibility(selectedSubMenuId, View.VISIBLE);
                        highlightSelection(R.id.m_img_filter, R.id.m_txt_filter);
                        setSeekBarsVisibility(View.GONE);
                    }
                    break;
                case R.id.m_img_save:
                case R.id.m_txt_save:
                    // Resets the view's display state first, then showSaveMenu captures and writes
                    // the image; nothing happens before an editing view exists.
                    if (graffitiView != null) {
                        graffitiView.restoreDefaultView();
                        showSaveMenu();
                    }
                    break;

                case R.id.move_btn_flip_h:
                case R.id.move_txt_flip_h:
                    // Flip codes passed to the view: 1 for the horizontal button, 2 for the
                    // vertical one.
                    if (graffitiView != null) graffitiView.setFlip(1);
                    break;
                case R.id.move_btn_flip_v:
                case R.id.move_txt_flip_v:
                    if (graffitiView != null) graffitiView.setFlip(2);
                    break;
                case R.id.move_btn_zoom_out:
                case R.id.move_txt_zoom_out:
                    // Zoom steps relative to the current size: 0.8 to zoom out, 1.2 to zoom in.
                    if (graffitiView != null) graffitiView.setMoveZoom(0.8f);
                    break;
                case R.id.move_btn_zoom_in:
                case R.id.move_txt_zoom_in:
                    if (graffitiView != null) graffitiView.setMoveZoom(1.2f);
                    break;
                case R.id.move_btn_angle:
                case R.id.move_txt_angle:
                    if (graffitiView != null) graffitiView.rotateImage();
                    break;
                case R.id.move_btn_center_up:
                case R.id.move_txt_center_up:
                    if (graffitiView != null) graffitiView.restoreBaseState();
                    break;
                // Each reset button resets one setting on the view and restores its seek bar
                // through resetSeekBar codes 1 to 4. The strength reset first stores the value
                // resetEffect returns, so code 4 shows it.
                case R.id.img_cancel_filter_eff:
                    if (graffitiView != null) {
                        filterEffectProgress = graffitiView.resetEffect();
                    }
                    resetSeekBar(4);
                    break;
                case R.id.img_cancel_bright:
                    if (graffitiView != null) graffitiView.resetBrightness();
                    resetSeekBar(2);
                    break;
                case R.id.img_cancel_warmth:
                    if (graffitiView != null) graffitiView.resetWarmth();
                    resetSeekBar(3);
                    break;
                case R.id.img_cancel_blur:
                    if (graffitiView != null) graffitiView.resetPaintAlpha();
                    resetSeekBar(1);
                    break;

                // Filter buttons map straight to indexes 0 to 10, the same zero-padded names
                // applyFilter rebuilds.
                case R.id.filter_00:
                    applyFilter(0);
                    break;
                case R.id.filter_01:
                    applyFilter(1);
                    break;
                case R.id.filter_02:
                    applyFilter(2);
                    break;
                case R.id.filter_03:
                    applyFilter(3);
                    break;
                case R.id.filter_04:
                    applyFilter(4);
                    break;
                case R.id.filter_05:
                    applyFilter(5);
                    break;
                case R.id.filter_06:
                    applyFilter(6);
                    break;
                case R.id.filter_07:
                    applyFilter(7);
                    break;
                case R.id.filter_08:
                    applyFilter(8);
                    break;
                case R.id.filter_09:
                    applyFilter(9);
                    break;
                case R.id.filter_10:
                    applyFilter(10);
                    break;

                case R.id.edit_to_addquick:
                    // Opens the URL from the addquick_url string in whichever app handles
                    // ACTION_VIEW for it.
                    System.gc();
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.addquick_url))));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Codes: 1 blur alpha, 2 brightness, 3 warmth, 4 filter strength; any other code falls back to
     * blur alpha. Codes 1 to 3 centre the bar at getMax()/2, so max 100 gives 50, while code 4
     * restores filterEffectProgress and returns. The parameter hides the state field.
     */
    public void resetSeekBar(int state) {
        int seekBarId = R.id.seekbar_blur_alpha;
        switch (state) {
            case 1:
                seekBarId = R.id.seekbar_blur_alpha;
                break;
            case 2:
                seekBarId = R.id.seekbar_bright;
                break;
            case 3:
                seekBarId = R.id.seekbar_warmth;
                break;
            case 4:
                ((SeekBar) findViewById(R.id.seekbar_filter_eff))
                        .setProgress(filterEffectProgress);
                return;
            default:
                break;
        }
        ((SeekBar) findViewById(seekBarId)).setProgress(
                ((SeekBar) findViewById(seekBarId)).getMax() / 2);
    }

    public void setImageSize(int width, int height) {
        // Needs editLayout, which setupListeners caches; width and height are in pixels.
        ViewGroup.LayoutParams params = editLayout.getLayoutParams();
        params.width = width;
        params.height = height;
        editLayout.setLayoutParams(params);
    }

    private void setupListeners() {
        // Caches the layouts first; setImageSize, showSaveMenu and hideEditSns use these fields.
        editLayout = (RelativeLayout) findViewById(R.id.layout_edit);
        editSnsLayout = ((RelativeLayout) findViewById(R.id.edit_sns));
        // A click listener makes the save panel itself clickable, so it takes taps on its empty
        // area, which onClick then ignores.
        editSnsLayout.setOnClickListener(this);

        ((ImageView) findViewById(R.id.m_img_blur)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.m_img_filter)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.m_img_photo)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.m_img_save)).setOnClickListener(this);
        ((TextView) findViewById(R.id.m_txt_blur)).setOnClickListener(this);
        ((TextView) findViewById(R.id.m_txt_filter)).setOnClickListener(this);
        ((TextView) findViewById(R.id.m_txt_photo)).setOnClickListener(this);
        ((TextView) findViewById(R.id.m_txt_save)).setOnClickListener(this);

        ((ImageView) findViewById(R.id.save_twitter)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.save_face)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.save_line)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.save_insta)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.save_more)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.save_back)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.save_to_top)).setOnClickListener(this);


        ((ImageView) findViewById(R.id.move_btn_flip_h)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.move_btn_flip_v)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.move_btn_zoom_in)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.move_btn_zoom_out)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.move_btn_center_up)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.move_btn_angle)).setOnClickListener(this);

        ((TextView) findViewById(R.id.move_txt_flip_h)).setOnClickListener(this);
        ((TextView) findViewById(R.id.move_txt_flip_v)).setOnClickListener(this);
        ((TextView) findViewById(R.id.move_txt_zoom_in)).setOnClickListener(this);
        ((TextView) findViewById(R.id.move_txt_zoom_out)).setOnClickListener(this);
        ((TextView) findViewById(R.id.move_txt_angle)).setOnClickListener(this);
        ((TextView) findViewById(R.id.move_txt_center_up)).setOnClickListener(this);

        ((ImageView) findViewById(R.id.filter_00)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.filter_01)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.filter_02)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.filter_03)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.filter_04)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.filter_05)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.filter_06)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.filter_07)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.filter_08)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.filter_09)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.filter_10)).setOnClickListener(this);

        // Starting highlighted filter id; applyFilter resets this view to white when another
        // filter is chosen.
        selectedFilterId = R.id.filter_01;
        ((ImageView) findViewById(R.id.img_cancel_blur)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.img_cancel_bright)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.img_cancel_warmth)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.img_cancel_filter_eff)).setOnClickListener(this);

        ((SeekBar) findViewById(R.id.seekbar_blur_alpha)).setOnSeekBarChangeListener(new BlurSeekListener(this));
        ((SeekBar) findViewById(R.id.seekbar_bright)).setOnSeekBarChangeListener(new BrightSeekListener(this));
        SeekBar filterEffSeekBar = (SeekBar) findViewById(R.id.seekbar_filter_eff);
        filterEffSeekBar.setOnSeekBarChangeListener(new FilterSeekListener(this));
        // Seeds the stored strength from the bar's starting progress, so resetSeekBar(4) has a
        // value before any filter is chosen.
        filterEffectProgress = filterEffSeekBar.getProgress();
        ((SeekBar) findViewById(R.id.seekbar_warmth)).setOnSeekBarChangeListener(new WarmthSeekListener(this));

        ((ImageView) findViewById(R.id.edit_to_addquick)).setOnClickListener(this);

    }


    /**
     * 確認ダイアログの表示メソッド（Override不可）
     */
    private void showConfirmDialog(int dialogType) {
        AlertDialog.Builder dialogBuilder;
        // From Ice Cream Sandwich on, the dialog uses the device default dialog theme through a
        // ContextThemeWrapper. "No" has a null listener, so it only closes the dialog; an unknown
        // dialogType leaves the builder with no message or buttons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialogBuilder = new AlertDialog.Builder(this);
        } else {
            dialogBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
        }
        switch (dialogType) {
            case dialogFinishCode:
                dialogBuilder.setMessage(getString(R.string.really_tfinish));
                dialogBuilder.setPositiveButton(getString(R.string.yes), new FinishDialogListener(this));
                dialogBuilder.setNegativeButton(getString(R.string.no), null);
                break;
            case dialogClearCode:
                dialogBuilder.setMessage(getString(R.string.really_clearall));
                dialogBuilder.setPositiveButton(getString(R.string.yes), new ClearDialogListener(this));
                dialogBuilder.setNegativeButton(getString(R.string.no), null);
                break;
        }
        dialogBuilder.create();
        dialogBuilder.show();
    }

    private void setViewVisibility(int id, int visibility) {
        // Animates only real changes: VISIBLE on a GONE view slides in, and GONE on a VISIBLE view
        // slides out. INVISIBLE, or asking for the state the view already has, changes nothing.
        View view = findViewById(id);
        if (visibility == View.VISIBLE) {
            if (view.getVisibility() == View.GONE) {
                view.setAnimation(AnimationUtils.loadAnimation(this, R.anim.y_in_animation));
                view.setVisibility(View.VISIBLE);
            }
        } else if (visibility == View.GONE) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setAnimation(AnimationUtils.loadAnimation(this, R.anim.y_out_animation));
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Touches only the brightness and warmth bars; the blur alpha and filter strength bars keep
     * their visibility.
     */
    private void setSeekBarsVisibility(int visibility) {
        ((SeekBar) findViewById(R.id.seekbar_bright)).setVisibility(visibility);
        ((SeekBar) findViewById(R.id.seekbar_warmth)).setVisibility(visibility);
    }

    /**
     * Removes the highlight from the stored pair, records the new ids, then highlights them; the
     * stored ids must already name existing views.
     */
    private void highlightSelection(int selectedImageBtnId, int selectedTxtBtnId) {
        Resources res = getResources();
        ((ImageView) findViewById(selectedImageButtonId))
                .setBackgroundColor(res.getColor(R.color.btn_base_color));
        ((TextView) findViewById(selectedTextButtonId))
                .setBackgroundColor(res.getColor(R.color.btn_base_color));
        ((ImageView) findViewById(selectedImageButtonId)).clearColorFilter();
        ((TextView) findViewById(selectedTextButtonId))
                .setTextColor(res.getColor(R.color.btncolor));
        selectedImageButtonId = selectedImageBtnId;
        selectedTextButtonId = selectedTxtBtnId;
        ((ImageView) findViewById(selectedImageButtonId))
                .setBackgroundColor(res.getColor(R.color.btn_selected_color));
        ((TextView) findViewById(selectedTextButtonId))
                .setBackgroundColor(res.getColor(R.color.btn_selected_color));
        ((ImageView) findViewById(selectedImageButtonId))
                .setColorFilter(res.getColor(R.color.btn_save_color));
        ((TextView) findViewById(selectedTextButtonId))
                .setTextColor(res.getColor(R.color.btn_save_color));
    }

    /**
     * The chosen image comes back through onActivityResult under requestPickImage.
     */
    private void pickImage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, requestPickImage);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, requestPickImage);
        }
    }

    /**
     * Puts previewBitmap on all 11 icons, filter_00 to filter_10, each tinted by the color filter
     * the editing view builds for that index, so every icon previews its own filter on the same
     * bitmap.
     */
    final void refreshFilterPreviews() {
        for (int i = 0; i < 11; i++) {
            String num = i < 10 ? ("0" + i) : String.valueOf(i);
            String filterName = "filter_" + num;
            ImageView filterIcon = (ImageView) findViewById(getResources().getIdentifier(
                    filterName, "id", getPackageName()));
            filterIcon.setImageBitmap(previewBitmap);
            if (graffitiView != null) {
                filterIcon.setColorFilter(graffitiView.createColorFilter(i));
            }
        }
        graffitiView.resetFilters();
    }

    /**
     * The state changes before the capture, so clicks from now on reach the save-panel branch of
     * onClick.
     */
    private void showSaveMenu() {
        editSnsLayout.setVisibility(View.VISIBLE);
        state = stateSave;
        refreshSaveImage();
    }

    /**
     * Recycles the previous capture before replacing it, so at most one saved bitmap is held. Any
     * exception is swallowed, leaving the panel open with no message.
     */
    private void refreshSaveImage() {
        try {
            recycleBitmap(savedBitmap);
            savedBitmap = graffitiView.getSaveImg();
            saveBitmapToFile();
        } catch (Exception e) {
        }
    }

    private void saveBitmapToFile() {
        boolean saved = true;

        ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
        // Compresses at JPEG quality 100 into memory first, so the file gets one write.
        savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpegStream);
        byte[] jpegData = jpegStream.toByteArray();

        String strPath = buildSavePath();
        // imageUri is updated before the write, so the share intents point at this path even if
        // writing fails.
        setImageUri(Uri.parse(strPath));
        try (FileOutputStream fos = new FileOutputStream(strPath)) {
            fos.write(jpegData);
            Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
            scanMediaFile(strPath);
            saved = true;
        } catch (Exception e) {
            saved = false;
        } finally {
            // The outcome is tracked in every case: a write error gives the suffix " : saved is
            // false".
            trackScreen(" : saved is " + saved);
        }
    }

    private void resetStateToEdit() {
        // Leaves the save panel showing; hideEditSns below does the same and also hides the panel.
        state = stateEdit;
        if (graffitiView != null) graffitiView.setSaveTime(false);
    }

    final void hideEditSns() {
        state = stateEdit;
        if (graffitiView != null) graffitiView.setSaveTime(false);
        editSnsLayout.setVisibility(View.GONE);
    }

    /**
     * The name is the app name, an underscore, a timestamp and .jpg, inside a folder at the
     * external storage root. The ja_JP locale puts the year first; other locales start with a US
     * month abbreviation. Two saves in the same second get the same name, and the later write
     * replaces the earlier file. mkdir creates only one level.
     */
    public String buildSavePath() {
        long dateTaken = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTaken);
        SimpleDateFormat dateFormat;
        String saveDirectory;
        String displayName;
        String filename;
        Locale current = Locale.getDefault();
        if (current.equals(Locale.JAPAN)) {
            //ロケールが日本の場合、yyyyMMdd_HHmmss が設定される
            dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.JAPAN);
        } else {
            //上記以外の場合、MMMddyyyy_HHmmss が設定される
            dateFormat = new SimpleDateFormat("MMMddyyyy_HHmmss", Locale.US);
        }
        saveDirectory = Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.app_name_folder);
        displayName = getString(R.string.app_name) + "_" +
                dateFormat.format(calendar.getTime()) + ".jpg";
        filename = saveDirectory + "/" + displayName;
        File savedir = new File(saveDirectory);

        if (!savedir.exists()) {
            savedir.mkdir();
        }

        return filename;
    }


    public void scanMediaFile(String path) {
        // Asks the media scanner to index the new JPEG under image/jpeg so galleries can list it;
        // with a null callback, completion is not awaited.
        MediaScannerConnection.scanFile(this, new String[]{path}, new String[]{"image/jpeg"}, null);
    }

    // Add apps
    private final int modeNone = 0;
    private final int modeOne = 1;
    private final int modeTwo = 2;
    private int pendingMode = modeNone;
    private int slotIndex = 0;
    private int defaultProgress = 50;
    /**
     * Pixel x offset of the promoted-app page shown, set together with pageIndex in setupAddApps.
     */
    float scrollOffset = 0.0f;


    public void setupAddApps() {
        // Every promoted-app view sends its clicks to onClick, which handles them only in the save
        // states.
        Resources res = getResources();
        ((ImageView) findViewById(R.id.e_addapp_icon01)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.e_addapp_img_start01)).setOnClickListener(this);
        ((TextView) findViewById(R.id.e_addapp_txt_name01)).setOnClickListener(this);
        ((TextView) findViewById(R.id.e_addapp_txt_note01)).setOnClickListener(this);

        ((ImageView) findViewById(R.id.e_addapp_icon02)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.e_addapp_img_start02)).setOnClickListener(this);
        ((TextView) findViewById(R.id.e_addapp_txt_name02)).setOnClickListener(this);
        ((TextView) findViewById(R.id.e_addapp_txt_note02)).setOnClickListener(this);

        ((ImageView) findViewById(R.id.e_addapp_icon03)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.e_addapp_img_start03)).setOnClickListener(this);
        ((TextView) findViewById(R.id.e_addapp_txt_name03)).setOnClickListener(this);
        ((TextView) findViewById(R.id.e_addapp_txt_note03)).setOnClickListener(this);

        int paddingLeft = 0;
        int paddingTop = 0;
        int paddingRight = 0;
        int paddingBottom = 0;
        int width = 0;
        // Reads layout values stored in preferences; missing keys give 200 for the width and 0 for
        // the paddings and the text width.
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            displayWidth = sharedPref.getInt(res.getString(R.string.set_disp_width), 200);
            paddingLeft = sharedPref.getInt(res.getString(R.string.set_add_padding_left), 0);
            paddingTop = sharedPref.getInt(res.getString(R.string.set_add_padding_top), 0);
            paddingRight = sharedPref.getInt(res.getString(R.string.set_add_padding_right), 0);
            paddingBottom = sharedPref.getInt(res.getString(R.string.set_add_padding_bottom), 0);
            width = sharedPref.getInt(res.getString(R.string.set_add_txt_width), 0);

        } catch (Exception e) {
        }

        // Each slot is made one display width wide, so the scroll view moves one page per
        // displayWidth. The params are changed in place because nothing has been laid out yet
        // during onCreate.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.e_addapp_layout01);
        layout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        layout.getLayoutParams().width = displayWidth;

        layout = (RelativeLayout) findViewById(R.id.e_addapp_layout02);
        layout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        layout.getLayoutParams().width = displayWidth;

        layout = (RelativeLayout) findViewById(R.id.e_addapp_layout03);
        layout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        layout.getLayoutParams().width = displayWidth;

        setTextViewWidth(R.id.e_addapp_txt_name01, width);
        setTextViewWidth(R.id.e_addapp_txt_note01, width);
        setTextViewWidth(R.id.e_addapp_txt_name02, width);
        setTextViewWidth(R.id.e_addapp_txt_note02, width);
        setTextViewWidth(R.id.e_addapp_txt_name03, width);
        setTextViewWidth(R.id.e_addapp_txt_note03, width);

        // 表示位置をずらす
        Random rnd = new Random();
        // Random page from 0 to pageCount - 1, so 0, 1 or 2; page 2 at 1080 px gives a
        // scrollOffset of 2160.
        int i = rnd.nextInt(pageCount);
        scrollView = (HorizontalScrollView) findViewById(R.id.e_app_add_sc);
        scrollOffset = i * displayWidth;
        pageIndex = i;
        // The scroll is posted to the view's message queue so it runs after layout has given the
        // scroll view its size.
        scrollView.post(new ScrollPostRunnable(this, i));

        scrollView.setOnTouchListener(new ScrollTouchListener(this));
    }

    public void openMarket(String packageName) {
        // The market scheme opens the store listing for the package; if no app handles it, the
        // exception is printed and nothing else happens.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
