package promotion;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

/**
 * Stand-in for the promotion library's ad and purchase state: the user is never ad-free or premium.
 */
public class AdsUtils {

    public static boolean isAdFree(Context context) {
        return false;
    }

    public static boolean isPremium() {
        return false;
    }

    public static void bindGiftItem(Activity activity, MenuItem item, GiftSwitchView view) {
        item.setActionView(view);
    }

    public static void saveTermsOfServiceAgreed(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("terms_of_service_agreed", true).apply();
    }
}
