package com.meltavio.translator.ui.news;

import static org.junit.Assert.assertTrue;

import com.meltavio.translator.ui.fragment.PhotoScreens;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** PhotoActivity, started directly (nothing in the app starts it); the jobs are in PhotoScreens. */
public class PhotoActivityTest extends PhotoScreens {
    @Override
    protected ActivityController<PhotoActivity> screen() {
        return Robolectric.buildActivity(PhotoActivity.class);
    }

    @Override
    protected void assertLeft() {
        assertTrue(activity.isFinishing());
    }
}
