package callback;

/**
 * Stand-in for the promotion library's interstitial callback.
 */
public interface AdCallback {
    void onAdShown();

    void onAdClosed();
}
