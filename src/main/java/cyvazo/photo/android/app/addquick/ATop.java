/*
 * Runs the start screen of the photo editor. From here the user takes a camera shot, picks an
 * image, or opens the editor directly when another app shares an image. onCreate measures the
 * display, stores derived layout sizes in the default SharedPreferences and reads them back to lay
 * out a horizontally paged strip of three app promotions, whose tabs highlight the visible page.
 * Camera and picker both return through request code 100 in onActivityResult, which saves the
 * image URI to preferences before AEdit starts and this activity finishes. panelState, which
 * showCheckPanel and hideCheckPanel set, decides what the Back key does.
 */
package cyvazo.photo.android.app.addquick;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.Random;

import cyvazo.photo.android.app.addquickfzns.R;

import app.telemetry.client.ReportClient;

/**
 * Single click handler for every tappable view on the screen; onClick dispatches on the view id.
 */
public class ATop extends Activity implements View.OnClickListener{

    /**
     * Ad unit id passed to the banner in setupAds.
     */
    private final String adUnitId = "YOUR_AD_UNIT_ID";

    /**
     * When false, setupAds creates no banner, so adView stays null and the lifecycle hooks skip
     * it.
     */
    private boolean adsEnabled = true;

    /**
     * When false, trackScreen sends no hits.
     */
    private boolean analyticsEnabled = true;

    private AdView adView;
    /**
     * Output file the camera writes to; it is set in openCamera and survives recreation through
     * onSaveInstanceState and onRestoreInstanceState.
     */
    private File cameraFile = null;
    private Uri selectedUri;
    private Uri galleryUri;
    /**
     * Set by openGallery and cleared by openCamera, so onActivityResult knows which source
     * answered request 100 and checks that only picked images can be loaded.
     */
    private boolean pickingFromGallery = false;

    /**
     * Grid position that Back, the back and enter buttons and openEditor uncheck.
     */
    int selectedPosition = 0;

    // *************** for GridView *****

    GridView imageGrid;
    ImageGridAdapter imageAdapter;
    /**
     * Confirmation panel slid in by showCheckPanel and out by hideCheckPanel; assigned only when
     * the activity was not started with a shared image.
     */
    RelativeLayout checkLayout;

    /**
     * Id of the highlighted tab among view01 to view03; selectView reads it to clear the old
     * highlight before replacing it.
     */
    private int selectedViewId = 0;

    /**
     * Number of promotion pages; it bounds the random start page and must match the three tabs
     * getViewFromPosition and getPositionFromView map.
     */
    int pageCount = 3;
    /**
     * Display size in pixels from loadDisplaySize; every width computed in this class derives from
     * it.
     */
    float screenWidth, screenHeight;

    /**
     * Horizontal strip holding the promotion pages, each one screen wide.
     */
    HorizontalScrollView addScroll;
    /**
     * Horizontal pixel offset of the current page, always screenWidth times pageIndex;
     * setupAddAppViews and selectView update both together.
     */
    float scrollOffset = 0;
    int pageIndex = 0;
    Uri pendingUri;
    /**
     * Static, so it is shared by every instance; showCheckPanel stores the chosen view id here and
     * hideCheckPanel restores the starting value, each followed by a grid redraw.
     */
    static int pendingViewId = -100;

    // States of the check panel
    private final int panelClosed = 1;
    private final int panelOpened = 2;
    /**
     * Starts closed, so Back finishes the activity until showCheckPanel runs.
     */
    private int panelState = panelClosed;



    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sends the telemetry report before any layout is set up.
        ReportClient.sendReportWithStats(this);

        setContentView(R.layout.activity_atop);
        // Get Screen Width and Height
        loadDisplaySize();

        // Store layout sizes
        saveLayoutSizes();

        // Cleared first so a failed extra lookup below leaves null and the normal start screen is
        // shown.
        galleryUri = null;

        try {
            // Any failure, such as an intent without extras or without EXTRA_STREAM, raises an
            // exception that is caught here, leaving galleryUri null.
            String strUri = getIntent().getExtras().get(Intent.EXTRA_STREAM).toString();
            galleryUri = Uri.parse(strUri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Setting Items Listener
        setupListeners();

        // *** Show Ads
        setupAds();

        // Setting action of tracking
        trackScreen("");

        // Setting Home Icons
        setupAddAppViews();


        // IF Url was sent from Gallery
        if (galleryUri != null) {
            // A shared image skips the grid entirely and goes straight to the editor; this
            // activity then finishes.
            openEditorFromGallery();
        } else {
            // Clear uri at first
            saveImageUri(getString(R.string.setvalue_no_uri));

            // **** for Grid
            checkLayout = (RelativeLayout) findViewById(R.id.check_layout);
            imageGrid = (GridView) findViewById(R.id.gridview_image);

            // The image grid is filled and made clickable only on Honeycomb or later, so on older
            // devices it gets no adapter data or listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Loads images for the grid in the background, passing this activity in both
                // constructor arguments.
                new LoadImagesTask(this, this).execute(new Integer[]{1});

                // Single choice mode lets setItemChecked in hideCheckPanel and openEditor clear
                // the one marked cell.
                imageGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                imageGrid.setVisibility(View.VISIBLE);

                ImageItemClickListener clickListener = new ImageItemClickListener(this);
                imageGrid.setOnItemClickListener(clickListener);
            }
        }
    }

    /** Listen Items **/
    private void setupListeners() {
        ((ImageView) findViewById(R.id.top_to_addquick)).setOnClickListener(this);

        ((ImageView) findViewById(R.id.top_img_to_camera)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.top_img_to_select)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.top_img_to_home)).setOnClickListener(this);

        ((TextView) findViewById(R.id.top_txt_to_camera)).setOnClickListener(this);
        ((TextView) findViewById(R.id.top_txt_to_select)).setOnClickListener(this);
        ((TextView) findViewById(R.id.top_txt_to_home)).setOnClickListener(this);

        ((ImageView) findViewById(R.id.top_img_back)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.top_img_enter)).setOnClickListener(this);

        ((ImageView) findViewById(R.id.top_img_back))
                .setColorFilter(getResources().getColor(R.color.black77));

        ((ImageView) findViewById(R.id.top_img_enter))
                .setColorFilter(getResources().getColor(R.color.btn_save_color));


        // For Adding Icon
        ((ImageView) findViewById(R.id.addapp_icon01)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.addapp_img_start01)).setOnClickListener(this);
        ((TextView) findViewById(R.id.addapp_txt_name01)).setOnClickListener(this);
        ((TextView) findViewById(R.id.addapp_txt_note01)).setOnClickListener(this);

        ((ImageView) findViewById(R.id.addapp_icon02)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.addapp_img_start02)).setOnClickListener(this);
        ((TextView) findViewById(R.id.addapp_txt_name02)).setOnClickListener(this);
        ((TextView) findViewById(R.id.addapp_txt_note02)).setOnClickListener(this);

        ((ImageView) findViewById(R.id.addapp_icon03)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.addapp_img_start03)).setOnClickListener(this);
        ((TextView) findViewById(R.id.addapp_txt_name03)).setOnClickListener(this);
        ((TextView) findViewById(R.id.addapp_txt_note03)).setOnClickListener(this);

        // addScroll is assigned here, so setupListeners must run before setupAddAppViews, which
        // posts scrolls to it and attaches its touch listener.
        addScroll = (HorizontalScrollView) findViewById(R.id.app_add_sc);

        // The three page tabs route to selectView through onClick.
        findViewById(R.id.view01).setOnClickListener(this);
        findViewById(R.id.view02).setOnClickListener(this);
        findViewById(R.id.view03).setOnClickListener(this);
    }


    /** Activity Context */
    final Context getActivityContext() {
        // Returns the activity itself, used wherever a Context is needed for preferences,
        // animations or intents.
        return this;
    }


    /**
     * Sizes the back and enter buttons and the promotion pages from the display width and the
     * preferences saved by saveLayoutSizes, then opens the strip on a random page with its tab
     * highlighted. It depends on screenWidth, the stored preferences and addScroll, so onCreate
     * calls it after loadDisplaySize, saveLayoutSizes and setupListeners.
     */
    public void setupAddAppViews() {
        Resources resources = getResources();

        float selectedWidth = resources.getDimension(R.dimen.top_selectd_img);

        // The cast applies before the division, so the leftover width is truncated and then halved
        // with integer division: width 1081 with a 360 pixel selected image gives 721 / 2 = 360
        // for each button.
        int iconWidth = (int) (screenWidth - selectedWidth) / 2;

        ViewGroup.LayoutParams paramBack = ((ImageView) findViewById(R.id.top_img_back)).getLayoutParams();
        paramBack.width = iconWidth;
        ((ImageView) findViewById(R.id.top_img_back)).setLayoutParams(paramBack);

        ViewGroup.LayoutParams paramEnter = ((ImageView) findViewById(R.id.top_img_enter)).getLayoutParams();
        paramEnter.width = iconWidth;
        ((ImageView) findViewById(R.id.top_img_enter)).setLayoutParams(paramEnter);

        // Zero defaults remain if the preferences cannot be read, giving unpadded pages and
        // zero-width texts.
        int paddingLeft = 0, paddingTop = 0, paddingRight = 0, paddingBottom = 0, txtWidth = 0;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivityContext());
            paddingLeft = prefs.getInt(resources.getString(R.string.set_add_padding_left), 0);
            paddingTop = prefs.getInt(resources.getString(R.string.set_add_padding_top), 0);
            paddingRight = prefs.getInt(resources.getString(R.string.set_add_padding_right), 0);
            paddingBottom = prefs.getInt(resources.getString(R.string.set_add_padding_bottom), 0);

            txtWidth = prefs.getInt(resources.getString(R.string.set_add_txt_width), 0);
        } catch (Exception e) {
        }

        // Each page is exactly one screen wide, so page n starts at screenWidth * n, which the
        // scroll offset below relies on.
        RelativeLayout layout01 = (RelativeLayout) findViewById(R.id.addapp_layout01);
        layout01.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        layout01.getLayoutParams().width = (int) screenWidth;

        RelativeLayout layout02 = (RelativeLayout) findViewById(R.id.addapp_layout02);
        layout02.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        layout02.getLayoutParams().width = (int) screenWidth;

        RelativeLayout layout03 = (RelativeLayout) findViewById(R.id.addapp_layout03);
        layout03.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        layout03.getLayoutParams().width = (int) screenWidth;

        // Update Width of Status
        setTextWidth(R.id.addapp_txt_name01, txtWidth);
        setTextWidth(R.id.addapp_txt_note01, txtWidth);

        setTextWidth(R.id.addapp_txt_name02, txtWidth);
        setTextWidth(R.id.addapp_txt_note02, txtWidth);

        setTextWidth(R.id.addapp_txt_name03, txtWidth);
        setTextWidth(R.id.addapp_txt_note03, txtWidth);

        Random rand = new Random();
        // nextInt(3) yields 0, 1 or 2, one per page.
        int position = rand.nextInt(pageCount);

        // For example, page 2 on a 1080 pixel screen gives an offset of 2160.
        scrollOffset = screenWidth * position;
        pageIndex = position;
        // The scroll is posted rather than run now because the strip has not been laid out yet
        // during onCreate.
        addScroll.post(new ScrollToPositionRunnable(this, position));

        selectedViewId = getViewFromPosition(position);
        setHighlight(true, selectedViewId);

        // *** for touching
        addScroll.setOnTouchListener(new PageSwipeTouchListener(this));
    }


    /**
     * Sets one TextView's layout width in pixels; a width of 0 comes from a missing preference.
     */
    private void setTextWidth(int txtView, int txtWidth) {
        ViewGroup.LayoutParams layoutParams = ((TextView) findViewById(txtView)).getLayoutParams();
        layoutParams.width = txtWidth;
        ((TextView) findViewById(txtView)).setLayoutParams(layoutParams);
    }

    /**
     * Maps a page index to its tab id; 1 and 2 map to view02 and view03, and any other value falls
     * back to view01.
     */
    final int getViewFromPosition(int position) {
        int viewId = R.id.view01;

        switch (position) {
            case 1:
                viewId = R.id.view02;
                break;

            case 2:
                viewId = R.id.view03;
                break;
        }

        return viewId;
    }


    void selectView(int viewId) {
        // Clears the old tab before selectedViewId is overwritten. Reordering would
        // un-highlight the new tab instead.
        setHighlight(false, selectedViewId);
        setHighlight(true, viewId);

        selectedViewId = viewId;
        // Converts the tab back to its page so pageIndex and scrollOffset stay consistent with the
        // highlight.
        int position = getPositionFromView(selectedViewId);
        pageIndex = position;
        scrollOffset = screenWidth * position;

        // Posted to the strip's message queue, which runs it on the UI thread after the current
        // event finishes.
        addScroll.post(new SmoothScrollRunnable(this, position));
    }

    /**
     * Inverse of getViewFromPosition; an id other than the three tabs yields page 0.
     */
    private int getPositionFromView(int viewId) {
        int selectedPosition = 0;

        switch (viewId) {
            case R.id.view01:
                selectedPosition = 0;
                break;

            case R.id.view02:
                selectedPosition = 1;
                break;

            case R.id.view03:
                selectedPosition = 2;
                break;
        }

        return selectedPosition;
    }

    /**
     * The selected tab gets a white background and the others white55.
     */
    private void setHighlight(Boolean highlight, int viewId) {
        Resources resources = getResources();
        if (highlight) {
            findViewById(viewId).setBackgroundColor(resources.getColor(R.color.white));
        } else {
            findViewById(viewId).setBackgroundColor(resources.getColor(R.color.white55));
        }
    }

    // Getting Screen Height and Width
    @SuppressLint("NewApi")
    private void loadDisplaySize() {

        // Above Honeycomb MR2 it reads the size through Display.getSize; if that throws, and on
        // older releases, it falls back to getWidth and getHeight.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            try {
                Display display = getWindowManager().getDefaultDisplay();
                Point realSize = new Point();
                display.getSize(realSize);
                screenWidth = realSize.x;
                screenHeight = realSize.y;
            } catch (Exception e) {
                Display disp = getWindowManager().getDefaultDisplay();
                screenWidth = disp.getWidth();
                screenHeight = disp.getHeight();
            }
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
    }

    // Stores display, view and padding sizes in the preferences
    private void saveLayoutSizes() {

        Resources resources = getResources();

        // maxHeight starts at 0 so it has a value to store even when the dimension lookups fail.
        float screenWidthf, screenHeightf, maxHeight = 0;

        try {
            // Height left for content after subtracting the main menu, the sub menu and the affi
            // strip from the display height.
            maxHeight = screenHeight - (getResources().getDimension(R.dimen.main_menu_height) + getResources().getDimension(R.dimen.sub_menu_height) + getResources().getDimension(R.dimen.affi));

            screenWidthf = screenWidth;
            screenHeightf = maxHeight;
        } catch (Exception e) {
            // If a dimension lookup throws, the stored view size falls back to 500 by 600 and
            // maxHeight stays 0.
            screenWidthf = 500;

            screenHeightf = 600;
        }

        float standard = resources.getDimension(R.dimen.standard);

        // Can be negative when the display is narrower than the banner width, which then shrinks
        // the padding below standard * 10.
        int widthDifference = (int) (screenWidth - resources.getDimension(R.dimen.banner_width));

        float paddingLeft;
        if (widthDifference == 0) {
            paddingLeft = standard * 10;
        } else {
            // Half the spare width centres the content under the banner, plus ten standard units;
            // for example 1080 - 960 = 120 gives 60 + 10 * standard, which is 90 when standard is
            // 3.
            paddingLeft = (widthDifference / 2.0F) + standard * 10;
        }
        float paddingRight = paddingLeft;

        int paddingTop = (int) resources.getDimension(R.dimen.top_app_padding);
        int paddingBottom = paddingTop;

        // Text width is the display minus both paddings and two icons, with 16 standard units
        // given back; continuing the example with 150 pixel icons, 1080 - (90 + 90 - 48 + 300) =
        // 648.
        int txtWidth = (int) (screenWidth - (paddingLeft + paddingRight - standard * 16.0F + resources.getDimension(R.dimen.top_app_icon) * 2.0F));

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivityContext());
            SharedPreferences.Editor edit = prefs.edit();

            edit.putInt(resources.getString(R.string.set_disp_width), (int) screenWidth);
            edit.putInt(resources.getString(R.string.set_disp_height), (int) screenHeight);
            edit.putInt(resources.getString(R.string.set_max_height), (int) maxHeight);

            edit.putInt(resources.getString(R.string.set_view_width), (int) screenWidthf);
            edit.putInt(resources.getString(R.string.set_view_height), (int) screenHeightf);
            edit.putInt(resources.getString(R.string.set_add_padding_left), (int) paddingLeft);
            // The right padding is stored with the same 16 standard units taken off, 42 in the
            // example, matching the allowance in txtWidth.
            edit.putInt(resources.getString(R.string.set_add_padding_right), (int) (paddingRight - standard * 16.0F));
            edit.putInt(resources.getString(R.string.set_add_padding_top), paddingTop);
            edit.putInt(resources.getString(R.string.set_add_padding_bottom), paddingBottom);

            edit.putInt(resources.getString(R.string.set_add_txt_width), txtWidth);
            // commit writes synchronously, so setupAddAppViews, which runs next in onCreate, reads
            // the new values.
            edit.commit();
        } catch (Exception e) {
        }
    }


    // *** For Tracking ****
    private void trackScreen(String appendString) {
        // The cast requires the application object to be an AnalyticsSampleApp; the screen name
        // joins the app name, this class's simple name and the suffix, for example " : Intent "
        // plus a package name.
        if (analyticsEnabled) {
            // Get tracker.
            Tracker tracker = ((AnalyticsSampleApp) getApplication()).getTracker(TrackerType.APP_TRACKER);

            // Set screen name.
            String screenName = getResources().getString(R.string.app_name_to_send) + " : " + getClass().getSimpleName() + appendString;
            tracker.setScreenName(screenName);

            // The hit is sent right after the screen name is set, so it is recorded under that
            // name.
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Resolves the package and class names from string resources and asks before acting: flag 1
     * offers to launch an installed app, flag 2 offers its store page.
     */
    private void openAddApp(final int packageId, final int classNameId) {
        Resources resources = getResources();
        final String packageStr = resources.getString(packageId);

        if (isAppInstalled(packageStr)) {
            showStartDialog(1, packageStr, resources.getString(classNameId));
        } else {
            showStartDialog(2, packageStr, resources.getString(classNameId));
        }
    }


    private void setupAds() {
        FrameLayout affiLayout = (FrameLayout) findViewById(R.id.top_affili_layout);
        // Ads
        if (adsEnabled) {
            // The banner is created in code and added to the affiliate frame, then its request is
            // built and loaded at once.
            adView = new AdView(this);
            adView.setAdUnitId(adUnitId);
            adView.setAdSize(AdSize.BANNER);

            affiLayout.addView(adView);

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);
        }
    }


    /**
     * The banner is paused before super.onPause and resumed after super.onResume, and null checks
     * cover the case where setupAds created none.
     */
    @Override
    protected void onPause() {
        if (adsEnabled) {
            if (adView != null) {
                adView.pause();
            }
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adsEnabled) {
            if (adView != null) {
                adView.resume();
            }
        }
    }

    /**
     * Destroys the banner before the activity itself is torn down.
     */
    @Override
    protected void onDestroy() {
        if (adsEnabled) {
            if (adView != null) {
                adView.destroy();
            }
        }

        super.onDestroy();
    }

    /**
     * Tracks the launch, then starts the named component directly with ACTION_SEND.
     */
    void startAppIntent(String packageName, String className) {
        trackScreen(" : Intent " + packageName);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // An explicit class name targets exactly that activity instead of letting the system
        // choose.
        shareIntent.setClassName(packageName, className);
        startActivity(shareIntent);
    }

    /**
     * Reports installed when getPackageInfo succeeds; NameNotFoundException means not installed.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }


    /**
     * Opens the market details page for the package; if no app handles the market URI, the
     * exception is printed and nothing else happens.
     */
    public void openGooglePlay(String packageName) {
        trackScreen(" : GooglePlay to " + packageName);
        // Showing Google Play
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the image URI string under set_img_uri; openEditor passes no extras, and
     * onActivityResult calls this just before it, so on that path the stored string is the only
     * image reference.
     */
    void saveImageUri(String strUri) {
        try {
            Resources resources = getResources();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivityContext());
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(resources.getString(R.string.set_img_uri), strUri);
            edit.commit();
        } catch (Exception e) {
        }
    }

    /** Hides the check panel and clears the grid selection. */
    @SuppressLint("NewApi")
    void hideCheckPanel(int position) {
        // Back now finishes the activity again.
        panelState = panelClosed; // == 1

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Unchecking is limited to the same releases on which onCreate set single choice mode.
            imageGrid.setItemChecked(position, false);
            imageGrid.refreshDrawableState();
        }

        // invalidateViews redraws the grid cells after pendingViewId changes.
        pendingViewId = -100;
        imageGrid.invalidateViews();

        // Animates out only when the panel is showing, so repeated calls do not replay the
        // animation.
        if (checkLayout.getVisibility() == View.VISIBLE) {
            checkLayout.setAnimation(AnimationUtils.loadAnimation(getActivityContext(), R.anim.y_out_animation));
            checkLayout.setVisibility(View.GONE);
        }
    }

    /** Shows the check panel for the selected item. */
    void showCheckPanel(int viewId) {
        // Back now closes the panel instead of finishing the activity.
        panelState = panelOpened; // == 2
        pendingViewId = viewId;
        imageGrid.invalidateViews();

        // Animates in only when the panel is hidden, so a second selection just updates
        // pendingViewId and redraws.
        if (checkLayout.getVisibility() == View.GONE) {
            checkLayout.setAnimation(AnimationUtils.loadAnimation(getActivityContext(), R.anim.y_in_animation));
            checkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the user to choose another image; the OK listener receives requestCode, and only
     * request 100 also offers Cancel.
     */
    @SuppressLint("InlinedApi")
    final void showSelectOtherDialog(final int requestCode) {
        AlertDialog.Builder alertDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
        } else {
            alertDialog = new AlertDialog.Builder(this);
        }

        alertDialog.setMessage(getString(R.string.message_select_other));
        // ActionDialogListener gets this activity and the request code.
        alertDialog.setPositiveButton(getString(R.string.ok), new ActionDialogListener(this, requestCode));

        if (requestCode == 100) {
            alertDialog.setNegativeButton(getString(R.string.cancel), null);
        }

        alertDialog.create();
        alertDialog.show();
    }


    /**
     * Builds a yes/no dialog on the device default dialog theme where available; yes launches the
     * app for flag 1 or opens the store page for flag 2.
     */
    private void showStartDialog(int flag, final String packageName, final String className) {
        AlertDialog.Builder alertDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
        } else {
            alertDialog = new AlertDialog.Builder(this);
        }

        switch (flag) {
            case 1:
                alertDialog.setMessage(getString(R.string.start_app));
                alertDialog.setPositiveButton(getString(R.string.yes), new SaveDialogListener(this, packageName, className));
                alertDialog.setNegativeButton(getString(R.string.no), null);
                break;

            case 2:
                alertDialog.setMessage(getString(R.string.start_google));
                alertDialog.setPositiveButton(getString(R.string.yes), new ShowMessageListener(this, packageName));
                alertDialog.setNegativeButton(getString(R.string.no), null);
                break;
        }

        alertDialog.create();
        alertDialog.show();
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this activity, and its shot is read from cameraFile.
        outState.putSerializable("cameraFile", cameraFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera output path so a result arriving after recreation can still fall
        // back to it.
        cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
    }

    /**
     * Camera and gallery both use request code 100, so the pickingFromGallery flag tells them
     * apart; results with other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if (resultCode != RESULT_CANCELED) {
                    // Uses the returned data URI when there is an intent, else selectedUri.
                    Uri uri = data == null ? selectedUri : data.getData();

                    // An image from the gallery that can't be loaded asks for another one
                    if (pickingFromGallery && BitmapLoader.loadThumbnail(getActivityContext(), uri, 160.0F) == null) {
                        // Request 100 keeps Cancel in the dialog, so the user can drop the retry.
                        showSelectOtherDialog(100);
                    } else {
                        // A camera writing to EXTRA_OUTPUT can return no URI, so the file chosen
                        // in openCamera is used instead.
                        if (uri == null) uri = Uri.fromFile(cameraFile);

                        ImageView imgCaptured = (ImageView) findViewById(R.id.top_img_to_camera);
                        imgCaptured.setImageURI(uri);

                        // Saved before openEditor, which finishes this activity.
                        saveImageUri(uri.toString());

                        selectedUri = null;
                        openEditor();
                    }
                }
            } else {
                // On cancel or failure, an entry already created for selectedUri is deleted so no
                // empty image remains.
                if (selectedUri != null) {
                    getContentResolver().delete(selectedUri, null, null);
                    selectedUri = null;
                }
            }
        }
    }

    /**
     * Prepares a new output file and starts the capture; the photo comes back through
     * onActivityResult with request 100.
     */
    void openCamera() {
        pickingFromGallery = false;
        // The file name is the current time in milliseconds plus .jpg.
        String fileName = System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The file goes in the public DCIM directory, so the shot remains with the user's other
        // photos.
        File baseDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        cameraFile = new File(baseDirectory, fileName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));

        startActivityForResult(intent, 100);
    }


    /** Opens the editor with the stored image */
    private void openEditor() {
        // Clears the grid mark first, then starts AEdit and finishes this activity, so Back from
        // the editor does not return here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            imageGrid.setItemChecked(selectedPosition, false);
        }

        Intent intent = new Intent(getActivityContext(), AEdit.class);
        startActivity(intent);
        finish();
    }

    /**
     * Hands the shared image URI to AEdit under the FromGallery extra, then finishes.
     */
    private void openEditorFromGallery() {
        Intent intent = new Intent(getActivityContext(), AEdit.class);
        intent.putExtra("FromGallery", galleryUri);

        startActivity(intent);
        finish();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.top_to_addquick:
                // Requests garbage collection before leaving for the URL.
                System.gc();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.addquick_url))));
                break;

            case R.id.top_img_to_camera:
            case R.id.top_txt_to_camera:
                openCamera();
                break;

            case R.id.top_img_to_select:
            case R.id.top_txt_to_select:
                openGallery();
                break;

            case R.id.top_img_to_home:
            case R.id.top_txt_to_home:
                Uri uri = Uri.parse(getString(R.string.addquick_url));
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
                break;


            // Every view of a promotion page, whether icon, start image, name or note, triggers
            // the same app prompt.
            case R.id.addapp_icon01:
            case R.id.addapp_txt_name01:
            case R.id.addapp_img_start01:
            case R.id.addapp_txt_note01:
                openAddApp(R.string.app_p_pointblur, R.string.app_cn_pointblur);
                break;

            case R.id.addapp_icon02:
            case R.id.addapp_txt_name02:
            case R.id.addapp_img_start02:
            case R.id.addapp_txt_note02:
                openAddApp(R.string.app_p_roundphoto, R.string.app_cn_roundphoto);
                break;

            case R.id.addapp_icon03:
            case R.id.addapp_txt_name03:
            case R.id.addapp_img_start03:
            case R.id.addapp_txt_note03:
                openAddApp(R.string.app_p_photomarker, R.string.app_cn_photomarker);
                break;

            case R.id.view01:
            case R.id.view02:
            case R.id.view03:
                selectView(id);
                break;

            // Back hides the panel only; enter hides it and then opens the editor with the stored
            // image.
            case R.id.top_img_back:
                hideCheckPanel(selectedPosition);
                break;

            case R.id.top_img_enter:
                hideCheckPanel(selectedPosition);
                openEditor();
                break;

        }
    }

    /** Opens the image picker */
    final void openGallery() {
        // Set before the picker starts so onActivityResult checks that the returned image can be
        // loaded.
        pickingFromGallery = true;

        // Before KitKat the picker uses ACTION_PICK; from KitKat on the document picker with
        // CATEGORY_OPENABLE, limited to images. Both return with request 100.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 100);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, 100);
        }
    }


    /** Catch Physical keys */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: with the panel closed it finishes the activity, with it open it
        // only hides the panel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (panelState) {
                case panelClosed:
                    finish(); // close this activity
                    break;

                case panelOpened:
                    // ** Hide the check panel
                    hideCheckPanel(selectedPosition);
                    break;
            }
            return true;
        }
        // Other keys return false, marking them as not handled here.
        return false;
    }
}
