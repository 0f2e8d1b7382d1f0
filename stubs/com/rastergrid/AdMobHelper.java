// Stand-in for the ad helper (an ad service is not rebuilt here): it shows no ads.
package com.rastergrid;

import android.app.Activity;

public class AdMobHelper {
    public AdMobHelper(Activity activity) {
    }
}
