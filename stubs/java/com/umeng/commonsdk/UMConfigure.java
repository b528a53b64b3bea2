// Stand-in for the Umeng common SDK (com.umeng.umsdk:common) UMConfigure. Nothing is sent anywhere;
// init only logs that it was called.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    /** The app key and channel would come from the manifest meta-data; this stand-in records nothing. */
    public static void init(Context context, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init (stand-in, no analytics sent), deviceType=" + deviceType);
    }
}
