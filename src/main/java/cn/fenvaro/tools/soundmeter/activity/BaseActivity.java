package cn.fenvaro.tools.soundmeter.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvaro.promotion.ads.helper.AdsHelper;

import promotion.AdsUtils;

/**
 * Base of the screens: the default preferences and the banner container.
 */
public class BaseActivity extends AppCompatActivity {
    /** The default preferences, set in onCreate. */
    protected SharedPreferences preferences;
    /** Where the banner goes; set by the subclass before initAds. */
    protected FrameLayout adLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /** Loads the banner into adLayout unless the user is ad-free. */
    protected void initAds() {
        if (!AdsUtils.isAdFree(this)) {
            AdsHelper.getInstance(getApplication()).loadBanner(getApplicationContext(), adLayout);
        }
    }
}
