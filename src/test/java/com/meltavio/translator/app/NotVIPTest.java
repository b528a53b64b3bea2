/*
 * Tests VIP status and the free-use counters. A user is VIP only with the paid flag, an expiry in
 * the future and a non-empty token. The voice quota runs out after three uses and the photo quota
 * after its limit. A share adds one photo, and VIP users pass the checks without being counted.
 */
package com.meltavio.translator.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meltavio.translator.bean.RegisteredBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotVIPTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static RegisteredBean user(int isVipYet, long expireFromNow) {
        RegisteredBean b = new RegisteredBean();
        b.setIs_vip_yet(isVipYet);
        // Expiry is in Unix seconds offset from now, so +60 and -60 put it a minute after or
        // before the check.
        b.setExpire((int) (System.currentTimeMillis() / 1000 + expireFromNow));
        return b;
    }

    @Test
    public void vipNeedsThePaidFlagATokenAndAnExpiryAhead() {
        assertTrue(user(1, 60).isVip());
        assertFalse(user(1, -60).isVip());
        assertFalse(user(0, 60).isVip());
        User.setToken("", user(1, 60));
        assertFalse(User.isVip());
        User.setToken("t", user(1, 60));
        assertTrue(User.isVip());
        User.deleteData();
    }

    @Test
    public void freeUsesRunOutForNonVipOnlyAndAShareAddsAPhoto() {
        User.deleteData();
        // Lowers the static photo limit to 1, so a single use exhausts it.
        NotVIP.NOT_VIP_FREQUENCY_IMAGE_TO_TEXT_NUMBER = 1;
        for (int i = 0; i < 3; i++) {
            assertTrue(NotVIP.isNotVipOk_V2T(ctx));
            NotVIP.setNotVipNumber_V2T(ctx);
        }
        assertFalse(NotVIP.isNotVipOk_V2T(ctx));
        assertTrue(NotVIP.isNotVipOk_I2T(ctx));
        NotVIP.setNotVipNumber_I2T(ctx);
        assertFalse(NotVIP.isNotVipOk_I2T(ctx));
        NotVIP.setShareAdd(ctx); // stored share: one more photo, also after a restart (static limit still 1)
        assertTrue(NotVIP.isNotVipOk_I2T(ctx));
        NotVIP.setNotVipNumber_I2T(ctx);
        assertFalse(NotVIP.isNotVipOk_I2T(ctx));

        User.setToken("t", user(1, 60));
        assertTrue(NotVIP.isNotVipOk_V2T(ctx) && NotVIP.isNotVipOk_I2T(ctx));
        NotVIP.setNotVipNumber_V2T(ctx); // not counted while VIP
        User.setToken("t", user(1, -60));
        // Once the expiry has passed, the same token no longer grants VIP, and the voice quota
        // drained earlier applies again.
        assertFalse(NotVIP.isNotVipOk_V2T(ctx));
        User.deleteData();
    }
}
