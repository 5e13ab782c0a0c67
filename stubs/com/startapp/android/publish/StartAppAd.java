// Stand-in for the StartApp ad service's StartAppAd, which is not served here. It shows no ads:
// it holds only the members MainActivity calls, and each does nothing.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState) {
    }

    public void onBackPressed() {
    }
}
