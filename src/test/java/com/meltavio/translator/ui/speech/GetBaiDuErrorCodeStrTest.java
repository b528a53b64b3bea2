/*
 * Checks GetBaiDuErrorCodeStr.getErrorStr against the Baidu SDK error codes. Each array in groups
 * maps to the message at the same index in texts, so 2100 must give the offline text. Code 9001
 * must give a message that names the app from R.string.app_name.
 */
package com.meltavio.translator.ui.speech;

import static org.junit.Assert.assertEquals;

import com.meltavio.translator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetBaiDuErrorCodeStrTest {

    @Test
    public void eachSdkErrorGroupHasItsMessage() {
        String network = "对不起，请检测您的网络状态。", offline = "对不起，您的网络不可用。", audio = "对不起，音频错误。",
                unsure = "对不起，我不确定您说话的内容。", failed = "对不起，识别失败。";
        int[][] groups = {{1000, 1006}, {2000, 2006, 2100}, {3001, 3003, 3006, 3010, 3100}, {3101, 3102, 7001},
                {3004, 3005, 4001, 6001, 8001, 0}};
        String[] texts = {network, offline, audio, unsure, failed};
        for (int g = 0; g < groups.length; g++) {
            // The code is put in the assertion message, so a failure shows which code got the
            // wrong text.
            for (int code : groups[g]) assertEquals("code " + code, texts[g], GetBaiDuErrorCodeStr.getErrorStr(code));
        }
        assertEquals("对不起，请赋予" + RuntimeEnvironment.getApplication().getString(R.string.app_name) + "录音权限",
                GetBaiDuErrorCodeStr.getErrorStr(9001));
    }
}
