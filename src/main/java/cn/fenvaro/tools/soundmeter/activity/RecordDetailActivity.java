/*
 * Shows one saved sound-level recording: its statistics, title and remark, an audio player with a
 * waveform and seek bar, and a list of time marks that can be added, edited and deleted. onCreate
 * binds views, reads the theme preference and loads the record named by the intent's "id" extra
 * from RecordDatabase as Gson JSON. It then sets up a waveform player, a plain player or no
 * player, depending on whether a file path and waveform data exist. One MediaPlayer plays the
 * file, and a ValueAnimator that mirrors its progress drives the seek bar, the waveform scroll and
 * the mark button. Title, remark and mark edits each rewrite the whole stored record JSON.
 */
package cn.fenvaro.tools.soundmeter.activity;

import adapter.MarkAdapter;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvaro.tools.soundmeter.dialog.CommonDialog;
import cn.fenvaro.tools.soundmeter.dialog.MarkDialog;
import cn.fenvaro.tools.soundmeter.dialog.NameDialog;
import cn.fenvaro.tools.soundmeter.models.MarkItem;
import cn.fenvaro.tools.soundmeter.models.RecordEntity;
import cn.fenvaro.tools.soundmeter.models.RecordModel;
import cn.fenvaro.tools.soundmeter.views.MaxHeightRecyclerView;
import cn.fenvaro.tools.soundmeter.views.MyHorizontalScrollView;
import cn.fenvaro.tools.soundmeter.views.MyScrollView;
import cn.fenvaro.tools.soundmeter.views.PlayRecordMarkView;
import cn.fenvaro.tools.soundmeter.views.PlaySoundRecordView;

import com.fenvaro.promotion.ads.helper.AdsHelper;
import com.google.gson.Gson;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import database.RecordDatabase;

import utils.ActivityLauncher;
import utils.ClickGuard;
import utils.DecibelFormatter;
import utils.DensityUtils;
import utils.DrawableTintHelper;
import utils.FileNameUtils;
import utils.ActivityTracker;
import utils.ImageTintHelper;
import utils.PlaybackController;
import utils.TimeFormatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import statusbar.StatusBarHelper;

import androidx.core.content.res.ResourcesCompat;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import promotion.AdsUtils;

import gift.GiftFeatureChecker;

/**
 * Besides handling its own clicks and the share menu item, the activity receives audio-focus
 * callbacks from PlaybackController, which it registers with through prepare, notifyStarted and
 * release calls around each playback.
 */
public class RecordDetailActivity extends AppCompatActivity implements View.OnClickListener, MenuItem.OnMenuItemClickListener, PlaybackController.PlaybackListener {
    /**
     * Default shared preferences; only the "isLight" flag is read here.
     */
    public SharedPreferences preferences;
    /**
     * Created when the activity is constructed, so the runnables posted by the background parsing
     * threads run on that thread's looper, which is the UI thread.
     */
    private final Handler handler = new Handler();
    private boolean isLightTheme;
    private LinearLayout rootLayout;
    private Toolbar toolbar;
    private LinearLayout contentLayout;
    private TextView titleText;
    private ImageView editTitleButton;
    private TextView minLabel;
    private TextView minValue;
    private TextView avgLabel;
    private TextView avgValue;
    private TextView maxLabel;
    private TextView maxValue;
    private TextView startTimeLabel;
    private TextView startTimeValue;
    private TextView durationLabel;
    private TextView durationValue;
    private TextView decibelLabel;
    private TextView decibelValue;
    private TextView remarkLabel;
    private TextView remarkValue;
    private ImageView remarkEditButton;
    private LinearLayout playContainer;
    private TextView playStartTime;
    private TextView playDuration;
    private ImageView playButton;
    private ImageView markButton;
    private RelativeLayout playDrawView;
    private MyHorizontalScrollView horizontalScrollView;
    private PlaySoundRecordView soundRecordView;
    private PlayRecordMarkView markView;
    private SeekBar seekBar;
    private LinearLayout markListLayout;
    private TextView markListTitle;
    private MaxHeightRecyclerView markRecyclerView;
    private MarkAdapter markAdapter;
    /**
     * Database key taken from the launching intent; 0 when the extra is missing. It is also passed
     * on to ShareActivity.
     */
    private int recordId;
    /**
     * Parsed model of the stored JSON; every save mutates this object and serializes it again, so
     * fields not edited here are written back unchanged.
     */
    private RecordModel record;
    private long recordStartTime;
    private String fileName;
    private String title;
    private String filePath;
    private long duration;
    private float minDecibel;
    private float avgDecibel;
    private float maxDecibel;
    /**
     * Semicolon-separated waveform samples, each either "position,decibel" or a bare decibel.
     */
    private String waveformData;
    /**
     * Recording length in milliseconds, copied from duration on a background thread before any
     * player view is set up; it is the seek bar's maximum and the end-of-recording bound.
     */
    private int durationMs;
    /**
     * One entry per waveform sample; addMarkAtPosition treats the samples as 200 ms apart, so
     * sample i covers i * 200 ms.
     */
    private final List<MarkItem> waveformPointList = new ArrayList<>();
    private String remark;
    /**
     * Stored marks text read by loadMarks and rewritten by saveRecord.
     */
    private String markData;
    /**
     * Marks with position in 100 ms units, so position 25 means 2500 ms. New marks are kept sorted
     * by sortMarks; the loaded order is the stored order.
     */
    private final List<MarkItem> marks = new ArrayList<>();
    private MediaPlayer mediaPlayer = null;
    /**
     * 0 means stopped or no player, 1 playing, 2 paused; every play, pause, seek and scroll path
     * reads or sets it.
     */
    private int playState = 0;
    /**
     * Last whole second shown in the elapsed-time label, so the label is rewritten only when the
     * second changes.
     */
    private int lastSecond = 0;
    /**
     * Playhead in milliseconds; startPlayback seeks a new player here, and the end checks compare
     * it with durationMs.
     */
    private long currentPosition = 0;
    /**
     * Last seek bar progress in milliseconds, whether it came from the user or the animator; new
     * marks are placed from it.
     */
    private long seekPosition = 0;
    /**
     * Remembers the mark button's current enabled state so it is retinted only when the state
     * actually changes.
     */
    private boolean markButtonDisabled = false;
    /**
     * Ensures the mark list's theme colors are applied once, whether the list first appears on
     * load or after the first added mark.
     */
    private boolean markListInitialized = false;
    /**
     * Animates from the player's position to its duration in real time; its values become the seek
     * bar progress.
     */
    private ValueAnimator progressAnimator;
    private boolean resumeAfterScroll = false; // 拖動ScrollView後是否需要恢復播放

    public FrameLayout adContainer;
    private LinearLayout adView;
    private GiftSwitchView giftView;
    private MenuItem shareMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait on every API level except 26 (Build.VERSION_CODES.O), where
        // no orientation is requested.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_record_detail);
        // Views must be bound before setupActivity, which themes them and reads the record into
        // them.
        bindViews();
        setupActivity();
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.record_detail_ll_root);
        toolbar = findViewById(R.id.record_detail_toolbar);
        contentLayout = findViewById(R.id.record_detail_ll_content);
        titleText = findViewById(R.id.record_detail_tv_title);
        editTitleButton = findViewById(R.id.record_detail_iv_edit_title);
        minLabel = findViewById(R.id.record_detail_tv_min_des);
        minValue = findViewById(R.id.record_detail_tv_min);
        avgLabel = findViewById(R.id.record_detail_tv_avg_des);
        avgValue = findViewById(R.id.record_detail_tv_avg);
        maxLabel = findViewById(R.id.record_detail_tv_max_des);
        maxValue = findViewById(R.id.record_detail_tv_max);
        startTimeLabel = findViewById(R.id.record_detail_tv_start_time_des);
        startTimeValue = findViewById(R.id.record_detail_tv_start_time);
        durationLabel = findViewById(R.id.record_detail_tv_duration_des);
        durationValue = findViewById(R.id.record_detail_tv_duration);
        decibelLabel = findViewById(R.id.record_detail_tv_decibel_description_des);
        decibelValue = findViewById(R.id.record_detail_tv_decibel_description);
        remarkLabel = findViewById(R.id.record_detail_tv_remark_des);
        remarkValue = findViewById(R.id.record_detail_tv_remark);
        remarkEditButton = findViewById(R.id.record_detail_iv_remark_edit);
        playContainer = findViewById(R.id.record_detail_ll_record_play);
        playStartTime = findViewById(R.id.record_detail_tv_play_start_time);
        playDuration = findViewById(R.id.record_detail_tv_play_duration);
        playButton = findViewById(R.id.record_detail_iv_play_btn);
        markButton = findViewById(R.id.record_detail_iv_mark);
        playDrawView = findViewById(R.id.record_detail_rl_play_draw_view);
        horizontalScrollView = findViewById(R.id.record_detail_hor_scrollview);
        soundRecordView = findViewById(R.id.record_detail_play_sound_record_view);
        markView = findViewById(R.id.record_detail_play_record_mark_view);
        seekBar = findViewById(R.id.record_detail_sb_play);
        markListLayout = findViewById(R.id.record_detail_ll_mark_list);
        markListTitle = findViewById(R.id.record_detail_tv_mark_list);
        markRecyclerView = findViewById(R.id.record_detail_mark_recycle_view);

        adContainer = findViewById(R.id.fl_google_ad);
    }

    private void setupActivity() {
        // Preferences come first because the window, player and list theming all branch on
        // isLightTheme.
        loadPreferences();
        // initAds needs adContainer, which bindViews has already looked up.
        initAds();

        applyWindowTheme();
        // The record is loaded before the player theme and click listeners are attached, so the
        // data and the playback setup are in place first.
        loadRecord();

        initToolbar();
        applyPlayerTheme();

        editTitleButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        remarkEditButton.setOnClickListener(this);
        markButton.setOnClickListener(this);
    }

    private void loadPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to the light theme when the preference was never written.
        isLightTheme = preferences.getBoolean("isLight", true);
    }

    private void applyWindowTheme() {
        if (isLightTheme) {
            StatusBarHelper.setTranslucent(this, Color.TRANSPARENT, null);
            StatusBarHelper.setLightMode(this);
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.light_background_content));
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Light mode asks for dark status and navigation bar icons and lets content draw under
            // the status bar.
            int flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            window.getDecorView().setSystemUiVisibility(flags);
            window.setStatusBarColor(getResources().getColor(R.color.light_background));
            setTheme(R.style.NoTitleTranslucentTheme);
            rootLayout.setBackgroundResource(R.color.light_background);
        } else {
            StatusBarHelper.setTranslucent(this, Color.TRANSPARENT, null);
            StatusBarHelper.setDarkMode(this);
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.dark_background_content));
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Dark mode keeps light system icons and lays content out behind both the status and
            // navigation bars.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(flags);
            window.setStatusBarColor(getResources().getColor(R.color.dark_background));
            setTheme(R.style.AppTheme);
            rootLayout.setBackgroundResource(R.color.dark_background);
        }
    }

    private void applyPlayerTheme() {
        // The same back arrow drawable is tinted black for the light theme and white for the dark
        // one.
        Drawable backIcon = ResourcesCompat.getDrawable(getResources(), R.mipmap.icon_back, null);
        if (isLightTheme) {
            toolbar.setNavigationIcon(DrawableTintHelper.tint(backIcon, Color.BLACK));
        } else {
            toolbar.setNavigationIcon(DrawableTintHelper.tint(backIcon, Color.WHITE));
        }
        if (isLightTheme) {
            // Passes the light theme's panel background, text colors, icon tint and seek bar
            // drawables to the shared coloring method.
            applySeekBarColors(R.drawable.dialog_warning_method_white_bg,
                    getResources().getColor(R.color.theme_02_default_text),
                    getResources().getColor(R.color.theme_02_describe_text),
                    getResources().getColor(R.color.dark),
                    ResourcesCompat.getDrawable(getResources(), R.drawable.theme_02_seekbar_progress_play, null),
                    ResourcesCompat.getDrawable(getResources(), R.drawable.theme_02_thumb_play, null));
        } else {
            // Same call with the dark theme's resources.
            applySeekBarColors(R.drawable.record_detail_content_dark_bg,
                    getResources().getColor(R.color.theme_04_default_text),
                    getResources().getColor(R.color.theme_04_describe_text),
                    getResources().getColor(R.color.white),
                    ResourcesCompat.getDrawable(getResources(), R.drawable.theme_04_seekbar_progress_play, null),
                    ResourcesCompat.getDrawable(getResources(), R.drawable.theme_04_thumb_play, null));
        }
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The toolbar title is hidden because the record title is shown in its own TextView.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // The navigation arrow behaves like the system back action.
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    private void loadRecord() {
        recordId = getIntent().getIntExtra("id", 0);
        loadRecordFields();

        // Caps the title at the screen width minus 100 dp so it leaves room for the edit icon and
        // other controls on its row.
        titleText.setMaxWidth(DensityUtils.getScreenWidth(this) - DensityUtils.dpToPx(this, 100.0F));
        // A record without a title is shown by its formatted start time; this value is also what
        // the rename dialog starts with.
        if (TextUtils.isEmpty(title)) {
            title = TimeFormatter.formatDateTime(recordStartTime);
        }
        titleText.setText(title);

        minValue.setText(DecibelFormatter.formatDecibel(minDecibel));
        avgValue.setText(DecibelFormatter.formatDecibel(avgDecibel));
        maxValue.setText(DecibelFormatter.formatDecibel(maxDecibel));
        startTimeValue.setText(TimeFormatter.formatDateTime(recordStartTime));
        durationValue.setText(TimeFormatter.formatDuration(duration));

        // The average is truncated to an int for the noise description, so 63.8 dB is described as
        // 63.
        DecibelFormatter.showDescription(this, decibelValue, (int) avgDecibel);
        remarkValue.setText(remark);
        // An empty or null markData leaves the mark list hidden and marks empty.
        if (!TextUtils.isEmpty(markData)) {
            loadMarks();
        }

        // Playback setup runs last because it reads filePath, waveformData, duration and the marks
        // loaded above.
        initPlaybackData();
    }

    private void loadRecordFields() {
        // Looks the record up by recordId and parses its stored JSON into a RecordModel.
        RecordEntity entity = RecordDatabase.getInstance(this).queryById(recordId);
        record = new Gson().fromJson(entity.getJson(), RecordModel.class);
        recordStartTime = record.getStartTime();
        fileName = record.getFileName();
        title = record.getTitle();
        filePath = record.getFilePath();
        duration = record.getDuration();
        minDecibel = record.getMinDecibel();
        avgDecibel = record.getAvgDecibel();
        maxDecibel = record.getMaxDecibel();
        waveformData = record.getWaveformData();
        remark = record.getRemark();
        markData = record.getMarkData();
    }

    private void loadMarks() {
        // Java's split drops trailing empty strings, so "12,55,door;30,60,;" yields "12,55,door"
        // and "30,60,", and the second then splits into just "30" and "60", leaving that mark
        // without a note.
        String[] markArray = markData.split(";");
        for (String markStr : markArray) {
            String[] markInfo = markStr.split(",");
            MarkItem markPoint = new MarkItem();
            markPoint.setPosition(Integer.parseInt(markInfo[0]));
            markPoint.setDecibel(Integer.parseInt(markInfo[1]));
            // A note is kept only when a third, non-empty field exists; saveRecord stores commas
            // and semicolons inside notes as full-width characters so they never add fields here.
            if (markInfo.length == 3) {
                if (!TextUtils.isEmpty(markInfo[2])) {
                    markPoint.setNote(markInfo[2]);
                }
            }
            marks.add(markPoint);
        }
        //初始化Mark列表
        if (marks.size() > 0) {
            // The theme is applied only the first time the list is shown.
            if (!markListInitialized) {
                applyMarkListTheme();
                markListInitialized = true;
            }
            markListLayout.setVisibility(View.VISIBLE);
            initMarkList();
        }
    }

    private void applySeekBarColors(int rootBackgroundRes, int titleColor, int describeTextColor, int playIconColor, Drawable progressDrawable, Drawable thumbDrawable) {
        // Value texts take titleColor and their labels take describeTextColor, while the two edit
        // icons are tinted with playIconColor.
        contentLayout.setBackgroundResource(rootBackgroundRes);
        titleText.setTextColor(titleColor);
        minValue.setTextColor(titleColor);
        avgValue.setTextColor(titleColor);
        maxValue.setTextColor(titleColor);
        startTimeValue.setTextColor(titleColor);
        durationValue.setTextColor(titleColor);
        decibelValue.setTextColor(titleColor);
        remarkValue.setTextColor(titleColor);
        minLabel.setTextColor(describeTextColor);
        avgLabel.setTextColor(describeTextColor);
        maxLabel.setTextColor(describeTextColor);
        startTimeLabel.setTextColor(describeTextColor);
        durationLabel.setTextColor(describeTextColor);
        decibelLabel.setTextColor(describeTextColor);
        remarkLabel.setTextColor(describeTextColor);
        ImageTintHelper.setTintedImage(this, R.drawable.ic_record_rename, editTitleButton, playIconColor);
        ImageTintHelper.setTintedImage(this, R.drawable.ic_history_edit2, remarkEditButton, playIconColor);
        seekBar.setProgressDrawable(progressDrawable);
        seekBar.setThumb(thumbDrawable);
    }

    private void applyMarkListTheme() {
        if (isLightTheme) {
            markListLayout.setBackgroundResource(R.drawable.dialog_warning_method_white_bg);
            markListTitle.setTextColor(getResources().getColor(R.color.theme_02_describe_text));
        } else {
            markListLayout.setBackgroundResource(R.drawable.record_detail_content_dark_bg);
            markListTitle.setTextColor(getResources().getColor(R.color.theme_04_describe_text));
        }
    }

    private void initMarkList() {
        // Marks are shown in a vertical list backed by the same marks list object the activity
        // edits.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        markRecyclerView.setLayoutManager(layoutManager);
        // The adapter shares the marks list; a click seeks to the mark, and an edit opens the mark
        // dialog for that row.
        markAdapter = new MarkAdapter(this, isLightTheme, true, marks, new MarkAdapter.MarkAdapterListener() {
            @Override
            public void onMarkClick(MarkItem markPoint) {
                // Clicks do nothing when the player is hidden, which happens when the record has
                // no file path.
                if (playContainer.getVisibility() == View.VISIBLE) {
                    int position = markPoint.getPosition();
                    // Mark positions are in 100 ms units, so position 25 seeks to 2500 ms.
                    currentPosition = position * 100L;
                    if (currentPosition < durationMs) {
                        //判断是暂停还是停止状态
                        if (playState == 2) {
                            // When paused, startPlayback resumes by seeking to the seek bar's
                            // progress, so the progress is moved to the mark first; in the other
                            // states startPlayback builds a new player at currentPosition.
                            seekBar.setProgress((int) currentPosition);
                        }
                        startPlayback();
                    } else {
                        // A mark at or past the end stops playback and parks the seek bar and
                        // waveform at the end, with the playhead reset to 0.
                        if (playState == 1) {
                            stopPlayback();
                        }
                        updatePlayButton();
                        playState = 0;
                        lastSecond = 0;
                        currentPosition = 0;
                        seekBar.setProgress(durationMs);
                        soundRecordView.setDefaultScaleValue(durationMs / 10);
                    }
                }
            }

            @Override
            public void onMarkEdit(MarkItem markPoint, int position) {
                // The row index is used to fetch the mark from the shared list, so the adapter's
                // index and marks must stay in step.
                showMarkEditDialog(marks.get(position), position);
            }
        });
        markRecyclerView.setAdapter(markAdapter);
    }

    private void updateShareIcon() {
        // The share icon is tinted black or white to match the theme.
        Drawable shareIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_history_share, null);
        if (isLightTheme) {
            shareMenuItem.setIcon(DrawableTintHelper.tint(shareIcon, getResources().getColor(R.color.black)));
        } else {
            shareMenuItem.setIcon(DrawableTintHelper.tint(shareIcon, getResources().getColor(R.color.white)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_record_detail, menu);
        MenuItem giftItem = menu.findItem(R.id.record_detail_menu_gift);
        shareMenuItem = menu.findItem(R.id.record_detail_menu_share);
        // The gift item is shown only when the gift feature is enabled and the user is not
        // premium; its view is kept so onDestroy can release it.
        if (GiftFeatureChecker.isGiftEnabled(this) && !AdsUtils.isPremium()) {
            giftItem.setVisible(true);
            giftView = LayoutInflater.from(this).inflate(R.layout.layout_toolbar_gift_item, null).findViewById(R.id.iv_gift_cover);
            AdsUtils.bindGiftItem(this, giftItem, giftView);
        } else {
            giftItem.setVisible(false);
        }

        // shareMenuItem is assigned just above, which updateShareIcon needs.
        updateShareIcon();
        shareMenuItem.setOnMenuItemClickListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the share item opens a screen, passing the record id to ShareActivity; any item
        // click is reported as handled.
        if (item.getItemId() == R.id.record_detail_menu_share) {
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("id", recordId);
            ActivityLauncher.start(this, intent);
        }
        return true;
    }

    private void updateMarkButtonState(int position) {
        int markCount = marks.size();
        for (int i = 0; i < markCount; i++) {
            // Compares in milliseconds; a mark at position 30 (3000 ms) disables the button for
            // playheads from 2000 to 4000 ms, so 2500 gives diff 500 and disables, while 4200
            // gives diff -1200 and does not.
            int diff = marks.get(i).getPosition() * 100 - position;
            if (diff <= 1000 && diff >= -1000) {
                // 需要禁用按钮
                if (!markButtonDisabled) {
                    setMarkButtonEnabled(false);
                    markButtonDisabled = true;
                }
                // One nearby mark is enough, so the scan stops at the first match.
                return;
            }
        }
        // 需要启用按钮
        if (markButtonDisabled) {
            setMarkButtonEnabled(true);
            markButtonDisabled = false;
        }
    }

    private void setMarkButtonEnabled(boolean enabled) {
        // Disabling the view blocks clicks; the tint only changes how the icon looks.
        markButton.setEnabled(enabled);
        if (isLightTheme) {
            ImageTintHelper.setTintedImage(
                    this,
                    R.drawable.ic_sign_detail,
                    markButton,
                    enabled
                            ? getResources().getColor(R.color.black)
                            : getResources().getColor(R.color.black_translucent)
            );
        } else {
            ImageTintHelper.setTintedImage(
                    this,
                    R.drawable.ic_sign_detail,
                    markButton,
                    enabled
                            ? getResources().getColor(R.color.white)
                            : getResources().getColor(R.color.white_translucent)
            );
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses a playing recording so it can resume from the same point.
        if (playState == 1) {//正在播放
            pausePlayback();
        }
        // When the activity is finishing, the player is also stopped and released.
        if (this.isFinishing()) {
            stopPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this activity to ActivityTracker each time it returns to the foreground.
        ActivityTracker.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the toolbar gift view and the banner ad, and drops the references so the views
        // are not kept after destroy.
        if (giftView != null) {
            giftView.release();
            giftView = null;
        }

        if (adContainer != null) {
            AdsHelper.getInstance(getApplication()).releaseBanner(adContainer);
            adContainer.removeAllViews();
            adContainer = null;
        }
        if (adView != null) {
            adView.removeAllViews();
            adView = null;
        }
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickGuard reports as too quick are ignored, so a double tap does not toggle
        // playback twice or open two dialogs.
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.record_detail_iv_remark_edit) {
            showRemarkDialog();
        } else if (v.getId() == R.id.record_detail_iv_edit_title) {
            showRenameDialog();
        } else if (v.getId() == R.id.record_detail_iv_play_btn) {//播放
            //正在播放状态，点击暂停
            if (playState == 1) {
                // The play button toggles playback: a playing recording is paused, and a stopped
                // or paused one is started or resumed.
                pausePlayback();
            } else {
                startPlayback();
            }
        } else if (v.getId() == R.id.record_detail_iv_mark) {//添加标记
            addMarkAtPosition();
        }
    }

    private void showRemarkDialog() {
        // The remark dialog starts with the current remark; on confirm, the text, the field and
        // the model are all updated before the record is saved.
        NameDialog dialog = new NameDialog(this, this, isLightTheme, false, true,
                getString(R.string.remark), remark, getString(R.string.remark_empty), getString(R.string.ok), new NameDialog.NameDialogListener() {
            @Override
            public void onConfirm(String currentRemark) {
                remarkValue.setText(currentRemark);
                remark = currentRemark;
                record.setRemark(currentRemark);
                RecordEntity recordEntity = new RecordEntity();
                recordEntity.setJson(new Gson().toJson(record));
                // The whole record is rewritten from the updated model JSON.
                RecordDatabase.getInstance(getApplicationContext()).updateRecord(record.getId(), recordEntity);
                Toast.makeText(RecordDetailActivity.this, getString(R.string.save_successfully), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // RESULT_OK tells the launching screen that the record changed.
                RecordDetailActivity.this.setResult(RESULT_OK, intent);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    private void showRenameDialog() {
        NameDialog dialog = new NameDialog(this, this, isLightTheme, true, false,
                getString(R.string.rename), title, getString(R.string.name_empty), getString(R.string.ok), new NameDialog.NameDialogListener() {
            @Override
            public void onConfirm(String currentTitle) {
                // An invalid title shows an error and changes nothing, neither the screen nor the
                // stored record.
                if (FileNameUtils.isInvalidName(currentTitle)) {
                    Toast.makeText(RecordDetailActivity.this, getString(R.string.save_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                titleText.setText(currentTitle);
                title = currentTitle;
                // Records without an audio file only change their title.
                if (filePath != null) {
                    // Renaming also renames the audio file, so the stored path follows the
                    // returned path. An empty result leaves both paths unchanged.
                    String newPath = FileNameUtils.renameFile(RecordDetailActivity.this, filePath, currentTitle);
                    if (!TextUtils.isEmpty(newPath)) {
                        filePath = newPath;
                        record.setFilePath(filePath);
                    }
                }
                // The title and any new path are saved together in one record update.
                record.setTitle(currentTitle);
                RecordEntity recordEntity = new RecordEntity();
                recordEntity.setJson(new Gson().toJson(record));
                RecordDatabase.getInstance(getApplicationContext()).updateRecord(record.getId(), recordEntity);
                Toast.makeText(RecordDetailActivity.this, getString(R.string.save_successfully), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                RecordDetailActivity.this.setResult(RESULT_OK, intent);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    //获取播放history历史的数据如mark标记
    private void initPlaybackData() {
        // Without an audio file the player panel is hidden and no playback is set up.
        if (TextUtils.isEmpty(filePath)) {
            if (playContainer.getVisibility() == View.VISIBLE) {
                playContainer.setVisibility(View.GONE);
            }
        } else {
            // A file without waveform data gets the plain seek bar player without waveform or mark
            // button; otherwise the waveform is parsed first.
            if (TextUtils.isEmpty(waveformData)) {
                initPlayerWithoutWaveform();
            } else {
                loadWaveformData();
            }
        }
    }

    private void loadWaveformData() {

        // Parsing runs off the UI thread; the views are built only after parsing succeeds. A parse
        // error or OutOfMemoryError is caught and printed, and the player panel is not shown.
        new Thread() {
            @Override
            public void run() {
                try {
                    String[] waveformItems = waveformData.split(";");
                    for (String waveformItem : waveformItems) {
                        // Entries with a comma carry both position and decibel; bare entries give
                        // only a decibel and keep the MarkItem's default position.
                        if (waveformItem.contains(",")) {
                            String[] positionAndDecibel = waveformItem.split(",");
                            MarkItem markPoint = new MarkItem();
                            markPoint.setPosition(Integer.parseInt(positionAndDecibel[0]));
                            markPoint.setDecibel(Integer.parseInt(positionAndDecibel[1]));
                            waveformPointList.add(markPoint);
                        } else {
                            MarkItem markPoint = new MarkItem();
                            markPoint.setDecibel(Integer.parseInt(waveformItem));
                            waveformPointList.add(markPoint);
                        }
                    }
                    durationMs = (int) duration;
                    if (handler != null) {
                        handler.post(() -> {
                            // The waveform view receives the raw entries, not the parsed list; the
                            // list is used for placing new marks.
                            soundRecordView.setWaveformData(isLightTheme, waveformItems);
                            runOnUiThread(() -> {
                                //UI线程
                                initPlaybackViews();
                                playContainer.setVisibility(View.VISIBLE);
                                playDrawView.setVisibility(View.VISIBLE);
                            });
                        });
                    } else {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }.start();

        if (marks.size() > 0) {
            // Runs at once on the UI thread while parsing continues in the background. The
            // playhead starts at 0, so the button stays enabled only if the first stored mark is
            // past 10 (1000 ms), which matches the window in updateMarkButtonState. The flag is set
            // too, so that updateMarkButtonState enables it again once the playhead moves away.
            markButtonDisabled = marks.get(0).getPosition() <= 10;
            setMarkButtonEnabled(!markButtonDisabled);
        } else {
            setMarkButtonEnabled(true);
        }
        markButton.setVisibility(View.VISIBLE);
    }

    private void initPlaybackViews() {
        horizontalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        soundRecordView.setHorizontalScrollView(horizontalScrollView);
        soundRecordView.setTimeList(durationMs / 40);
        markView.setTimeList(durationMs / 40);

        boolean isHour = durationMs >= 3600000;
        updateTimeLabelWidth(isHour);
        playStartTime.setText(DecibelFormatter.formatSeconds(0));
        playDuration.setText(" / " + TimeFormatter.formatDuration(duration));
        applyPanelTheme();
        updatePlayButton();
        // Progress is measured in milliseconds, from 0 to durationMs.
        seekBar.setMax(durationMs);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Whole seconds for the elapsed label, so progress 65400 shows second 65; while
                // lastSecond is 0 the label is rewritten on every change.
                final int currentSecond = progress / 1000;
                if (lastSecond == 0 || Math.abs(currentSecond - lastSecond) >= 1) {
                    playStartTime.setText(DecibelFormatter.formatSeconds(currentSecond));
                    lastSecond = currentSecond;
                }
                // Only user drags seek the player and scroll the waveform; animator updates
                // already follow the player.
                if (fromUser) {//是否用户拖动
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(progress);
                    }
                    if (playDrawView.getVisibility() == View.VISIBLE) {
                        // The waveform is scrolled to progress / 10, so 65400 ms scrolls to 6540.
                        soundRecordView.setDefaultScaleValue(progress / 10);
                    }
                    currentPosition = progress;
                    if (markButton.getVisibility() == View.VISIBLE) {
                        updateMarkButtonState((int) currentPosition);
                    }
                }
                // Set for every change, so marks added later are placed at the latest progress
                // whichever source moved it.
                seekPosition = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing the animator and player while dragging keeps the animator from moving
                // the thumb under the finger.
                if (progressAnimator != null) {
                    progressAnimator.pause();
                }
                pausePlayback();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing before the end resumes or restarts playback from the dragged point;
                // releasing at the end resets to stopped, with the next play starting from 0.
                if (currentPosition < durationMs) {
                    startPlayback();
                } else {
                    playState = 0;
                    updatePlayButton();
                    lastSecond = 0;
                    currentPosition = 0;
                }
            }
        });
        //波形图滚动监听
        soundRecordView.setOnScrollListenerCallback(new PlaySoundRecordView.PlaybackScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
            }

            @Override
            public void onScrollStart() {
                // A waveform drag pauses playback and remembers to resume it when the drag ends.
                if (playState == 1) {//表示正在播放
                    resumeAfterScroll = true; // 拖动前是播放状态，需要恢复
                    pausePlayback();
                }
            }

            @Override
            public void onScrollTo(int position) {
                // Scrolling the waveform moves the seek bar, which updates the elapsed label and
                // seekPosition as a non-user change.
                currentPosition = position;
                seekBar.setProgress((int) currentPosition);
                if (markButton.getVisibility() == View.VISIBLE) {
                    updateMarkButtonState((int) currentPosition);
                }
            }

            @Override
            public void onScrollEnd() {
                // Resumes only if playback was running when the drag began; reaching the end
                // resets to stopped instead.
                if (currentPosition < durationMs) {
                    if (resumeAfterScroll) {
                        resumeAfterScroll = false;
                        startPlayback();
                    }
                } else {
                    resumeAfterScroll = false;
                    playState = 0;
                    updatePlayButton();
                    lastSecond = 0;
                    currentPosition = 0;
                }
            }
        });
        //监听ScrollView的触摸事件
        MyScrollView scrollView = findViewById(R.id.record_detail_scrollview);
        // Touch releases on the outer scroll view also resume playback that a waveform drag
        // paused.
        scrollView.setOnTouchEventCallBack(this::onScrollTouchEnd);

        if (marks.size() > 0) {// 防止最后一个标记超出波形图末尾
            MarkItem markPoint = marks.get(marks.size() - 1);
            int position = markPoint.getPosition();
            // Positions are in 100 ms units, so a 61234 ms recording allows at most 612; a last
            // mark at 615 is moved to 612 and saved.
            int realWaveformPoint = durationMs / 100;
            if (position > realWaveformPoint) {
                markPoint.setPosition(realWaveformPoint);
            }
            // The record is saved whenever marks exist, even if the last mark was not moved.
            saveRecord();
        }
        // The mark view draws the marks against the waveform's time scale.
        markView.setMarks(marks, true);
    }

    private void initPlayerWithoutWaveform() {
        if (filePath == null) {
            return;
        }
        // Only durationMs is set on this thread; the views are then built on the UI thread.
        new Thread() {
            @Override
            public void run() {
                durationMs = (int) duration;
                if (handler != null) {
                    handler.post(() -> runOnUiThread(() -> {
                        //UI线程
                        initPlayerWithoutWaveformViews();
                    }));
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        }.start();
    }

    private void initPlayerWithoutWaveformViews() {
        updateTimeLabelWidth(durationMs >= 3600000);
        playStartTime.setText(DecibelFormatter.formatSeconds(0));
        playDuration.setText(" / " + TimeFormatter.formatDuration(duration));
        applyPanelTheme();
        updatePlayButton();
        seekBar.setMax(durationMs);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same elapsed-label logic as the waveform player, without waveform scrolling or
                // mark button updates.
                int currentSecond = progress / 1000;
                if (lastSecond == 0 || Math.abs(currentSecond - lastSecond) >= 1) {
                    playStartTime.setText(DecibelFormatter.formatSeconds(currentSecond));
                    lastSecond = currentSecond;
                }
                if (fromUser) {
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(progress);
                    }
                    currentPosition = progress;
                }
                seekPosition = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (progressAnimator != null) {
                    progressAnimator.pause();
                }
                pausePlayback();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same end-of-recording handling as the waveform player's seek bar.
                if (currentPosition < durationMs) {
                    startPlayback();
                } else {
                    playState = 0;
                    updatePlayButton();
                    lastSecond = 0;
                    currentPosition = 0;
                }
            }
        });
        // This player shows the panel but hides the waveform and the mark button, so marks cannot
        // be added for records without waveform data.
        if (playContainer.getVisibility() == View.GONE) {
            playContainer.setVisibility(View.VISIBLE);
        }
        if (playDrawView.getVisibility() == View.VISIBLE) {
            playDrawView.setVisibility(View.GONE);
        }
        if (markButton.getVisibility() == View.VISIBLE) {
            markButton.setVisibility(View.GONE);
        }
    }

    //适当调整播放时间TextView控件的宽度，保证播放时的UI统一
    private void updateTimeLabelWidth(boolean isHour) {
        String sampleText;
        if (isHour) {
            sampleText = "00:00:00";
        } else {
            sampleText = "00:00";
        }
        // Measures a zero-filled sample of the longest time text, one hour or more getting the
        // hour field, so the label keeps one width while digits change.
        TextPaint paint = playStartTime.getPaint();
        Rect bounds = new Rect();
        paint.getTextBounds(sampleText, 0, sampleText.length(), bounds);
        int textWidth = (int) paint.measureText(sampleText);
        ((LinearLayout.LayoutParams) playStartTime.getLayoutParams()).width = textWidth + DensityUtils.dpToPx(this, 2.0F);
    }

    private void addMarkAtPosition() {
        // Marks can only be added when waveform samples exist, because each mark takes its decibel
        // from a sample.
        int waveformCount = waveformPointList.size();
        if (waveformCount > 0) {
            int decibel = 0;
            int position;
            // Progress 0 places the mark at position 0 with the first sample's decibel.
            if (seekPosition == 0) {//进度条滚动到最开头，标记也在最开头
                position = 0;
                decibel = waveformPointList.get(0).getDecibel();
            } else if (seekPosition >= waveformCount * 200) {//进度条滚动到最底部，标记也在最底部
                position = waveformCount * 200 / 100;
                decibel = waveformPointList.get(waveformCount - 1).getDecibel();
            } else {
                // Samples are 200 ms apart and positions are in 100 ms units, so progress 5300
                // gives sample 26 and position 52 (5200 ms).
                int index = (int) (seekPosition / 200);
                if (index >= waveformCount) {
                    position = (index - 1) * 2;
                    decibel = waveformPointList.get(index - 1).getDecibel();
                } else {//在中间
                    position = index * 2;
                    decibel = waveformPointList.get(index).getDecibel();
                }
            }
            MarkItem markPoint = new MarkItem();
            markPoint.setPosition(position);
            markPoint.setDecibel(decibel);
            // The dialog receives the mark time in whole seconds, so position 52 gives 5, plus the
            // decibel and an empty note; the mark is only added when the user saves.
            MarkDialog dialog = new MarkDialog(this, this, isLightTheme, position / 10, decibel, "", false, new MarkDialog.MarkDialogListener() {
                @Override
                public void onSave(String note) {
                    markPoint.setNote(note);
                    // The new mark is added, the list sorted by position and the record saved
                    // before the views are refreshed.
                    marks.add(markPoint);
                    sortMarks();
                    saveRecord();
                    markView.setMarks(marks, true);
                    // Refreshes the button state, which disables it now that a mark sits at the
                    // current point.
                    updateMarkButtonState((int) seekPosition);

                    // The first mark shows the list and creates the adapter if it never existed;
                    // later marks only refresh its data.
                    if (markListLayout.getVisibility() == View.GONE) {
                        if (!markListInitialized) {
                            applyMarkListTheme();
                            markListInitialized = true;
                        }
                        markListLayout.setVisibility(View.VISIBLE);
                        if (markAdapter == null) {
                            initMarkList();
                        } else {
                            markAdapter.setMarks(marks);
                        }
                    } else {
                        markAdapter.setMarks(marks);
                    }
                }

                @Override
                public void onDelete() {

                }
            });
            dialog.show();
        }
    }

    private static int compareMarkPoints(MarkItem a, MarkItem b) {
        // Orders marks by ascending position; equal positions keep their relative order because
        // Collections.sort is stable.
        if (a.getPosition() > b.getPosition()) {
            return 1;
        } else if (a.getPosition() == b.getPosition()) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Rewrites markData from the in-memory list in the same format that loadMarks reads, then
     * replaces the whole stored record JSON. For example, (12,55,"door") and (30,60,no note)
     * become "12,55,door;30,60,;". A note's ',' and ';' are stored as the full-width '，' and
     * '；', so that they do not split the mark.
     */
    private void saveRecord() {
        // Each mark becomes "position,decibel,note;" or "position,decibel,;" when it has no note.
        StringBuilder markPointText = new StringBuilder();
        for (int index = 0; index < marks.size(); index++) {
            MarkItem markPoint = marks.get(index);
            if (!TextUtils.isEmpty(markPoint.getNote())) {
                markPointText.append(markPoint.getPosition()).append(",").append(markPoint.getDecibel()).append(",").append(markPoint.getNote().replace(',', '\uff0c').replace(';', '\uff1b')).append(";");
            } else {
                markPointText.append(markPoint.getPosition()).append(",").append(markPoint.getDecibel()).append(",;");
            }
        }
        record.setMarkData(markPointText.toString());
        RecordEntity recordEntity = new RecordEntity();
        recordEntity.setJson(new Gson().toJson(record));
        RecordDatabase.getInstance(getApplicationContext()).updateRecord(record.getId(), recordEntity);
    }

    //弹出编辑mark dialog
    private void showMarkEditDialog(MarkItem markPoint, int index) {
        // The dialog is opened in edit mode with the mark's time in whole seconds, its decibel and
        // its note.
        MarkDialog dialog = new MarkDialog(this, this, isLightTheme, markPoint.getPosition() / 10, markPoint.getDecibel(), markPoint.getNote(), true, new MarkDialog.MarkDialogListener() {
            @Override
            public void onSave(String note) {
                // A mark without a note always takes the new text; one with a note is saved only
                // if the text differs, so an unchanged note causes no write.
                if (TextUtils.isEmpty(markPoint.getNote())) {
                    markPoint.setNote(note);
                    markAdapter.updateMark(marks, index);
                    saveRecord();
                } else {
                    if (!markPoint.getNote().equals(note)) {
                        markPoint.setNote(note);
                        markAdapter.updateMark(marks, index);
                        saveRecord();
                    }
                }
            }

            @Override
            public void onDelete() {
                // Deletion asks for confirmation first; the mark is removed only in onConfirm.
                CommonDialog commonDialog = new CommonDialog(RecordDetailActivity.this, isLightTheme, false, getString(R.string.delete), getString(R.string.delete_mark_msg),
                        getString(R.string.ok), new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Removes this mark object, then redraws the waveform marks and the list.
                        marks.remove(markPoint);
                        markView.setMarks(marks, true);
                        markAdapter.setMarks(marks);
                        // Removing the last mark hides the list; the adapter is kept, so a new
                        // mark only refreshes its data.
                        if (marks.size() == 0) {
                            if (markListLayout.getVisibility() == View.VISIBLE) {
                                markListLayout.setVisibility(View.GONE);
                            }

                        }
                        saveRecord();
                        // Re-evaluated because the deleted mark may have been the one disabling
                        // the button here.
                        if (markButton.getVisibility() == View.VISIBLE) {
                            updateMarkButtonState((int) seekPosition);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                commonDialog.show();
            }
        });
        dialog.show();
    }

    private void sortMarks() {
        Collections.sort(marks, RecordDetailActivity::compareMarkPoints);
    }

    private void updatePlayButton() {
        // A pause icon is shown while playing and a play icon otherwise, tinted for the theme.
        if (playState == 1) {
            if (isLightTheme) {
                ImageTintHelper.setTintedImage(this, R.drawable.ic_record_pause, playButton, getResources().getColor(R.color.theme_02_default_text));
            } else {
                ImageTintHelper.setTintedImage(this, R.drawable.ic_record_pause, playButton, getResources().getColor(R.color.white));
            }
        } else {
            if (isLightTheme) {
                ImageTintHelper.setTintedImage(this, R.drawable.ic_record_play, playButton, getResources().getColor(R.color.theme_02_default_text));
            } else {
                ImageTintHelper.setTintedImage(this, R.drawable.ic_record_play, playButton, getResources().getColor(R.color.white));
            }
        }
    }

    private void applyPanelTheme() {
        if (isLightTheme) {
            // Colors the player panel background and both time labels for the theme.
            playContainer.setBackgroundResource(R.drawable.dialog_warning_method_white_bg);
            playStartTime.setTextColor(getResources().getColor(R.color.theme_02_describe_text));
            playDuration.setTextColor(getResources().getColor(R.color.theme_02_describe_text));
        } else {
            playContainer.setBackgroundResource(R.drawable.record_detail_content_dark_bg);
            playStartTime.setTextColor(getResources().getColor(R.color.theme_04_describe_text));
            playDuration.setTextColor(getResources().getColor(R.color.theme_04_describe_text));
        }
    }

    public void pausePlayback() {
        if (mediaPlayer == null) {
            return;
        }
        // Only a playing player is paused; the animator stops with it so the seek bar holds its
        // place.
        if (playState == 1) {
            mediaPlayer.pause();
            if (progressAnimator != null) {
                progressAnimator.pause();
            }
            playState = 2;
            updatePlayButton();
        }
    }

    /**
     * Does nothing when there is no player. Otherwise it stops a playing or paused player and
     * releases it, a completed one too, so the next start builds a new one.
     */
    public void stopPlayback() {
        if (mediaPlayer == null) {
            return;
        }
        if (playState != 0) {
            mediaPlayer.stop();
        }
        if (progressAnimator != null) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
            progressAnimator = null;
        }
        mediaPlayer.release();
        mediaPlayer = null;
        playState = 0;
        PlaybackController.release(this);
    }

    /**
     * playState is 0 for stopped or no player, 1 for playing and 2 for paused. State 2 is only set
     * by pausePlayback, which requires a player, so mediaPlayer is not null in the resume branch.
     * From any other state an earlier player (such as one that completed) is released and a fresh
     * one is prepared from filePath and started at currentPosition.
     */
    public void startPlayback() {
        if (playState == 2) {
            mediaPlayer.start();
            // Resumes and then seeks to the seek bar's progress, which picks up any seek made
            // while paused, such as a mark click.
            mediaPlayer.seekTo(seekBar.getProgress());
            startProgressAnimator();
        } else {
            // Any earlier player, including one that completed, is released before a new one is
            // made.
            if (mediaPlayer != null) {
                if (playState == 1) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
                PlaybackController.release(this);
            }
            try {
                // PlaybackController is prepared before the new player is created and is released
                // again when playback stops or completes.
                PlaybackController.prepare(this);

                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
                // The seek bar is moved first, which keeps the seek inside 0 to durationMs, and
                // the player then seeks to that progress.
                seekBar.setProgress((int) currentPosition);
                mediaPlayer.seekTo(seekBar.getProgress());
                mediaPlayer.start();
                startProgressAnimator();
                mediaPlayer.setOnCompletionListener(this::onPlaybackCompleted);
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                e.printStackTrace();
                return;
            }
        }
        // Reached only after a resume or a successful new start.
        playState = 1;
        updatePlayButton();
        PlaybackController.notifyStarted(this);
    }

    private void startProgressAnimator() {
        // Any running animator is cancelled and dropped so only one drives the seek bar.
        if (progressAnimator != null) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
            progressAnimator = null;
        }
        // Animates from the current position to the end in real time, so a player at 20000 of
        // 60000 ms animates 20000 to 60000 over 40000 ms.
        progressAnimator = ValueAnimator.ofInt(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
        progressAnimator.setDuration(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition());
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(this::onProgressAnimationUpdate);
        progressAnimator.start();
    }

    private void onProgressAnimationUpdate(ValueAnimator animation) {
        int progress = (int) animation.getAnimatedValue();
        currentPosition = progress;
        // This progress change is not from the user, so the seek bar listener updates only the
        // elapsed label and seekPosition.
        seekBar.setProgress(progress);
        if (playDrawView.getVisibility() == View.VISIBLE) {
            soundRecordView.setDefaultScaleValue(progress / 10);
        }
        if (markButton.getVisibility() == View.VISIBLE) {
            updateMarkButtonState(progress);
        }
    }

    private void onPlaybackCompleted(MediaPlayer mp) {
        // Completion resets to stopped with the playhead at 0 but keeps the player, which the next
        // startPlayback releases.
        playState = 0;
        updatePlayButton();
        lastSecond = 0;
        currentPosition = 0;
        PlaybackController.release(this);
    }

    private void onScrollTouchEnd() {
        if (resumeAfterScroll) {
            // Same resume rule as the waveform's scroll end: resume before the end, reset to
            // stopped at or past it.
            if (currentPosition < durationMs) {
                resumeAfterScroll = false;
                startPlayback();
            } else {
                resumeAfterScroll = false;
                playState = 0;
                updatePlayButton();
                lastSecond = 0;
                currentPosition = 0;
            }
        }
    }

    @Override
    public void onFocusLost() {
        // A permanent loss of audio focus pauses playback.
        if (playState == 1) {//正在播放
            pausePlayback();
        }
    }

    @Override
    public void onFocusLostTransient() {
        // A transient loss also pauses; onFocusGained does not resume it, so the user restarts
        // playback.
        if (playState == 1) {//正在播放
            pausePlayback();
        }
    }

    @Override
    public void onFocusGained() {

    }

    @Override
    public void onFocusDucked() {

    }

    public void initAds() {
        // Ad-free users get no banner; otherwise a wrapper view is added and a banner is loaded
        // into adContainer, both released in onDestroy.
        if (!AdsUtils.isAdFree(this)) {
            adView = new LinearLayout(getApplicationContext());
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            adView.setLayoutParams(linearLayoutParams);
            adContainer.addView(adView);
            AdsHelper.getInstance(getApplication()).loadBanner(getApplicationContext(), adContainer);
        }
    }
}
