/*
 * Shows a long text with a read-aloud button and a button that saves the scroll view as an image.
 * Playback goes through Text2VoiceService with tag 3, and the EventBus handler acts only on events
 * carrying that tag. Saving needs write permission: the image is captured immediately when
 * permission is held, otherwise after GetPermissionActivity returns RESULT_OK for request 101.
 * After a successful save the file is kept, and later presses only report its path.
 */
package com.meltavio.translator.ui.text;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.meltavio.translator.R;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.other.ToastUtils;
import com.meltavio.translator.permussuins.GetPermissionActivity;
import com.meltavio.translator.service.Text2VoiceService;
import com.meltavio.translator.widget.ShowTextProgressBar;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.EasyPermissions;

/** 长文本朗读 */
public class ShowTextActivity extends Activity {

    private ImageView mAstReturn;
    private ShowTextProgressBar mAstPlay;//播放按钮
    private ImageView mAstCopy;//截图按钮
    private AppCompatTextView mAstText;
    private ScrollView mAstSv;//截图范围

    private String data = "";//数据
    /**
     * Passed unchanged to Text2VoiceService as its voice argument.
     */
    private String address = "";//语言语音包

    /** 保存文件 */
    private File mFile;
    /** 截图工具 */
    GetLongImagesHelp mHelp;

    public static void state(Activity activity, String data, String address) {
        Intent it = new Intent(activity, ShowTextActivity.class);
        it.putExtra("data", data);
        it.putExtra("address", address);
        activity.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_text);
        initData();
        initView();

        EventBus.getDefault().register(this);//注册event
    }

    private void initData() {
        data = getIntent().getExtras().getString("data", "");
        address = getIntent().getExtras().getString("address", "");
    }

    private void initView() {
        mAstSv = (ScrollView) findViewById(R.id.ast_sv);
        mAstReturn = (ImageView) findViewById(R.id.ast_return);
        mAstPlay = (ShowTextProgressBar) findViewById(R.id.ast_play);
        mAstCopy = (ImageView) findViewById(R.id.ast_copy);
        mAstText = (AppCompatTextView) findViewById(R.id.ast_text);

        mAstReturn.setOnClickListener(v -> {
            finish();
        });
        mAstText.setText(data);

        mAstPlay.setType(0);
        mAstPlay.setOnClickListener(v -> {
            // Type 2 makes a press stop speech and reset to 0; any other type shows loading for
            // 1000 ms and starts speech with tag 3.
            if (mAstPlay.getType() == 2) {
                Text2VoiceService.over(ShowTextActivity.this);
                mAstPlay.setType(0);
            } else {
                mAstPlay.stateLoading(1000);
                Text2VoiceService.state(ShowTextActivity.this, data, address, 3);
            }
        });

        mAstCopy.setOnClickListener(v -> {
            // Once an image exists, a press does not capture again; it only reports the saved
            // path.
            if (mFile != null && mFile.exists()) {
                show(getString(R.string.show_text_setok_mes) + "\n" + mFile.getPath());
            } else {
                if (EasyPermissions.hasPermissions(this, GetPermissionActivity.PERMS_WRITE_READ)) {
                    getPermsOK();
                } else {
                    // Request code 101 must match the case in onActivityResult, which resumes the
                    // capture.
                    GetPermissionActivity.start(
                            getString(R.string.get_permission_save_picture),
                            this, 101,
                            "PERMS_WRITE_READ");
                }
            }
        });
    }

    private void show(String text) {
        ToastUtils.showToast(this, text);
    }

    //===========================================================接口

    @Subscribe
    public void onEventMainThread(Evenbus eb) {
        if (eb.getCode() == 2) {
            // Events tagged for other screens are ignored; the button resets only for tag 3.
            if (3 == ((int) eb.getObject())) {
                mAstPlay.setType(0);
                show(eb.getMes());
            }
        } else if (eb.getCode() == 3) {
        } else if (eb.getCode() == 4) {
            if (3 == ((int) eb.getObject())) {
                mAstPlay.setType(0);
                if (!eb.isOk()) {
                    show(getString(R.string.base_playback_failed));
                }
            }
        } else if (eb.getCode() == 5) {
            if (3 == ((int) eb.getObject())) {
                // The event's long is taken as seconds and converted to milliseconds for the
                // progress bar.
                mAstPlay.setDuration((eb.getLong() * 1000), null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101: {
                    getPermsOK();
                }
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback when the screen leaves the foreground, and resets the button to idle.
        Text2VoiceService.over(ShowTextActivity.this);
        mAstPlay.setType(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//注销 event
        // Releases the capture helper, if one was created, along with the EventBus registration.
        if (mHelp != null) mHelp.onDestroy();
    }

    private void getPermsOK() {
        // The helper and its callback are created once and reused on later calls.
        if (mHelp == null) {
            mHelp = new GetLongImagesHelp(this);
            mHelp.setName("tu");
            mHelp.setOnIOstate(new GetLongImagesHelp.OnIOState() {
                @Override
                public void ok(File file) {
                    // The helper is released at the start of the callback, before the result is
                    // checked.
                    if (mHelp != null) mHelp.onDestroy();
                    if (file == null || !file.exists()) {
                        show(getString(R.string.show_text_setno));
                        return;
                    }
                    // Without the scroll view the result is dropped, and mFile stays unset.
                    if (mAstSv == null) return;
                    mFile = file;
                    mAstCopy.setImageResource(R.drawable.show_text_copy);
                    show(getString(R.string.show_text_setok));

                    //扫描图库
                    {
                        // The media-scan broadcast makes the saved file visible to gallery apps.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(mFile);
                        intent.setData(uri);
                        ShowTextActivity.this.sendBroadcast(intent);
                    }
                }

                @Override
                public void error(Throwable e) {
                    mHelp.onDestroy();
                    // A message equal to OOM_MES is shown as is; any other failure gets the
                    // generic save-failed text.
                    if (GetLongImagesHelp.OOM_MES.equals(e.getMessage())) {
                        show(GetLongImagesHelp.OOM_MES);
                    } else {
                        show(getString(R.string.show_text_setno));
                    }
                }
            });
        }
        // Captures the whole ScrollView content; the outcome arrives through ok() or error().
        mHelp.ok(mAstSv);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
