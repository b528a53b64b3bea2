/*
 * Runs PhotoActivity through the shared screen checks of PhotoScreens by giving them its
 * controller and what leaving means here, then adds a test of how the camera view holds the camera
 * across pause and resume.
 */
package com.meltavio.translator.ui.news;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.meltavio.translator.R;
import com.meltavio.translator.ui.fragment.PhotoScreens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** PhotoActivity, started directly (nothing in the app starts it); the shared checks are in PhotoScreens. */
public class PhotoActivityTest extends PhotoScreens {
    @Override
    protected ActivityController<PhotoActivity> screen() {
        return Robolectric.buildActivity(PhotoActivity.class);
    }

    @Override
    protected void assertLeft() {
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingReleasesTheCameraAndComingBackOpensIt() {
        ActivityController<PhotoActivity> c = screen().setup();
        View camera = c.get().findViewById(R.id.jcameraview);
        // The camera view's private mCamera field is read by reflection. It is set while the
        // screen is resumed and null once it is paused.
        assertNotNull(ReflectionHelpers.getField(camera, "mCamera"));
        c.pause();
        assertNull(ReflectionHelpers.getField(camera, "mCamera"));
        c.resume();
        assertNotNull(ReflectionHelpers.getField(camera, "mCamera"));
        // This controller was built in this test, so the test drives it to destroy itself.
        c.pause().stop().destroy();
    }
}
