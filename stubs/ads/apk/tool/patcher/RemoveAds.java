package apk.tool.patcher;

/**
 * Stand-in for the ad-removal patcher hook that PhotoActivity calls after each ad step: there are
 * no ads to remove here, so it does nothing.
 */
public class RemoveAds {

    public static void Zero() {
    }
}
