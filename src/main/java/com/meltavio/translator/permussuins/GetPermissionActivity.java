/*
 * Asks for a fixed group of runtime permissions chosen by the "type" extra and reports the outcome
 * through the activity result. onCreate marks the result canceled first, finishes at once when
 * every permission is already held, and otherwise builds the explanation screen and fires the
 * system request. onRequestPermissionsResult and onResume both test isAllGranted and end with
 * over(). Between them, isGoSetting switches the OK button from asking again to opening the
 * settings page. perms is set once in onCreate and read by every later step.
 */
package com.meltavio.translator.permussuins;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavio.translator.R;
import com.meltavio.translator.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请运行时权限。Started for a result: RESULT_OK once every permission of the type is granted,
 * RESULT_CANCELED when the user leaves without granting them.
 * <p>
 * Extras: "type" = "PERMS_WRITE_READ" | "PERMS_WRITE_READ_CAMERA" | "RECORD_AUDIO"
 * ("PERMS_RECORD_AUDIO" works too), "function" = the feature that needs them (not shown: one
 * caller passes the internal key "APPUPDATA").
 * The system dialog is shown at once; behind it the screen lists the permissions. After a refusal
 * the OK button asks again, or opens the app's settings page when the system will not ask again.
 */
public class GetPermissionActivity extends BaseActivity {
    /** 存储 */
    public static final String[] PERMS_WRITE_READ = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /** 存储 + 相机 */
    public static final String[] PERMS_WRITE_READ_CAMERA = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    /** 麦克风 */
    public static final String[] PERMS_RECORD_AUDIO = {
            Manifest.permission.RECORD_AUDIO};

    /**
     * Request code for every requestPermissions call made here; results carrying any other code
     * are ignored.
     */
    private static final int REQUEST_PERMISSIONS = 1001;

    /**
     * The permissions for the current type. An unknown or missing type gives an empty array, which
     * isAllGranted treats as all granted, so the screen closes with RESULT_OK at once.
     */
    private String[] perms;
    /** true after a refusal the system will not ask about again: OK then opens the settings page. */
    private boolean isGoSetting = false;

    /**
     * @param function    功能名称
     * @param activity    结果返回到这个 Activity 的 onActivityResult
     * @param requestCode 请求码
     * @param type        权限类型，见类说明
     */
    public static void start(String function, Activity activity, int requestCode, String type) {
        Intent it = new Intent(activity, GetPermissionActivity.class);
        it.putExtra("function", function);
        it.putExtra("type", type);
        // The caller's requestCode comes back in its onActivityResult together with RESULT_OK or
        // RESULT_CANCELED.
        activity.startActivityForResult(it, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that every exit not passing through over() reports RESULT_CANCELED: the
        // back key, the return arrow, or the activity being destroyed.
        setResult(RESULT_CANCELED);
        Intent it = getIntent();
        String type = it.getStringExtra("type");
        perms = getPerms(type);
        // Nothing left to ask: the activity finishes before setContentView.
        if (isAllGranted()) {
            over();
            return;
        }
        setContentView(R.layout.activity_get_permission);
        isShowTopView(findViewById(R.id.agp_top_view));
        findViewById(R.id.agp_return).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.agp_title)).setText(getString(R.string.get_permission_title));
        ((TextView) findViewById(R.id.agp_mes)).setText(getString(R.string.get_permission_write_read_tom3));
        addRows((LinearLayout) findViewById(R.id.agp_lin));
        // Once a permission is permanently refused, requestPermissions returns a denial without
        // showing a dialog. So while isGoSetting is true the button opens settings instead of
        // repeating the request.
        findViewById(R.id.agp_btn_ok).setOnClickListener(v -> {
            if (isGoSetting) {
                goSetting();
            } else {
                ActivityCompat.requestPermissions(GetPermissionActivity.this, perms, REQUEST_PERMISSIONS);
            }
        });
        // Only on a fresh start. After a recreation the first request may still be open, and
        // asking again would stack a second one.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, perms, REQUEST_PERMISSIONS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the settings page with everything switched on.
        if (isGoSetting && isAllGranted()) {
            // Only checked after a settings trip, since the dialog path reports through
            // onRequestPermissionsResult. A partial grant leaves the screen open.
            over();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // Checks the live permission state rather than grantResults, so permissions granted
        // earlier and those just granted count alike. A cancelled dialog with empty results falls
        // through to the rationale check.
        if (isAllGranted()) {
            over();
            return;
        }
        // A refused permission the system no longer asks about can only be switched on in
        // settings.
        isGoSetting = false;
        for (String perm : perms) {
            // shouldShowRequestPermissionRationale is false after a "don't ask again" refusal, and
            // the first request has already happened by now. So false on a denied permission means
            // no dialog will come again. Example: storage denied once gives rationale true, and OK
            // asks again; storage denied with don't-ask gives false, and OK opens settings.
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                isGoSetting = true;
                break;
            }
        }
    }

    /**
     * Returns the shared static arrays themselves, so callers must not modify them. Anything
     * unmatched, null included, gives an empty array.
     */
    private static String[] getPerms(String type) {
        if ("PERMS_WRITE_READ".equals(type)) {
            return PERMS_WRITE_READ;
        } else if ("PERMS_WRITE_READ_CAMERA".equals(type)) {
            return PERMS_WRITE_READ_CAMERA;
        } else if ("RECORD_AUDIO".equals(type) || "PERMS_RECORD_AUDIO".equals(type)) {
            return PERMS_RECORD_AUDIO;
        }
        return new String[0];
    }

    private boolean isAllGranted() {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void over() {
        setResult(RESULT_OK);
        finish();
    }

    private void goSetting() {
        // A package: URI with ACTION_APPLICATION_DETAILS_SETTINGS opens this app's details page,
        // where permissions can be switched on. onResume rechecks when the user comes back.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** One row per kind of permission asked for: icon and what it is used for. */
    private void addRows(LinearLayout lin) {
        List<GetPermissionBean.RvBea> rows = new ArrayList<>();
        // The flags collapse each group, so the two storage permissions give a single row. Rows
        // always come out in the order storage, microphone, camera, whatever the order in perms.
        boolean storage = false, camera = false, audio = false;
        for (String perm : perms) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(perm) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(perm)) {
                storage = true;
            } else if (Manifest.permission.CAMERA.equals(perm)) {
                camera = true;
            } else if (Manifest.permission.RECORD_AUDIO.equals(perm)) {
                audio = true;
            }
        }
        if (storage) {
            rows.add(new GetPermissionBean.RvBea(R.drawable.cunchukongjiantu_icon, getString(R.string.get_permission_write_read_tom2)));
        }
        if (audio) {
            rows.add(new GetPermissionBean.RvBea(R.drawable.maikefeng_icon, getString(R.string.get_permission_record_audio_tom2)));
        }
        if (camera) {
            rows.add(new GetPermissionBean.RvBea(R.drawable.xiangjitubiao_icon, getString(R.string.get_permission_camera_tom2)));
        }
        // 12dp in pixels, e.g. 36px at density 3.0. It is used for the vertical padding and for
        // the gap between icon and text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (GetPermissionBean.RvBea row : rows) {
            TextView tv = new TextView(this);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setPadding(0, padding, 0, padding);
            tv.setCompoundDrawablePadding(padding);
            // Icon on the left at its intrinsic size; 0 for the other sides means no drawable
            // there.
            tv.setCompoundDrawablesWithIntrinsicBounds(row.getMin_img(), 0, 0, 0);
            tv.setText(row.getName());
            lin.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // With no rows the list is hidden. An empty perms has in practice already finished in
        // onCreate, because it counts as all granted.
        lin.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
