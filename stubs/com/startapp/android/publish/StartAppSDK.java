// Stand-in for the StartApp ad service's StartAppSDK, which is not served here. It shows no ads:
// init, the only member MainActivity calls, does nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
