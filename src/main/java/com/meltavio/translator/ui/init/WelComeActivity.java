/*
 * Shows a two-page welcome pager and, until the user has accepted it once, a privacy agreement
 * dialog on top. Each page fragment gets its own OnInitFragmentListener, and both listeners end in
 * over(). over() records the "init_show_page" flag in SP, opens either the permission screen or
 * the main screen depending on GetPermissionToMActivity.isBelowM(), and closes this activity.
 * Cancelling the dialog closes the activity without setting either flag, so the dialog appears
 * again on the next launch. Accepting it stores "show_privacy_policy" so it is skipped afterwards.
 */
package com.meltavio.translator.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.meltavio.translator.R;
import com.meltavio.translator.base.BaseActivity;
import com.meltavio.translator.base.StatusBarUtil;
import com.meltavio.translator.other.SP;
import com.meltavio.translator.permussuins.GetPermissionToMActivity;
import com.meltavio.translator.show.ShowAgreement;
import com.meltavio.translator.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class WelComeActivity extends BaseActivity {
    private ViewPager mAwVp;
    private List<Fragment> list_fragment = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wel_come);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
        mAwVp = (ViewPager) findViewById(R.id.aw_vp);


        // First page: when the pager is on index 0 or 1 this finishes the welcome flow; otherwise
        // it tries to move back to page 1 and falls back to over() if that throws.
        list_fragment.add(WelComeOneFragment.getInstance(0, new OnInitFragmentListener() {
            @Override
            public void onEnd(int num) {
                if (mAwVp.getCurrentItem() <= 1) {
                    over();
                } else {
                    try {
                        mAwVp.setCurrentItem(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        over();
                    }
                }
            }
        }));
        // Second page: its completion always ends the welcome flow; the num argument is not read.
        list_fragment.add(WelComeTwoFragment.getInstance(1, new OnInitFragmentListener() {
            @Override
            public void onEnd(int num) {
                over();
            }
        }));

        // The adapter receives the list only after both fragments are added, so the pager starts
        // with both pages.
        mAwVp.setAdapter(new InitPageViewAdapter(getSupportFragmentManager(), list_fragment));


        //展示隐私协议
        if (!(boolean) SP.getParam(this, "show_privacy_policy", false)) {
            // Only the two dialog outcomes change state: cancel finishes the activity, and confirm
            // stores the flag that suppresses this dialog next time.
            ShowAgreement showAgreement = new ShowAgreement(this, new ShowAgreement.addClickEvents() {
                @Override
                public void onClickCancel() {
                    WelComeActivity.this.finish();
                }

                @Override
                public void onClickDetermine() {
                    SP.setParam(WelComeActivity.this, "show_privacy_policy", true);
                }
            });
            showAgreement.show();
        }


    }


    /**
     * Setting "init_show_page" before navigating marks the welcome pages as seen; finish() removes
     * this screen so Back does not return to it.
     */
    private void over() {
        SP.setParam(this, "init_show_page", true);
        if (GetPermissionToMActivity.isBelowM()) {
            startActivity(new Intent(this, GetPermissionToMActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
