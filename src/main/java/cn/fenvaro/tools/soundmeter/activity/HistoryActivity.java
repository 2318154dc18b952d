/*
 * Shows the stored sound-meter records as a list sorted newest first: each database row holds JSON
 * that Gson turns into a RecordModel. onCreate binds the views, then initComponents registers the
 * receiver, applies the theme, sets up ads and the toolbar, loads the records, shows the empty
 * view if needed and creates the adapter. historyList is shared by loading, the adapter, the
 * broadcast receiver and result handling, and every refresh clears it and reloads it from the
 * database. The delete and detail screens are opened around an interstitial ad call, and their
 * RESULT_OK results, or a broadcast with status 4, reload the list and then either refresh the
 * adapter or show the empty view.
 */
package cn.fenvaro.tools.soundmeter.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import adapter.HistoryAdapter;

import callback.AdCallback;

import cn.fenvaro.tools.soundmeter.models.RecordEntity;
import cn.fenvaro.tools.soundmeter.models.RecordModel;

import com.fenvaro.promotion.ads.helper.AdsHelper;
import com.google.gson.Gson;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import database.RecordDatabase;

import gift.GiftFeatureChecker;

import utils.ActivityTracker;
import utils.DrawableTintHelper;
import helper.JumpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import statusbar.StatusBarHelper;

import androidx.core.content.res.ResourcesCompat;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import promotion.AdsUtils;

import pro.ProVersionChecker;

/**
 * The adapter calls back into onDeleteItem and openRecordDetail through the OnItemActionListener
 * interface.
 */
public class HistoryActivity extends BaseActivity implements HistoryAdapter.OnItemActionListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LinearLayout noHistoryLayout;
    private ImageView noHistoryImage;
    private HistoryAdapter adapter;

    /**
     * The same list instance is handed to the adapter and later to setData, and reloads clear and
     * refill it in place, so its contents change under the adapter.
     */
    private List<RecordModel> historyList = new ArrayList<>();
    /**
     * Read from preferences with a default of true, so a light theme applies until the setting is
     * stored; it picks the colors for the theme, the empty view, the adapter rows and the menu
     * icon.
     */
    private boolean isLight;
    /**
     * Stays null until onCreateOptionsMenu runs, which comes after the first updateEmptyState
     * call, so every use checks it for null.
     */
    private MenuItem deleteMenuItem;
    /**
     * Created only in setupAdapter when records exist; onDeleteItem reads it, and that method is
     * reached through the adapter's rows.
     */
    private LinearLayoutManager layoutManager;
    private UiChangeReceiver receiver;
    private GiftSwitchView giftSwitchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        initViews();
        initComponents();
    }

    private void initViews() {
        toolbar = findViewById(R.id.history_toolbar);
        recyclerView = findViewById(R.id.history_recycler_view);
        noHistoryLayout = findViewById(R.id.history_ll_no_history);
        noHistoryImage = findViewById(R.id.history_iv_no_history);
        adLayout = findViewById(R.id.fl_google_ad);
    }

    /**
     * The order matters: applyTheme needs the views from initViews, and loadHistory must fill
     * historyList before updateEmptyState and setupAdapter read its size.
     */
    private void initComponents() {
        registerUpdateReceiver();
        applyTheme();
        initAds();
        setupToolbar();
        loadHistory();
        updateEmptyState();
        setupAdapter();
    }

    private void registerUpdateReceiver() {
        receiver = new UiChangeReceiver();
        IntentFilter filter = new IntentFilter();
        // The receiver only gets broadcasts sent with this exact action string; onReceive then
        // filters them by their extras.
        filter.addAction("fenvaro.app.tools.soundmeter.noisedetector.broadcast");
        registerReceiver(receiver, filter);
    }

    private void applyTheme() {
        isLight = preferences.getBoolean("isLight", true);
        if (isLight) {
            StatusBarHelper.setTranslucent(this, Color.TRANSPARENT, null);
            StatusBarHelper.setLightMode(this);
            getWindow().setStatusBarColor(getResources().getColor(R.color.light_background));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.light_background_content));
            // The light-status and light-navigation flags make the system bar icons dark so they
            // show against the light bar colors set above.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            toolbar.setTitleTextColor(Color.BLACK);
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.icon_back, null);
            drawable = DrawableTintHelper.tint(drawable, Color.BLACK);
            toolbar.setNavigationIcon(drawable);
            toolbar.setBackgroundColor(getResources().getColor(R.color.light_background));
            recyclerView.setBackgroundResource(R.color.light_background_content);
        } else {
            StatusBarHelper.setTranslucent(this, Color.TRANSPARENT, null);
            StatusBarHelper.setDarkMode(this);
            getWindow().setStatusBarColor(getResources().getColor(R.color.dark_background));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.dark_background_content));
            // The dark branch drops the light-bar flags, so the bar icons stay light on the dark
            // bar colors.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setBackgroundColor(getResources().getColor(R.color.dark_background));
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.icon_back, null);
            drawable = DrawableTintHelper.tint(drawable, Color.WHITE);
            toolbar.setNavigationIcon(drawable);
            recyclerView.setBackgroundResource(R.color.dark_background_content);
            setTheme(R.style.AppThemeDark);
        }
    }

    private void setupToolbar() {
        toolbar.setTitle(getString(R.string.history));
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar that was just installed, so it is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(this::onNavigateBack);
    }

    /**
     * Only handles the empty case: it hides the list and the delete menu item and shows the empty
     * view themed by isLight; the non-empty case is handled by setupAdapter and the receiver.
     */
    private void updateEmptyState() {
        if (historyList.size() == 0) {
            if (recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.setVisibility(View.GONE);
            }
            if (noHistoryLayout.getVisibility() == View.GONE) {
                noHistoryLayout.setVisibility(View.VISIBLE);
            }
            if (deleteMenuItem != null) {
                deleteMenuItem.setVisible(false);
            }
            if (isLight) {
                noHistoryLayout.setBackgroundResource(R.color.light_background_content);
                noHistoryImage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_no_history));
            } else {
                noHistoryLayout.setBackgroundResource(R.color.dark_background_content);
                noHistoryImage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_no_history_dark));
            }
        }
    }

    @SuppressLint("WrongConstant")
    private void setupAdapter() {
        // The adapter is built only once; later reloads go through setData. If there are no
        // records at startup, the adapter stays null until a broadcast reloads some.
        if (historyList.size() != 0) {
            if (noHistoryLayout.getVisibility() == View.VISIBLE) {
                noHistoryLayout.setVisibility(View.GONE);
            }
            if (recyclerView.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (adapter == null) {
                if (isLight) {
                    recyclerView.setBackgroundResource(R.color.light_background_content);
                } else {
                    recyclerView.setBackgroundResource(R.color.dark_background_content);
                }
                layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                adapter = new HistoryAdapter(getApplicationContext(), historyList, isLight);
                recyclerView.setAdapter(adapter);
                adapter.setListener(this);
            }
        }
    }

    // Returns the first visible position and the start offset of the first fully visible child.
    private int[] getVisibleItemRange(LinearLayoutManager linearLayoutManager) {
        // range[1] stays 0 when no child qualifies.
        int[] range = new int[2];
        // Returns the first at least partly visible position, which can be a row scrolled half off
        // the top.
        int startPos = linearLayoutManager.findFirstVisibleItemPosition();
        range[0] = startPos;

        OrientationHelper orientationHelper = OrientationHelper.createOrientationHelper(linearLayoutManager, OrientationHelper.VERTICAL);
        int childCount = recyclerView.getChildCount();
        int parentStart = orientationHelper.getStartAfterPadding();
        int parentEnd = orientationHelper.getEndAfterPadding();
        // With no rows attached the count is 0, so i starts at 0 and the loop never runs.
        int increment = childCount > 0 ? 1 : -1;
        for (int i = 0; i != childCount; i += increment) {
            View childAt = recyclerView.getChildAt(i);
            int childStart = orientationHelper.getDecoratedStart(childAt);
            int childEnd = orientationHelper.getDecoratedEnd(childAt);
            // The last two checks need the child to lie wholly inside the padded area. Example:
            // with parentStart 0 and parentEnd 1000, a child at -40..160 fails, and the next child
            // at 160..360 passes, so range[1] becomes 160.
            if (childStart < parentEnd && childEnd > parentStart && childStart >= parentStart && childEnd <= parentEnd) {
                range[1] = childStart;
                break;
            }
        }
        return range;
    }

    /**
     * Appends to historyList without clearing it, so every caller that reloads clears the list
     * first.
     */
    private void loadHistory() {
        Gson gson = new Gson();
        for (RecordEntity entity : RecordDatabase.getInstance(this).getAllRecords()) {
            RecordModel model = gson.fromJson(entity.getJson(), RecordModel.class);
            // Keep the stored JSON's id in sync with the database row id
            if (model.getId() != entity.getId()) {
                model.setId(entity.getId());
                // The new entity carries only the JSON; the row to update is chosen by the id
                // argument.
                RecordEntity updatedEntity = new RecordEntity();
                updatedEntity.setJson(new Gson().toJson(model));
                RecordDatabase.getInstance(getApplicationContext()).updateRecord(entity.getId(), updatedEntity);
            }
            historyList.add(model);
        }
        // Sorts by startTime in descending order; start times 100, 300, 200 end up as 300, 200,
        // 100.
        Collections.sort(historyList, (o1, o2) -> Long.compare(o2.getStartTime(), o1.getStartTime()));
    }

    @Override
    public void onDeleteItem(final int position) {
        // The scroll state is captured before the ad call, so it reflects the screen at the time
        // of the tap.
        int[] range = getVisibleItemRange(layoutManager);
        // showInterstitialAd returning false means no ad was shown, so the fallback opens the
        // screen directly; when an ad shows, the delete screen starts as soon as the ad appears,
        // not when it closes.
        if (!AdsHelper.getInstance(getApplication()).showInterstitialAd(HistoryActivity.this, "", true, new AdCallback() {
            @Override
            public void onAdShown() {
                JumpHelper.startForResultAt(HistoryActivity.this, HistoryDeleteActivity.class, position, range);
            }

            @Override
            public void onAdClosed() {

            }
        })) {
            JumpHelper.startForResultAt(HistoryActivity.this, HistoryDeleteActivity.class, position, range);
        }
    }

    @Override
    public void openRecordDetail(int position) {
        Intent intent = new Intent(this, RecordDetailActivity.class);
        // The list index is position minus one, so adapter position 1 reads historyList index 0.
        intent.putExtra("id", historyList.get(position - 1).getId());
        if (!AdsHelper.getInstance(getApplication()).showInterstitialAd(HistoryActivity.this, "", true, new AdCallback() {
            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdClosed() {
                // Request code 42 is the one onActivityResult matches for the detail screen.
                startActivityForResult(intent, 42);
            }
        })) {
            startActivityForResult(intent, 42);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result from either screen needs RESULT_OK and a non-null Intent; otherwise the list is
        // left as it is.
        if (requestCode == JumpHelper.REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                historyList.clear();
                loadHistory();
                if (historyList.size() > 0) {
                    adapter.setData(historyList);
                } else {
                    updateEmptyState();
                }
            }
        } else if (requestCode == 42 && resultCode == RESULT_OK) {
            if (data != null) {
                historyList.clear();
                loadHistory();
                if (historyList.size() > 0) {
                    if (adapter != null) {
                        adapter.setData(historyList);
                    }
                } else {
                    updateEmptyState();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.history_toolbar, menu);
        deleteMenuItem = menu.findItem(R.id.menu_history_toolbar_jump_delete);
        // Runs again now that deleteMenuItem exists, so the delete item is hidden when there are
        // no records.
        updateEmptyState();

        // The tinted delete icon is only set when there are records; when there are none, the item
        // was just hidden.
        if (historyList.size() > 0) {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_history_choose2, null);
            if (isLight) {
                deleteMenuItem.setIcon(DrawableTintHelper.tint(drawable, getResources().getColor(R.color.dark)));
            } else {
                deleteMenuItem.setIcon(DrawableTintHelper.tint(drawable, getResources().getColor(R.color.white)));
            }
        }
        MenuItem item = menu.findItem(R.id.history_menu_gift_ad);
        if (GiftFeatureChecker.isGiftEnabled(this) && !AdsUtils.isPremium()) {
            ProVersionChecker.isProVersion();
        }
        // The gift menu item is hidden whatever the check above gives.
        item.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration done in initComponents; setting the field to null keeps the
        // receiver from being unregistered twice.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (giftSwitchView != null) {
            giftSwitchView.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_history_toolbar_jump_delete) {
            // With no records, a toast is shown instead of opening the delete screen.
            if (historyList.size() > 0) {
                if (!AdsHelper.getInstance(getApplication()).showInterstitialAd(HistoryActivity.this, "", true, new AdCallback() {
                    @Override
                    public void onAdShown() {

                    }

                    @Override
                    public void onAdClosed() {
                        // In this path the delete screen opens after the ad closes, unlike
                        // onDeleteItem, which opens it when the ad is shown.
                        JumpHelper.startForResult(HistoryActivity.this, HistoryDeleteActivity.class);
                    }
                })) {
                    JumpHelper.startForResult(HistoryActivity.this, HistoryDeleteActivity.class);
                }
            } else {
                Toast.makeText(this, this.getResources().getString(R.string.no_history), Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onResume(this);
    }

    // Reloads the history list when another screen reports a change
    private class UiChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without the is_change_ui extra are ignored, and so is any broadcast whose
            // pro flag differs from the current pro state.
            if (intent.hasExtra("is_change_ui")) {
                boolean isProVersion = intent.getBooleanExtra("is_pro_version", false);
                if (isProVersion != ProVersionChecker.isProVersion()) {
                    return;
                }
                int status = intent.getIntExtra("is_change_ui", 0);
                // Only status 4 triggers a reload; any other value does nothing.
                if (status == 4) {
                    historyList.clear();
                    loadHistory();
                    if (historyList.size() > 0) {
                        if (adapter == null) {
                            setupAdapter();
                        } else {
                            if (noHistoryLayout.getVisibility() == View.VISIBLE) {
                                noHistoryLayout.setVisibility(View.GONE);
                            }
                            if (recyclerView.getVisibility() == View.GONE) {
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                            adapter.setData(historyList);
                        }
                        // Rebuilding the menu runs onCreateOptionsMenu again so the delete icon
                        // gets tinted; the current item is also made visible at once.
                        invalidateOptionsMenu();
                        if (deleteMenuItem != null)
                            deleteMenuItem.setVisible(true);
                    } else {
                        updateEmptyState();
                    }
                }
            }
        }
    }

    /**
     * Navigation clicks on the toolbar are handled as a back press.
     */
    private void onNavigateBack(View view) {
        onBackPressed();

    }

}
