// Stand-in for the StartApp ad service's set-up: there is no service to reach.
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {
    /**
     * All arguments are ignored.
     */
    public static void init(Activity activity, String appId, boolean returnAds) {
    }
}
