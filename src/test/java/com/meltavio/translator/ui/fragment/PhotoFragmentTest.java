/*
 * Runs the shared photo cases with the camera fragment added to a bare activity. screen() hands
 * PhotoScreens the controller it sets up, and assertLeft says what leaving means here: a posted
 * event, then the bottom-bar visibility event once the fragment is hidden.
 */
package com.meltavio.translator.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.meltavio.translator.R;
import com.meltavio.translator.service.BaiduOcrService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The camera tab (PhotoFragment) in a plain host; the cases are in PhotoScreens. */
public class PhotoFragmentTest extends PhotoScreens {
    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the fragment's views inflate with the
            // app's styles. commitNow makes those views exist as soon as setup() returns, so the
            // shared cases can find them at once.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, PhotoFragment.getInstance()).commitNow();
        }
    }

    @Test
    public void stickyRestartWithoutAnIntentIsTakenAsOver() {
        // A null intent is what Android passes on a sticky restart. The service must return from
        // it without posting any event.
        Robolectric.buildService(BaiduOcrService.class).create().get().onStartCommand(null, 0, 1);
        assertTrue(events.isEmpty());
    }

    @Override
    protected ActivityController<Host> screen() {
        return Robolectric.buildActivity(Host.class);
    }

    /** Back asks MainActivity for the previous tab (11); hiding the tab shows the bottom bar again (7). */
    @Override
    protected void assertLeft() {
        assertTrue(events.stream().anyMatch(e -> e.getCode() == 11));
        FragmentActivity host = (FragmentActivity) activity;
        host.getSupportFragmentManager().beginTransaction().hide(host.getSupportFragmentManager().getFragments().get(0)).commitNow();
        assertEquals(View.VISIBLE, events.get(events.size() - 1).getNum());
    }
}
