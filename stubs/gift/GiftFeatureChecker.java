package gift;

import android.content.Context;

/**
 * Stand-in for the promotion library's gift feature switch: the gift promotion is off.
 */
public class GiftFeatureChecker {

    public static boolean isGiftEnabled(Context context) {
        return false;
    }
}
