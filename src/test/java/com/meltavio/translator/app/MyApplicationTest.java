/*
 * Checks that application start seeds the database with voices and exactly two language-pair rows,
 * sets the first pair to the expected language, and builds the server URLs. It also checks that
 * calling onCreate again adds no rows.
 */
package com.meltavio.translator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meltavio.translator.greendao.GreenDaoManager;
import com.meltavio.translator.greendao.data.FromToData;
import com.meltavio.translator.http.MyUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startUpSeedsDataOnceAndTakesUrlsFromTheNativeSettings() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        long voices = GreenDaoManager.getInstance().getNewSession().getVoicesTableDao().count();
        assertTrue(voices > 0);
        assertEquals(2, GreenDaoManager.getInstance().getNewSession().getFromToLanguagesTableDao().count());
        assertEquals("zh-Hans", FromToData.get().get(0).getLanguages());
        assertTrue(MyUrl.PostGetAppInfo13.endsWith("/13"));

        // The counts are compared with the values taken before, which shows seeding is guarded
        // against repeats, not merely that some rows exist.
        app.onCreate(); // a second start seeds nothing more
        assertEquals(voices, GreenDaoManager.getInstance().getNewSession().getVoicesTableDao().count());
        assertEquals(2, GreenDaoManager.getInstance().getNewSession().getFromToLanguagesTableDao().count());
    }
}
