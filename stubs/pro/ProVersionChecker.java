package pro;

/**
 * Stand-in for the billing library's pro check: the app is never the paid version.
 */
public class ProVersionChecker {

    public static boolean isProVersion() {
        return false;
    }
}
