// Stand-in for the Umeng analytics SDK (com.umeng.umsdk:analytics) MobclickAgent. Events are only
// written to the log; nothing is recorded remotely.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Log.d("MobclickAgent", "event " + eventId + " " + map);
    }
}
