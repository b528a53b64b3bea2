/*
 * Shows an explanation screen that isBelowM gates to devices below API 23 (Marshmallow) until the
 * user confirms it once. onCreate binds the views and attaches an adapter to the shared items
 * list, then getPerms fills that list through getData and updates the header and list. Pressing OK
 * stores a flag through SP, opens MainActivity and closes this screen, which makes isBelowM return
 * false while the flag stays stored.
 */
package com.meltavio.translator.permussuins;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavio.translator.R;
import com.meltavio.translator.adapter.BaseQuickAdapter;
import com.meltavio.translator.adapter.MRvBaseViewHolder;
import com.meltavio.translator.app.MyApplication;
import com.meltavio.translator.base.BaseActivity;
import com.meltavio.translator.other.SP;
import com.meltavio.translator.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class GetPermissionToMActivity extends BaseActivity {
    //在6.0以下提示用户打开权限弹窗
    private TextView mTitle, mAgpReturn, mMesTv, mBtnOk;
    private ImageView mImg;
    private RecyclerView mRv;
    private LinearLayout mLin;
    private View mAgpTopView;
    private BaseQuickAdapter<GetPermissionBean.RvBea, MRvBaseViewHolder> mAdapter;
    /**
     * Backing list of the adapter created in onCreate; getData clears and refills this same
     * instance, so the adapter sees new rows without being recreated.
     */
    List<GetPermissionBean.RvBea> items = new ArrayList<>();
    //6.0以下
    public static final String M_NELOW_M_TEXT_SP_MES = "M_NELOW_M_TEXT_SP_MES";//是否处理

    /**
     * True only when SDK_INT is below 23 and the flag under M_NELOW_M_TEXT_SP_MES is unset,
     * reading false as the default when nothing is stored; the OK button sets that flag.
     */
    public static boolean isBelowM() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !(boolean) SP.getParam(MyApplication.getInstance(), M_NELOW_M_TEXT_SP_MES, false);
    }

    @Override
    public void setTitleName(String titleName) {
        // Guards calls made before onCreate has bound mTitle.
        if (mTitle != null) {
            mTitle.setText(titleName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_permission2);

        mAgpTopView = findViewById(R.id.agp_top_view);
        isShowTopView(mAgpTopView);
        mTitle = (TextView) findViewById(R.id.agp_title);
        mAgpReturn = findViewById(R.id.agp_return);
        mAgpReturn.setOnClickListener(view -> finish());
        mLin = findViewById(R.id.agp_lin);
        mMesTv = findViewById(R.id.agp_mes);
        mBtnOk = findViewById(R.id.agp_btn_ok);
        mImg = findViewById(R.id.agp_img);
        mRv = findViewById(R.id.agp_rv);
        findViewById(R.id.agp_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is stored before MainActivity starts, so any isBelowM check made from
                // there already returns false.
                SP.setParam(MyApplication.getInstance(), M_NELOW_M_TEXT_SP_MES, true);
                startActivity(new Intent(GetPermissionToMActivity.this, MainActivity.class));
                finish();
            }
        });

        setRvLayoutManager(mRv);
        mAdapter = new BaseQuickAdapter<GetPermissionBean.RvBea, MRvBaseViewHolder>(R.layout.item_getpermisson_rv, items) {
            @Override
            protected void convert(final MRvBaseViewHolder helper, GetPermissionBean.RvBea item, int num) {
                helper.setImageResource(R.id.igr_img, item.getMin_img());
                helper.setText(R.id.igr_name, item.getName());
                // Hides the bottom divider on the last row only: with the three rows from getData,
                // position 2 hides igr_bom_view while positions 0 and 1 show it.
                if (num == items.size() - 1) {
                    helper.getView(R.id.igr_bom_view).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.igr_bom_view).setVisibility(View.VISIBLE);
                }
            }
        };
        mRv.setAdapter(mAdapter);
        // Must run after mAdapter is assigned, because getPerms calls notifyDataSetChanged on it.
        getPerms();
    }

    private void getPerms() {
        GetPermissionBean item = getData();
        mMesTv.setText(item.getMes());
        mImg.setImageResource(item.getMax_img());
        setTitleName(item.getTitle());
        // Needed because getData changed items in place rather than handing the adapter a new
        // list.
        mAdapter.notifyDataSetChanged();
        // getData always adds three rows, so the container is shown here; the GONE branch covers
        // an empty list.
        if (items.size() == 0) {
            mLin.setVisibility(View.GONE);
        } else {
            mLin.setVisibility(View.VISIBLE);
        }
    }

    private GetPermissionBean getData() {
        GetPermissionBean bean = new GetPermissionBean();
        // Clearing first keeps repeated calls from stacking duplicate rows.
        items.clear();
        items.add(new GetPermissionBean.RvBea(R.drawable.cunchukongjiantu_icon, getString(R.string.get_permission_write_read_tom2)));
        items.add(new GetPermissionBean.RvBea(R.drawable.maikefeng_icon, getString(R.string.get_permission_record_audio_tom2)));
        items.add(new GetPermissionBean.RvBea(R.drawable.xiangjitubiao_icon, getString(R.string.get_permission_camera_tom2)));
        // The bean gets the same list the adapter displays, not a copy.
        bean.setList(items);
        bean.setMax_img(R.drawable.quanxianshenqing_icon);
        bean.setTitle(getString(R.string.get_permission_title));
        bean.setMes(getString(R.string.get_permission_write_read_tom3));
        return bean;
    }
}
