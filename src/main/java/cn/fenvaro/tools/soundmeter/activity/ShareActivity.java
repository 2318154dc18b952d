/*
 * Shows one saved noise recording as a themed summary card and lets the user share it either as an
 * image or as its audio file. onCreate binds the views and then, in setupUi, reads the light/dark
 * flag from default shared preferences, may load a banner and styles the window. It then loads the
 * recording chosen by the "id" intent extra, decoding its database JSON with Gson into the text
 * fields and an optional mark list; recordings that have a file path and last up to an hour also
 * get a waveform thumbnail, loaded on a worker thread. The options menu sends both share items to
 * onMenuItemClick: the audio item shares a URI for the recording file, while the data item draws
 * the content card plus an inflated footer into one bitmap, saves it as WebP in the app's external
 * pictures folder and shares that. markListShown is shared by the toggle icon, the share handler
 * and the bitmap height, and the volatile loadingActive flag links the dialog's cancel listener to
 * the loader's progress callback.
 */
package cn.fenvaro.tools.soundmeter.activity;

import adapter.MarkAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvaro.tools.soundmeter.dialog.DialogLoading;
import cn.fenvaro.tools.soundmeter.models.MarkItem;
import cn.fenvaro.tools.soundmeter.models.RecordModel;
import cn.fenvaro.tools.soundmeter.views.MaxHeightRecyclerView;
import cn.fenvaro.tools.soundmeter.views.ShareAudioThumbnailView;

import com.fenvaro.promotion.ads.helper.AdsHelper;
import com.google.gson.Gson;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import database.RecordDatabase;

import utils.ActivityTracker;
import utils.ClickGuard;
import utils.DecibelFormatter;
import utils.DrawableTintHelper;
import utils.ImageTintHelper;
import util.SoundFileLoader;
import utils.TimeFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import statusbar.StatusBarHelper;

import androidx.core.content.res.ResourcesCompat;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import promotion.AdsUtils;

import gift.GiftFeatureChecker;

public class ShareActivity extends AppCompatActivity implements MenuItem.OnMenuItemClickListener {

    /**
     * Created while the activity is constructed, so it is bound to the main looper; the loader
     * thread posts applySoundFile through it to reach the UI thread.
     */
    private Handler handler = new Handler();

    private LinearLayout rootLayout;

    /**
     * Toolbar
     */
    private Toolbar toolbar;

    /**
     * share audio
     */
    private MenuItem audioFileMenuItem;
    /**
     * share data
     */
    private MenuItem photoMenuItem;
    private LinearLayout contentLayout;
    private TextView titleText;
    private TextView minDesText;
    private TextView minText;
    private TextView avgDesText;
    private TextView avgText;
    private TextView maxDesText;
    private TextView maxText;
    private TextView startTimeDesText;
    private TextView startTimeText;
    private TextView durationDesText;
    private TextView durationText;
    private TextView decibelDesText;
    private TextView decibelText;
    private LinearLayout remarkLayout;
    private TextView remarkDesText;
    private TextView remarkText;
    private ConstraintLayout audioThumbnailLayout;
    private ImageView coordinateAxisView;
    /**
     * Read once from the "isLight" preference, defaulting to true. Every styling method branches
     * on it, so it must be set before applyWindowTheme, loadRecordingData and applyToolbarStyle
     * run.
     */
    private boolean isLightTheme;

    public SharedPreferences preferences;
    /**
     * Taken from the "id" intent extra, defaulting to 0 when the extra is absent.
     */
    private int recordingId;

    /**
     * Cleared when the loading dialog is cancelled, which aborts loading the sound file.
     */
    private volatile boolean loadingActive;

    private File audioFile;
    /**
     * Written by the loader thread and handed to the thumbnail view on the main thread through
     * handler.
     */
    private SoundFileLoader soundFile;

    private ShareAudioThumbnailView audioThumbnailView;
    private RecordModel recordingData;
    /**
     * Filled only by parseMarkList. Its size decides whether any of the mark-related branches in
     * the share and bitmap code run.
     */
    private final List<MarkItem> markList = new ArrayList<>();

    private LinearLayout markListLayout;
    private View markDivider;
    private TextView markListTitleText;
    private ImageView markListToggleIcon;
    private TextView markTimeText;
    private TextView markDbText;
    private TextView markNotesText;
    private LinearLayout markListDesLayout;
    private MaxHeightRecyclerView markRecyclerView;

    /**
     * Drives both the toggle icon and whether the mark section is left out of the shared image.
     */
    private boolean markListShown = true;

    /**
     * These footer views stay null until createShareBitmap inflates the footer, and they are
     * rebound on every share.
     */
    private ImageView googlePlayIcon;
    private TextView qrCodeDesText;
    private View recordingDivider;
    private MarkAdapter markAdapter;
    private DialogLoading loadingDialog;
    public FrameLayout adContainer;
    /**
     * Set only when the gift item is shown, and released in onDestroy.
     */
    private GiftSwitchView giftSwitchView;
    private LinearLayout adLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fixed portrait request is skipped on API 26, where the platform rejects fixed
        // orientation requests from translucent activities; every other version is locked to
        // portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_share);

        // Views must be bound first, because every setupUi step reads these fields.
        bindViews();

        setupUi();
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.share_ll_root);
        toolbar = findViewById(R.id.share_toolbar);
        contentLayout = findViewById(R.id.share_ll_content);

        titleText = findViewById(R.id.share_tv_title);
        minDesText = findViewById(R.id.share_tv_min_des);
        minText = findViewById(R.id.share_tv_min);
        avgDesText = findViewById(R.id.share_tv_avg_des);
        avgText = findViewById(R.id.share_tv_avg);
        maxDesText = findViewById(R.id.share_tv_max_des);
        maxText = findViewById(R.id.share_tv_max);
        startTimeDesText = findViewById(R.id.share_tv_start_time_des);
        startTimeText = findViewById(R.id.share_tv_start_time);
        durationDesText = findViewById(R.id.share_tv_duration_des);
        durationText = findViewById(R.id.share_tv_duration);
        decibelDesText = findViewById(R.id.share_tv_decibel_description_des);
        decibelText = findViewById(R.id.share_tv_decibel_description);
        remarkLayout = findViewById(R.id.share_ll_remark);
        remarkDesText = findViewById(R.id.share_tv_remark_des);
        remarkText = findViewById(R.id.share_tv_remark);

        audioThumbnailLayout = findViewById(R.id.share_cl_audio_thumbnail);
        coordinateAxisView = findViewById(R.id.share_iv_coordinate_axis);
        audioThumbnailView = findViewById(R.id.share_audio_thumbnail_view);

        markListLayout = findViewById(R.id.share_ll_mark_list);
        markDivider = findViewById(R.id.share_v_mark_divider);
        markListTitleText = findViewById(R.id.share_tv_mark_list);
        markListToggleIcon = findViewById(R.id.share_iv_mark_list_show);
        markTimeText = findViewById(R.id.share_tv_mark_time);
        markDbText = findViewById(R.id.share_tv_mark_db);
        markNotesText = findViewById(R.id.share_tv_mark_notes);
        markListDesLayout = findViewById(R.id.share_ll_mark_list_des);
        markRecyclerView = findViewById(R.id.share_recycle_view_mark_list);

        adContainer = findViewById(R.id.fl_google_ad);
    }

    /**
     * Order matters here: the theme flag must be loaded before anything is styled, and
     * recordingData must be loaded before onCreateOptionsMenu reads its file path.
     */
    private void setupUi() {
        rootLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        loadThemePreference();

        loadAd();

        applyWindowTheme();

        loadRecordingData();

        setupToolbar();
        applyToolbarStyle();
    }

    private void loadThemePreference() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        isLightTheme = preferences.getBoolean("isLight", true);
    }

    /**
     * Both branches make the system bars draw their own background in a theme colour. Only the
     * light branch asks for dark status and navigation bar icons through the LIGHT_* flags.
     */
    private void applyWindowTheme() {
        if (isLightTheme) {
            StatusBarHelper.setTranslucent(this, Color.TRANSPARENT, null);
            StatusBarHelper.setLightMode(this);

            final Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.light_background_content));
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(getResources().getColor(R.color.light_background));

            setTheme(R.style.NoTitleTranslucentTheme);

            rootLayout.setBackgroundResource(R.color.light_background);
        } else {
            StatusBarHelper.setTranslucent(this, Color.TRANSPARENT, null);
            StatusBarHelper.setDarkMode(this);

            final Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.dark_background_content));
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(getResources().getColor(R.color.dark_background));

            setTheme(R.style.AppTheme);

            rootLayout.setBackgroundResource(R.color.dark_background);
        }
    }

    /**
     * Looks up the row for recordingId, decodes its JSON into a RecordModel and fills the card.
     * The mark list is parsed only when mark data is non-empty, and the thumbnail is loaded only
     * when a file path exists and the duration limit below holds.
     */
    private void loadRecordingData() {
        Intent intent = getIntent();
        recordingId = intent.getIntExtra("id", 0);


        recordingData = new Gson().fromJson(RecordDatabase.getInstance(this).queryById(recordingId).getJson(), RecordModel.class);

        titleText.setText(recordingData.getTitle());

        minText.setText(DecibelFormatter.formatDecibel(recordingData.getMinDecibel()));
        avgText.setText(DecibelFormatter.formatDecibel(recordingData.getAvgDecibel()));
        maxText.setText(DecibelFormatter.formatDecibel(recordingData.getMaxDecibel()));
        startTimeText.setText(TimeFormatter.formatDateTime(recordingData.getStartTime()));
        durationText.setText(TimeFormatter.formatDuration(recordingData.getDuration()));
        // The average is truncated to an int before it picks the description, so 65.8 is described
        // as 65.
        DecibelFormatter.showDescription(this, decibelText, (int) recordingData.getAvgDecibel());
        if (!TextUtils.isEmpty(recordingData.getRemark())) {
            remarkText.setText(recordingData.getRemark());
        } else {
            // With no remark, the whole remark row is hidden rather than left showing an empty
            // value.
            remarkLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(recordingData.getMarkData())) {
            parseMarkList(recordingData.getMarkData());
        }

        // The audio thumbnail is only shown for recordings of at most one hour
        if (recordingData.getFilePath() != null) {
            // The limit is 60 * 60 * 1000 = 3,600,000, so a duration of 3,600,000 loads a
            // thumbnail and 3,600,001 does not. In the second case this code never makes the
            // thumbnail layout visible.
            if (recordingData.getDuration() <= 60 * 60 * 1000) {
                // The axis background is set before loading starts, so it is already in place when
                // the loader thread reveals the layout.
                showTableBackground();
                loadSoundFile();
            }
        }
    }


    /**
     * markListShown starts true, matching the visible state set up in parseMarkList.
     */
    private void toggleMarkList(View v) {
        markListShown = !markListShown;

        if (markListShown) {
            if (markListDesLayout.getVisibility() == View.GONE) {
                markListDesLayout.setVisibility(View.VISIBLE);
            }
            if (markRecyclerView.getVisibility() == View.GONE) {
                markRecyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (markListDesLayout.getVisibility() == View.VISIBLE) {
                markListDesLayout.setVisibility(View.GONE);
            }
            if (markRecyclerView.getVisibility() == View.VISIBLE) {
                markRecyclerView.setVisibility(View.GONE);
            }
        }

        updateMarkToggleIcon(markListShown);
    }

    /**
     * Opens a loading dialog and decodes the recording file on a new thread. The dialog's cancel
     * listener clears loadingActive, and the progress listener returns that flag to the loader.
     */
    private void loadSoundFile() {
        if (recordingData.getFilePath() == null) {
            return;
        }
        audioFile = new File(recordingData.getFilePath());
        loadingActive = true;

        loadingDialog = DialogLoading.create(new WeakReference<>(this), isLightTheme, getString(R.string.fenvaro_loading), false, false);
        loadingDialog.setOnCancelListener(this::onLoadingCancelled);

        SoundFileLoader.ProgressListener progressListener = this::shouldContinueLoading;

        // The dialog is dismissed on every exit path: a null result, an exception or a successful
        // load. Only a successful load reveals the thumbnail layout.
        new Thread() {
            @Override
            public void run() {
                try {
                    soundFile = SoundFileLoader.load(audioFile.getAbsolutePath(), progressListener);
                    if (soundFile == null) {
                        loadingDialog.dismiss();
                        return;
                    }
                } catch (Exception e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    return;
                }
                loadingDialog.dismiss();

                // The layout is made visible before the cancel flag is checked, so a cancelled
                // load still reveals it just before the activity finishes.
                runOnUiThread(this::showAudioThumbnail);

                // The flag is read again after loading because the dialog may have been cancelled
                // while the file was decoding. A cancelled load ends the activity with
                // RESULT_CANCELED instead of drawing the waveform.
                if (loadingActive) {
                    handler.post(this::applySoundFile);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }

            private void showAudioThumbnail() {
                audioThumbnailLayout.setVisibility(View.VISIBLE);
            }

            private void applySoundFile() {
                audioThumbnailView.setSoundFile(soundFile);
            }
        }.start();
    }

    /**
     * Parses the marks, stored as "time,db[,notes]" entries separated by ';', and shows them in the list.
     *
     * @param markListData the stored marks
     */
    private void parseMarkList(String markListData) {
        String[] singleData = markListData.split(";");
        for (String singleMarkData : singleData) {
            String[] parsingData = singleMarkData.split(",");
            MarkItem markItem = new MarkItem();
            markItem.setPosition(Integer.parseInt(parsingData[0]));
            markItem.setDecibel(Integer.parseInt(parsingData[1]));
            if (parsingData.length == 3) {
                if (!TextUtils.isEmpty(parsingData[2])) {
                    markItem.setNote(parsingData[2]);
                }
            }
            markList.add(markItem);
        }

        // A string made only of separators, such as ";", splits into no entries, so this check can
        // be false even though the mark data was non-empty.
        if (markList.size() > 0) {
            applyMarkListColors();

            markListLayout.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            markRecyclerView.setLayoutManager(linearLayoutManager);
            markAdapter = new MarkAdapter(this, isLightTheme, false, markList, null);
            markRecyclerView.setAdapter(markAdapter);

            // The toggle is wired only when marks exist; otherwise the mark section keeps its
            // layout-defined visibility.
            markListToggleIcon.setOnClickListener(this::toggleMarkList);
        }
    }

    private void showTableBackground() {
        if (isLightTheme) {
            coordinateAxisView.setImageResource(R.drawable.theme02_bg_table_share);
        } else {
            coordinateAxisView.setImageResource(R.drawable.theme03_bg_table_share);
        }
    }

    /**
     * Value texts get titleColor and their "Des" label texts get describeColor. It is called only
     * from applyToolbarStyle.
     */
    private void applyContentColors(int backgroundRes, int titleColor, int describeColor) {
        contentLayout.setBackgroundResource(backgroundRes);

        titleText.setTextColor(titleColor);
        minText.setTextColor(titleColor);
        avgText.setTextColor(titleColor);
        maxText.setTextColor(titleColor);
        startTimeText.setTextColor(titleColor);
        durationText.setTextColor(titleColor);
        decibelText.setTextColor(titleColor);
        remarkText.setTextColor(titleColor);

        minDesText.setTextColor(describeColor);
        avgDesText.setTextColor(describeColor);
        maxDesText.setTextColor(describeColor);
        startTimeDesText.setTextColor(describeColor);
        durationDesText.setTextColor(describeColor);
        decibelDesText.setTextColor(describeColor);
        remarkDesText.setTextColor(describeColor);
    }

    /**
     * Needs the footer views bound first, so it is called only from createShareBitmap, right after
     * the footer is inflated.
     */
    private void applyRecordingDataStyle(int textColor, int iconRes, int dividerRes) {
        qrCodeDesText.setTextColor(textColor);
        googlePlayIcon.setImageResource(iconRes);
        recordingDivider.setBackgroundResource(dividerRes);
    }

    /**
     * Also sets the toggle icon to its shown state, matching markListShown starting as true.
     */
    private void applyMarkListColors() {
        if (isLightTheme) {
            markDivider.setBackgroundColor(getResources().getColor(R.color.item_history_dividing_line_white));
            markListTitleText.setTextColor(getResources().getColor(R.color.theme_02_describe_text));
            markTimeText.setTextColor(getResources().getColor(R.color.theme_02_describe_text));
            markDbText.setTextColor(getResources().getColor(R.color.theme_02_describe_text));
            markNotesText.setTextColor(getResources().getColor(R.color.theme_02_describe_text));
        } else {
            markDivider.setBackgroundColor(getResources().getColor(R.color.item_history_dividing_line_dark));
            markListTitleText.setTextColor(getResources().getColor(R.color.theme_04_describe_text));
            markTimeText.setTextColor(getResources().getColor(R.color.theme_04_describe_text));
            markDbText.setTextColor(getResources().getColor(R.color.theme_04_describe_text));
            markNotesText.setTextColor(getResources().getColor(R.color.theme_04_describe_text));
        }

        updateMarkToggleIcon(true);
    }

    /**
     * Called from onCreateOptionsMenu once both items have been looked up. The white source icons
     * are tinted dark for the light theme and white for the dark one. The audio icon is styled
     * only when a file path exists, which is the same case in which its item stays visible.
     */
    private void applyMenuIcons() {
        if (recordingData.getFilePath() != null) {
            Drawable audioFileIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_share_audio_white, null);
            if (isLightTheme) {
                audioFileMenuItem.setIcon(DrawableTintHelper.tint(audioFileIcon, getResources().getColor(R.color.dark)));
            } else {
                audioFileMenuItem.setIcon(DrawableTintHelper.tint(audioFileIcon, getResources().getColor(R.color.white)));
            }
        }

        Drawable photoMenuIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_share_photo_white, null);
        if (isLightTheme) {
            photoMenuItem.setIcon(DrawableTintHelper.tint(photoMenuIcon, getResources().getColor(R.color.dark)));
        } else {
            photoMenuItem.setIcon(DrawableTintHelper.tint(photoMenuIcon, getResources().getColor(R.color.white)));
        }
    }

    /**
     * Besides tinting the back arrow and the title, it also picks the content card's background
     * and text colours for the current theme.
     */
    private void applyToolbarStyle() {
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.icon_back, null);
        if (isLightTheme) {
            toolbar.setNavigationIcon(DrawableTintHelper.tint(drawable, Color.BLACK));
            toolbar.setTitleTextColor(Color.BLACK);
        } else {
            toolbar.setNavigationIcon(DrawableTintHelper.tint(drawable, Color.WHITE));
            toolbar.setTitleTextColor(Color.WHITE);
        }

        if (isLightTheme) {
            applyContentColors(
                    R.drawable.dialog_warning_method_white_bg,
                    getResources().getColor(R.color.theme_02_default_text),
                    getResources().getColor(R.color.theme_02_describe_text));

        } else {
            applyContentColors(
                    R.drawable.record_detail_content_dark_bg,
                    getResources().getColor(R.color.theme_04_default_text),
                    getResources().getColor(R.color.theme_04_describe_text));
        }
    }

    /**
     * Making the toolbar the support action bar is what lets onCreateOptionsMenu inflate the share
     * menu into it.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::navigateBack);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        MenuItem giftItem = menu.findItem(R.id.share_menu_gift);
        audioFileMenuItem = menu.findItem(R.id.share_menu_audio_file);
        photoMenuItem = menu.findItem(R.id.share_menu_data);
        if (recordingData.getFilePath() == null) {
            audioFileMenuItem.setVisible(false);
        }
        showGiftItem(giftItem);
        applyMenuIcons();

        audioFileMenuItem.setOnMenuItemClickListener(this);
        photoMenuItem.setOnMenuItemClickListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (giftSwitchView != null) {
            giftSwitchView.release();
            giftSwitchView = null;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (ClickGuard.isFastClick())
            return true;
        if (item.getItemId() == R.id.share_menu_audio_file) {
            Uri audioUri = getFileUri(new File(recordingData.getFilePath()));
            shareAudioFile(audioUri);
        } else if (item.getItemId() == R.id.share_menu_data) {
            // A hidden mark list is left out of the shared image
            if (markList.size() > 0 && !markListShown) {
                // Setting the section to GONE stops the parent from drawing it into the bitmap at
                // once, without waiting for a new layout pass. createShareBitmap also trims its
                // height from the image.
                markListLayout.setVisibility(View.GONE);
            }

            shareImage();

            // shareImage has finished drawing by this point, so the section is restored straight
            // away. The list inside it stays hidden as markListShown says.
            if (markList.size() > 0 && !markListShown) {
                if (markListLayout.getVisibility() == View.GONE) {
                    markListLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        return true;
    }

    /**
     * Builds the image, saves it at quality 80 and offers it through a chooser. If mergeBitmaps
     * returns null, compress throws inside saveBitmap's try block, saveBitmap returns null and the
     * failure toast shows. When no app can handle the inner intent, nothing happens.
     */
    private void shareImage() {
        Bitmap shareBitmap = createShareBitmap();

        String imagePath = saveBitmap(shareBitmap, false);
        if (imagePath == null) {
            Toast.makeText(this, getString(R.string.sharing_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            Toast.makeText(this, getString(R.string.sharing_failed), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri = getFileUri(imageFile);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        Intent chooser = Intent.createChooser(intent, getString(R.string.share));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(chooser);
        }
    }

    /**
     * Skipped entirely for ad-free users. adContainer must already be bound, which is why this
     * runs after bindViews. The banner is loaded into adContainer itself; adLayout is only added
     * to it as a child.
     */
    public void loadAd() {
        if (!AdsUtils.isAdFree(this)) {
            adLayout = new LinearLayout(getApplicationContext());
            adLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            adContainer.addView(adLayout);
            AdsHelper.getInstance(getApplication()).loadBanner(getApplicationContext(), adContainer);
        }
    }

    /**
     * Draws the visible card as the top image and a freshly inflated footer as the bottom image,
     * then stacks them over a theme-coloured background.
     */
    private Bitmap createShareBitmap() {
        // Footer view drawn below the content in the shared image
        View bottom = View.inflate(this, R.layout.recording_data_layout, null);
        qrCodeDesText = bottom.findViewById(R.id.recording_data_tv_qr_code_des);
        googlePlayIcon = bottom.findViewById(R.id.recording_data_iv_google_play);
        recordingDivider = bottom.findViewById(R.id.recording_data_v_divider);
        Paint paint = new Paint();
        if (isLightTheme) {
            applyRecordingDataStyle(
                    getResources().getColor(R.color.theme_02_describe_text),
                    R.drawable.ic_google_play,
                    R.color.light_divider);
            paint.setColor(getResources().getColor(R.color.white));
        } else {
            applyRecordingDataStyle(
                    getResources().getColor(R.color.theme_04_describe_text),
                    R.drawable.ic_google_play_white,
                    R.color.dark_divider);
            paint.setColor(getResources().getColor(R.color.record_detail_content_dark_bg));
        }

        int bitmapWidth = contentLayout.getWidth();
        // The footer has never been measured, so getMeasuredHeight() returns 0. As a MeasureSpec,
        // 0 means UNSPECIFIED, which lets the footer take its natural height at exactly the card's
        // width.
        bottom.measure(View.MeasureSpec.makeMeasureSpec(bitmapWidth, View.MeasureSpec.EXACTLY), bottom.getMeasuredHeight());
        bottom.layout(0, 0, bottom.getMeasuredWidth(), bottom.getMeasuredHeight());
        Bitmap bottomBMP = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
        bottom.draw(new Canvas(bottomBMP));

        // When marks exist but are hidden, their section's height is cut from the bottom of the
        // drawn card. For example, a 1800 px card with a 400 px section gives a 1400 px top image.
        int topHeight;
        if (markList.size() > 0) {
            if (markListShown) {
                topHeight = contentLayout.getHeight();
            } else {
                topHeight = contentLayout.getHeight() - markListLayout.getHeight();
            }
        } else {
            topHeight = contentLayout.getHeight();
        }

        Bitmap topBMP = Bitmap.createBitmap(bitmapWidth, topHeight,
                Bitmap.Config.ARGB_8888);
        Canvas topCanvas = new Canvas(topBMP);
        contentLayout.draw(topCanvas);

        // Both images share bitmapWidth, so with adjust set usually neither is scaled.
        return mergeBitmaps(topBMP, bottomBMP, true, paint);
    }

    /**
     * From API 24 a content URI from FileProvider is returned, whose authority is the package name
     * plus ".fileprovider". Older versions get a plain file URI.
     */
    public Uri getFileUri(File imageFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
        } else {
            return Uri.fromFile(imageFile);
        }
    }

    /**
     * Acts only on directories: it deletes the files inside, recurses into subdirectories and then
     * removes the directory itself. A plain file passed in directly is left alone, and the results
     * of delete are ignored.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            for (File item : file.listFiles()) {
                if (item.isFile()) {
                    item.delete();
                } else if (item.isDirectory()) {
                    deleteRecursively(item);
                }
            }
            file.delete();
        }
    }

    public static void deleteFileByPath(String folder) {
        File file = new File(folder);
        deleteRecursively(file);
    }

    /**
     * Stacks topBitmap above bottomBitmap on one canvas. With adjust the wider width wins and the
     * narrower image is scaled up, keeping its aspect ratio; without it the narrower width wins.
     * Returns null if either input is null or recycled.
     */
    public Bitmap mergeBitmaps(Bitmap topBitmap, Bitmap bottomBitmap, boolean adjust, Paint paint) {
        if (topBitmap == null || topBitmap.isRecycled() || bottomBitmap == null || bottomBitmap.isRecycled()) {
            return null;
        }
        int w;
        if (adjust) {
            w  = Math.max(topBitmap.getWidth(), bottomBitmap.getWidth());
        } else {
            w  = Math.min(topBitmap.getWidth(), bottomBitmap.getWidth());
        }
        if (topBitmap.getWidth() != w) {
            float f = 1f * topBitmap.getHeight() / topBitmap.getWidth();
            topBitmap = Bitmap.createScaledBitmap(topBitmap, w, (int) (f * w), false);
        } else if (bottomBitmap.getWidth() != w) {
            float f = 1f * bottomBitmap.getHeight() / bottomBitmap.getWidth();
            bottomBitmap = Bitmap.createScaledBitmap(bottomBitmap, w, (int) (f * w), false);
        }

        int height = topBitmap.getHeight() + bottomBitmap.getHeight();

        Bitmap result = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Rect rect = new Rect(0, 0, w, height);
        // Filling the whole canvas first means transparent pixels in either image show the paint's
        // theme colour instead of staying transparent in the saved file.
        canvas.drawRect(rect, paint);

        Rect srcRect = new Rect(0, 0, topBitmap.getWidth(), topBitmap.getHeight());
        Rect srcBottomRect = new Rect(0, 0, bottomBitmap.getWidth(), bottomBitmap.getHeight());
        Rect destBottomRect = new Rect(0, topBitmap.getHeight(), w, height);

        // The top image is copied 1:1 at the origin; the bottom one is stretched into the band
        // from the top image's height down to the end.
        canvas.drawBitmap(topBitmap, srcRect, srcRect, null);
        canvas.drawBitmap(bottomBitmap, srcBottomRect, destBottomRect, null);
        return result;
    }

    /**
     * Returns the saved path, or null when the external pictures directory is unavailable or any
     * step throws. isHighQuality picks WebP quality 100 instead of 80.
     */
    public String saveBitmap(Bitmap bitmap, boolean isHighQuality) {
        try {
            File dirFile;
            String path;

            if (getExternalFilesDir(Environment.DIRECTORY_PICTURES) == null)
                return null;

            path = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "SoundMeter" + File.separator;
            dirFile = new File(path);
            // The folder is wiped and recreated on every save, so it holds only the most recent
            // shared image plus .nomedia.
            if (dirFile.exists()) {
                deleteFileByPath(dirFile.getAbsolutePath());

                dirFile = new File(path);
                dirFile.mkdir();
            } else {
                dirFile.mkdir();
            }

            // The .nomedia marker tells media scanners to skip this folder. path already ends in a
            // separator, and java.io.File collapses the doubled slash.
            final File noMediaFile = new File(path + "/.nomedia");
            if (!noMediaFile.exists()) {
                try {
                    noMediaFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Files are named by the current time in yyyyMMdd_HHmmss form, so two saves within the
            // same second share a name.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String dateName = format.format(new Date());
            dateName += ".webp";

            String fileStr = dirFile.getAbsolutePath() + File.separator + dateName;
            File file = new File(fileStr);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            if (isHighQuality) {
                bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fileOutputStream);
            } else {
                bitmap.compress(Bitmap.CompressFormat.WEBP, 80, fileOutputStream);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            return fileStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Does nothing for a null URI. The read grant lets the receiving app open the FileProvider
     * content URI.
     */
    public void shareAudioFile(Uri audioUri) {
        if (audioUri != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, audioUri);
            intent.setType("audio/*");
            // setFlags replaces any existing flags, so it must come before addFlags, or the
            // read-permission grant would be wiped.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        }
    }

    /**
     * Shows the "visible" icon when the list is shown and the "invisible" one otherwise, tinted
     * black for the light theme and white for the dark one.
     */
    private void updateMarkToggleIcon(boolean shown) {
        if (isLightTheme) {
            ImageTintHelper.setTintedImage(
                    this,
                    shown ? R.drawable.ic_share_ic_visible : R.drawable.ic_share_ic_invisible,
                    markListToggleIcon,
                    getResources().getColor(R.color.black));
        } else {
            ImageTintHelper.setTintedImage(
                    this,
                    shown ? R.drawable.ic_share_ic_visible : R.drawable.ic_share_ic_invisible,
                    markListToggleIcon,
                    getResources().getColor(R.color.white));
        }
    }

    /**
     * The gift item appears only when the gift feature is enabled and the user is not premium. Its
     * view is kept so that onDestroy can release it.
     */
    private void showGiftItem(MenuItem giftItem) {
        if (GiftFeatureChecker.isGiftEnabled(this) && !AdsUtils.isPremium()) {
            giftItem.setVisible(true);
            View toolbarIconView = LayoutInflater.from(this).inflate(
                    R.layout.layout_toolbar_gift_item,
                    null
            );
            giftSwitchView = toolbarIconView.findViewById(
                    R.id.iv_gift_cover
            );
            AdsUtils.bindGiftItem(this, giftItem, giftSwitchView);
        } else {
            giftItem.setVisible(false);
        }
    }

    /**
     * The toolbar's back arrow behaves like the system back action.
     */
    private void navigateBack(View view) {
        onBackPressed();
    }

    /**
     * Runs on the UI thread; loadingActive is volatile so the loader thread sees the change.
     */
    private void onLoadingCancelled(DialogInterface dialog) {
        loadingActive = false;
    }

    /**
     * Ignores the progress fraction and simply lets loading continue until the dialog has been
     * cancelled.
     */
    private boolean shouldContinueLoading(double fractionComplete) {
        return loadingActive;
    }

    @Override
    protected void onResume() {
        super.onResume();

        ActivityTracker.onResume(this);
    }

}
