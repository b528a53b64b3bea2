/*
 * Checks that User.setToken writes the token and the serialized user data to preferences under
 * fixed keys, and that the getters read them back. It also checks that VIP status follows the
 * expiry on each save, and that deleteData resets the token, data and phone to empty values.
 */
package com.meltavio.translator.app;

import static org.junit.Assert.*;
import com.meltavio.translator.bean.RegisteredBean;
import com.meltavio.translator.other.SP;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Test
    public void tokenAndUserDataAreStoredAndClearedAndVipFollowsExpiry() {
        User.deleteData();
        RegisteredBean b = new RegisteredBean();
        b.setUser_phone("13800138000");
        b.setIs_vip_yet(1);
        b.setExpire((int) (System.currentTimeMillis() / 1000 + 3600));
        User.setToken("tok1", b);
        MyApplication app = MyApplication.getInstance();
        assertEquals("tok1", SP.getParam(app, "love_app_token", ""));
        assertTrue(("" + SP.getParam(app, "love_app_data", "")).contains("13800138000"));
        assertEquals("13800138000", User.getUserPhone());
        assertTrue(User.isVip());
        // Saving again with a past expiry turns VIP off, which shows that isVip reads the stored
        // data and does not cache its first answer.
        b.setExpire((int) (System.currentTimeMillis() / 1000 - 60));
        User.setToken("tok1", b);
        assertFalse(User.isVip());
        User.deleteData();
        assertEquals("", User.getToken());
        assertNull(User.getUserData());
        assertEquals("", User.getUserPhone());
        assertEquals("", SP.getParam(app, "love_app_data", ""));
        assertFalse(User.isVip());
    }
}
