/*
 * Plain stand-in for the ad network, for this project: no ads are fetched or shown. A rewarded
 * ad reports that it was watched to the end; an interstitial is only counted as shown.
 */
package adnetwork;

import android.app.Activity;
import android.util.Log;

public class Ads {
    public static int interstitialsShown;

    public static void showInterstitial(Activity activity) {
        interstitialsShown++;
        Log.i("Ads", "interstitial shown");
    }

    public static void showRewarded(Activity activity, Runnable onWatchedToEnd) {
        Log.i("Ads", "rewarded ad watched");
        activity.runOnUiThread(onWatchedToEnd);
    }
}
