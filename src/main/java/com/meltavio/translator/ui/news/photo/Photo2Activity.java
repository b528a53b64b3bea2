/*
 * Runs a Camera2 preview and shutter that turn a photo into OCR translation, either of the whole
 * photo or of a region the user crops. When the TextureView surface is ready, openCamera sizes a
 * JPEG ImageReader and opens the device. The device callback then starts a repeating preview
 * session that also outputs to that reader. A shutter tap sends a still capture, and the reader's
 * listener decodes and rotates the JPEG. In whole mode it saves the file and translates at once;
 * in region mode it opens the crop view and waits for the translate tap. YouDaoAllTrans reads the
 * saved file as Base64, posts it to OcrTranslate and fills the static sumSrc/sumDst strings, which
 * copy, share, speech and edit then use.
 */
package com.meltavio.translator.ui.news.photo;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tu.loadingdialog.LoadingDailog;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.meltavio.translator.R;
import com.meltavio.translator.app.FileHelps;
import com.meltavio.translator.app.MyApplication;
import com.meltavio.translator.app.NotVIP;
import com.meltavio.translator.app.User;
import com.meltavio.translator.base.BaseActivity;
import com.meltavio.translator.bean.LanguageBean;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.data.GetLanguage;
import com.meltavio.translator.other.SP;
import com.meltavio.translator.service.Text2VoiceService;
import com.meltavio.translator.ui.login.LoginActivity;
import com.meltavio.translator.ui.news.dialog.DialogOcrLau;
import com.meltavio.translator.ui.news.doc.TestReadStringActivity;
import com.meltavio.translator.ui.news.text.SetText3Activity;
import com.meltavio.translator.ui.news.util.FileUtil;
import com.meltavio.translator.ui.setting.VipActivity;
import com.meltavio.translator.widget.CropImageView;
import com.meltavio.translator.widget.CropUtils;
import com.youdao.sdk.app.Language;
import com.youdao.sdk.app.LanguageUtils;
import com.youdao.sdk.ydonlinetranslate.OCRTranslateResult;
import com.youdao.sdk.ydonlinetranslate.OcrTranslate;
import com.youdao.sdk.ydonlinetranslate.OcrTranslateListener;
import com.youdao.sdk.ydonlinetranslate.OcrTranslateParameters;
import com.youdao.sdk.ydonlinetranslate.Region;
import com.youdao.sdk.ydtranslate.TranslateErrorCode;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Holds both the camera pipeline state and the translation UI state. Speech results come back
 * through EventBus into onEventMainThread while registered, from onCreate to onDestroy.
 */
public class Photo2Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Source language display name and code, loaded from SP in initUI and replaced by the rl_lau_1
     * picker. The code goes to LanguageUtils.getLangByCode for OCR. The name is matched against
     * GetLanguage entries by getvoice.
     */
    private String lau_name_from;
    private String lau_abbr_from;
    /**
     * Target language pair, set from SP and by the rl_lau_2 picker in the same way as the source
     * pair.
     */
    private String lau_name_to;
    private String lau_abbr_to;

    private TextView tv_lau_1, tv_lau_2;
    private ImageView iv_flash;
    private TextureView textureView;
    /**
     * Camera id used both to read characteristics and to open the device. Nothing in this class
     * changes it from "0".
     */
    private String mCameraId = "0";

    private TextView tv_local_ocr, tv_all_ocr;
    /**
     * Recognition mode. 1 captures, then shows a crop view and translates only the cropped area. 2
     * translates the whole photo and shows a server-rendered image. It starts at 2 and is switched
     * by tv_local_ocr and tv_all_ocr.
     */
    private int mOcrType = 2;

    private ImageView iv_preview;

    private ImageView iv_trans;
    private CropImageView iv_crop;
    private TextView tv_sumSrc, tv_sumDst;
    private LinearLayout ll_move;
    private RelativeLayout ll_local_trans_content;

    /**
     * Set in onSurfaceTextureAvailable and used only for its aspect ratio in getBestSupportedSize.
     * When the texture was already available at startCamera, this stays null and the ratio comes
     * from the largest candidate size instead.
     */
    private Point previewViewSize;        //预览大小
    private Point specificPreviewSize;    //手动设置起预览大小
    /**
     * Size bounds for getBestSupportedSize, assigned in startCamera as 1280x720 and 1920x1080. A
     * candidate wider or taller than the max, or narrower or shorter than the min, is dropped.
     */
    private Point minPreviewSize;
    private Point maxPreviewSize;

    /**
     * Maps the display rotation to the JPEG_ORIENTATION degrees used by takePicture. For example,
     * ROTATION_0 gives 90 and ROTATION_90 gives 0.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    /**
     * Still-capture builder, rebuilt on every shot in takePicture. captureCallback resets its
     * autofocus trigger after the shot completes.
     */
    private CaptureRequest.Builder captureRequestBuilder;
    private Size previewSize;
    /**
     * Non-null only from onOpened until stopCamera. The shutter ignores taps while it is null.
     */
    private CameraDevice mCameraDevice;
    /**
     * JPEG reader with two buffers, created by setCameraCharacteristics. Its surface is a session
     * output and also the still-capture target, so it must exist before takePreview creates the
     * session.
     */
    private ImageReader imageReader;
    /**
     * Path of the newest saved JPEG. It is written by the capture thread or the region-translate
     * thread and read by YouDaoAllTrans, so each writer saves the file before translation is
     * started.
     */
    private String filePath;
    /**
     * Both dialogs are built non-cancelable, so only code closes them. dialog covers translation
     * and is closed by CloseDialoging or onError. dialog2 covers speech and is closed by any
     * EventBus event.
     */
    private LoadingDailog dialog, dialog2;
    /**
     * Decoded and rotated capture, shown in the crop view or saved as the whole-mode JPEG. It is
     * recycled in onDestroy.
     */
    private Bitmap mBitmap;
    /**
     * Bitmap cut out by iv_crop for region translation and saved to filePath. It is recycled in
     * onDestroy.
     */
    private Bitmap mBitampCrop;

    /**
     * Repeating preview request, built once the session is configured. captureCallback reissues it
     * to restart the preview after a still shot.
     */
    private CaptureRequest mCaptureRequest;
    private CameraCaptureSession mPreviewSession;
    /**
     * Preview request builder created in takePreview. applyFlash also writes to it whenever it
     * exists.
     */
    private CaptureRequest.Builder mCaptureRequestBuilder;


    /**
     * Speech language codes filled by getvoice just before Text2VoiceService.state is called.
     */
    private String languages_from_voice;
    private String languages_to_voice;

    /**
     * Static handle to the live activity. onDestroy clears it only if it still points to this
     * instance, so an older instance being destroyed does not clear a newer one.
     */
    public static Photo2Activity intance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo2);
        intance = this;

        ImmersionBar.with(this).barColor(R.color.black).init();

        // initUI must run before iniOnclick and initCamera. It assigns tv_local_ocr and
        // textureView, which both of those use right away.
        initUI();    //初始化UI
        iniOnclick();//点击事件
        initCamera();//开启相机

        // Paired with the unregister in onDestroy. While registered, speech-playback events reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
    }

    /**
     * onStart also calls startCamera right after onCreate. Until the texture is available, each
     * call only installs the same surface listener. After that, the mCameraDevice check stops a
     * second open.
     */
    private void initCamera() {
        startCamera();
    }

    /**
     * Routes every button to onClick. This depends on initUI having already assigned tv_local_ocr
     * and tv_all_ocr.
     */
    private void iniOnclick() {

        tv_local_ocr.setOnClickListener(this);
        tv_all_ocr.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.iv_take).setOnClickListener(this);
        findViewById(R.id.iv_preview).setOnClickListener(this);
        findViewById(R.id.iv_trans).setOnClickListener(this);

        //点击录取后  语音播放 复制 分享 翻译
        findViewById(R.id.rl_click_1).setOnClickListener(this);
        findViewById(R.id.rl_click_2).setOnClickListener(this);
        findViewById(R.id.rl_click_3).setOnClickListener(this);
        findViewById(R.id.rl_click_4).setOnClickListener(this);

        //点击录取后 返回
        findViewById(R.id.tv_back_camera).setOnClickListener(this);
        // 再来一次
        findViewById(R.id.rl_again_trans).setOnClickListener(this);

        //本地返回
        findViewById(R.id.tv_back_camera_2).setOnClickListener(this);
        findViewById(R.id.rl_now_trans_2).setOnClickListener(this);
        //局部全部返回
        findViewById(R.id.tv_back_camera_3).setOnClickListener(this);
        findViewById(R.id.tv_clear_local_trans).setOnClickListener(this);
        findViewById(R.id.tv_local_from).setOnClickListener(this);
        findViewById(R.id.tv_local_to).setOnClickListener(this);
        findViewById(R.id.tv_local_copy).setOnClickListener(this);
        findViewById(R.id.tv_local_edit).setOnClickListener(this);


        findViewById(R.id.rl_lau_1).setOnClickListener(this);
        findViewById(R.id.rl_lau_2).setOnClickListener(this);
        findViewById(R.id.iv_flash).setOnClickListener(this);


    }

    //闪光灯: 1 自动, 2 关闭, 3 开启
    int flash = 1;

    private void initUI() {

        // Preferences persist the last language choice. The given defaults apply on first launch.
        lau_name_from = (String) SP.getParam(this, "trans_image_name_from", "简体中文");
        lau_abbr_from = (String) SP.getParam(this, "trans_image_abbr_to_youdao", "zh-CHS");

        lau_name_to = (String) SP.getParam(this, "trans_image_name_from2", "英语");
        lau_abbr_to = (String) SP.getParam(this, "trans_image_abbr_to2_youdao", "en");


        LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(this)
                .setMessage("翻译中...")
                .setCancelable(false)
                .setCancelOutside(false);
        dialog = loadBuilder.create();

        LoadingDailog.Builder loadBuilder2 = new LoadingDailog.Builder(this)
                .setMessage("播放中...")
                .setCancelable(false)
                .setCancelOutside(false);
        dialog2 = loadBuilder2.create();


        tv_lau_1 = findViewById(R.id.tv_lau_1);
        tv_lau_2 = findViewById(R.id.tv_lau_2);
        iv_flash = findViewById(R.id.iv_flash);

        textureView = findViewById(R.id.textureView);
        tv_local_ocr = findViewById(R.id.tv_local_ocr);
        tv_all_ocr = findViewById(R.id.tv_all_ocr);
        iv_preview = findViewById(R.id.iv_preview);


        iv_trans = findViewById(R.id.iv_trans);
        iv_crop = findViewById(R.id.iv_crop);

        tv_sumSrc = findViewById(R.id.tv_sumSrc);
        // Lets long recognised or translated text scroll inside its TextView instead of growing
        // the panel.
        tv_sumSrc.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_sumDst = findViewById(R.id.tv_sumDst);
        tv_sumDst.setMovementMethod(ScrollingMovementMethod.getInstance());
        ll_move = findViewById(R.id.ll_move);
        ll_local_trans_content = findViewById(R.id.ll_local_trans_content);
        // Dragging ll_move slides the translation panel vertically by the finger's offset. Only
        // top and bottom change, so the panel keeps its height and horizontal position.
        ll_move.setOnTouchListener(new View.OnTouchListener() {
            private int lastY = 0;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int left = ll_local_trans_content.getLeft();
                int top = ll_local_trans_content.getTop();
                int right = ll_local_trans_content.getRight();
                int bottom = ll_local_trans_content.getBottom();
                // lastY holds the down position and is not updated on MOVE. Each move shifts the
                // panel's current bounds by y minus lastY. For example, down at 100 and move to
                // 130 shifts it 30 px down.
                int x = (int) event.getX();
                int y = (int) event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dy = y - lastY;
                        top += dy;
                        bottom += dy;
                        ll_local_trans_content.layout(left, top, right, bottom);
                        break;
                }
                // Returning true consumes ACTION_DOWN, which is required for the MOVE events of
                // the same gesture to keep arriving.
                return true;
            }
        });

        tv_lau_1.setText(lau_name_from);
        tv_lau_2.setText(lau_name_to);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.iv_close:
                finish();
                break;
            // Only the icon and the flash value change here. The next request built by takePicture
            // or takePreview picks up the new value.
            case R.id.iv_flash:
                if (flash == 1) {
                    flash = 2;
                    iv_flash.setImageResource(R.mipmap.new_flash_close);
                } else if (flash == 2) {
                    flash = 3;
                    iv_flash.setImageResource(R.mipmap.new_flash_open);
                } else if (flash == 3) {
                    flash = 1;
                    iv_flash.setImageResource(R.mipmap.new_flash_auto);
                }
                break;

            case R.id.iv_take:
                // Every capture requires a token and user data. Without them the user is sent to
                // login and no picture is taken.
                if (User.getToken().length() == 0 || User.getUserData() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }


                if (mCameraDevice == null) return;
                // Region mode captures without a quota check or dialog, because the quota is
                // charged later at rl_now_trans_2. Whole mode checks and charges NotVIP before
                // capturing. Its dialog stays up until the translation result or error arrives.
                if (mOcrType == 1) {
                    takePicture();
                } else {
                    boolean result = NotVIP.isNotVipOk_I2T_All(this);
                    if (result) {
                        NotVIP.setNotVipNumber_I2T_All(this);
                        dialog.show();
                        takePicture();
                    } else {
                        VipActivity.state(this);
                    }
                }
                break;

            // Tapping either image switches between the original photo and the translated render.
            case R.id.iv_preview:
                iv_preview.setVisibility(View.GONE);
                iv_trans.setVisibility(View.VISIBLE);
                break;

            case R.id.iv_trans:
                iv_preview.setVisibility(View.VISIBLE);
                iv_trans.setVisibility(View.GONE);
                break;

            // Stops any speech and restores the shooting bar. iv_preview and iv_trans are hidden
            // by SwitchTakeBottom(false).
            case R.id.tv_back_camera:  //全部返回
                Text2VoiceService.over(this);
                SwitchTakeBottom(false);
                break;
            case R.id.tv_back_camera_2://局部返回
                Text2VoiceService.over(this);
                iv_crop.setVisibility(View.GONE);
                findViewById(R.id.ll_local_bottom).setVisibility(View.GONE);
                SwitchTakeBottom(false);
                break;
            // Leaves the region results. It hides the crop view and both result panels, then calls
            // setTransing(false) to reset the crop view's translating flag.
            case R.id.tv_back_camera_3://翻译局部返回
                iv_crop.setVisibility(View.GONE);
                findViewById(R.id.ll_local_trans_content).setVisibility(View.GONE);
                findViewById(R.id.ll_local_trans_content_bottom).setVisibility(View.GONE);
                findViewById(R.id.ll_local_bottom).setVisibility(View.GONE);

                SwitchTakeBottom(false);
                iv_crop.setTransing(false);
                break;


            // Changes only the mode and the highlight. The new mode takes effect at the next
            // capture.
            case R.id.tv_all_ocr:
                mOcrType = 2;
                tv_local_ocr.setBackgroundResource(R.drawable.ll_take_ocr_bg_6);
                tv_all_ocr.setBackgroundResource(R.drawable.tv_take_ocr_bg_8);
                break;
            case R.id.tv_local_ocr:
                mOcrType = 1;
                tv_local_ocr.setBackgroundResource(R.drawable.tv_take_ocr_bg_8);
                tv_all_ocr.setBackgroundResource(R.drawable.ll_take_ocr_bg_6);
                break;

            // getvoice(2) must run first because it fills languages_to_voice, which is passed to
            // the speech service. dialog2 closes when the service reports back through EventBus.
            case R.id.rl_click_1: //播放
                dialog2.show();
                getvoice(2);
                Text2VoiceService.state(this, sumDst, languages_to_voice, 1);
                break;
            case R.id.rl_click_2: //复制
                setClipboardManager(sumDst);
                break;
            case R.id.rl_click_3: //分享
                putText(1, sumDst);
                break;
            case R.id.rl_click_4:  //编辑翻译
                startTransEdit();
                break;
            // Sends the same filePath to translation again, with the languages currently selected.
            case R.id.rl_again_trans: //再来
                Text2VoiceService.over(this);
                dialog.show();
                YouDaoAllTrans();
                break;

            // The choice is stored both in the fields and in SP. startTransEdit reads SP, and the
            // next launch restores the choice.
            case R.id.rl_lau_1:
                DialogOcrLau.showRemindDialog(this, 1, 2, lau_abbr_from, new DialogOcrLau.DialogCallBack() {
                    @Override
                    public void click(String lau_name, String lau_abbr) {
                        tv_lau_1.setText(lau_name);
                        lau_name_from = lau_name;
                        lau_abbr_from = lau_abbr;
                        SP.setParam(Photo2Activity.this, "trans_image_name_from", lau_name);
                        SP.setParam(Photo2Activity.this, "trans_image_abbr_to_youdao", lau_abbr);
                        DialogOcrLau.hideRemindDialog();
                    }
                });
                break;
            case R.id.rl_lau_2:  //翻译成
                DialogOcrLau.showRemindDialog(this, 2, 2, lau_abbr_to, new DialogOcrLau.DialogCallBack() {
                    @Override
                    public void click(String lau_name, String lau_abbr) {
                        tv_lau_2.setText(lau_name);
                        lau_name_to = lau_name;
                        lau_abbr_to = lau_abbr;
                        SP.setParam(Photo2Activity.this, "trans_image_name_from2", lau_name);
                        SP.setParam(Photo2Activity.this, "trans_image_abbr_to2_youdao", lau_abbr);
                        DialogOcrLau.hideRemindDialog();
                    }
                });
                break;
            // Region translate. It checks and charges the quota, then crops and saves on a worker
            // thread. YouDaoAllTrans is called only after the save, so filePath names the new
            // cropped file.
            case R.id.rl_now_trans_2://局部翻译
                boolean b = NotVIP.isNotVipOk_I2T_Local(this);

                if (b) {
                    NotVIP.setNotVipNumber_I2T_Local(this);
                } else {
                    VipActivity.state(this);
                    return;
                }

                dialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A timestamped name gives each crop its own file, so an earlier file is
                        // not overwritten.
                        filePath = "/sdcard/Translator/file/" + System.currentTimeMillis() + ".jpg";

                        mBitampCrop = iv_crop.crop();
                        FileHelps.saveJPGE_After(getApplicationContext(), mBitampCrop, filePath, 70);
                        YouDaoAllTrans();
                    }
                }).start();
                // Runs on the UI thread right after the worker starts, not after translation
                // finishes. It is undone by the clear and back actions.
                iv_crop.setTransing(true);
                break;

            // Resets the static results too, so copy and speech have nothing to act on until the
            // next translation.
            case R.id.tv_clear_local_trans:  //清空局部
                iv_crop.setTransing(false);
                findViewById(R.id.ll_local_trans_content).setVisibility(View.GONE);
                findViewById(R.id.ll_local_trans_content_bottom).setVisibility(View.GONE);
                findViewById(R.id.ll_local_bottom).setVisibility(View.VISIBLE);
                sumSrc = "";
                sumDst = "";
                tv_sumSrc.setText("");
                tv_sumDst.setText("");
                break;

            // Speaks the source text with flag 0 and the target text with flag 1. The flag comes
            // back as the event object in onEventMainThread.
            case R.id.tv_local_from:
                dialog2.show();
                getvoice(1);
                Text2VoiceService.state(this, sumSrc, languages_from_voice, 0);
                break;
            case R.id.tv_local_to:
                dialog2.show();
                getvoice(2);
                Text2VoiceService.state(this, sumDst, languages_to_voice, 1);
                break;
            case R.id.tv_local_copy:
                setClipboardManager(sumDst);
                break;
            case R.id.tv_local_edit:
                startTransEdit();
                break;

            default:
                break;
        }
    }

    /**
     * Maps the stored language names to codes by matching chinaname, taking the first match in
     * each list. If a name has no match, it falls back to "zh-Hans" or "en". The names are read
     * from SP rather than from the fields.
     */
    private void startTransEdit() {
        String lau_name_from = (String) SP.getParam(this, "trans_image_name_from", "简体中文");
        String lau_name_to = (String) SP.getParam(this, "trans_image_name_from2", "英语");

        String languages_from = "";
        String languages_to = "";
        List<LanguageBean> languageBeans = GetLanguage.getLanguage(false);
        for (int i = 0; i < languageBeans.size(); i++) {
            String chinaname = languageBeans.get(i).getChinaname();
            if (chinaname.equals(lau_name_from)) {
                languages_from = languageBeans.get(i).getLanguages();
                break;
            }
        }
        for (int i = 0; i < languageBeans.size(); i++) {
            String chinaname = languageBeans.get(i).getChinaname();
            if (chinaname.equals(lau_name_to)) {
                languages_to = languageBeans.get(i).getLanguages();
                break;
            }
        }

        if (TextUtils.isEmpty(languages_from)) {
            languages_from = "zh-Hans";
        }

        if (TextUtils.isEmpty(languages_to)) {
            languages_to = "en";
        }
        startActivity(new Intent(Photo2Activity.this, SetText3Activity.class)
                .putExtra("mTextLau", languages_from)
                .putExtra("mTextToLau", languages_to)
                .putExtra("mType", "ccc2")
        );
    }


    /**
     * Reads filePath as Base64 and asks OcrTranslate for a lookup with a 6000 timeout and server
     * rendering on. It is called on the UI thread from rl_again_trans and the capture listener,
     * and from a worker thread for region translation. All view updates are posted through
     * runOnUiThread.
     */
    private void YouDaoAllTrans() {
        String base64 = TestReadStringActivity.loadAsBase64(filePath);
        Language from = LanguageUtils.getLangByCode(lau_abbr_from);
        Language to = LanguageUtils.getLangByCode(lau_abbr_to);
        OcrTranslateParameters ocrP = new OcrTranslateParameters.Builder().timeout(6000)
                .from(from)
                .to(to)
                .serverRender(true)
                .build();

        OcrTranslate.getInstance(ocrP).lookup(base64, "requestid", new OcrTranslateListener() {

            @Override
            public void onError(final TranslateErrorCode error, String requestId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) dialog.dismiss();
                        // The error code is appended to the toast so failures can be told apart.
                        Toast.makeText(Photo2Activity.this, "翻译失败,请重试" + error.getCode(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResult(OCRTranslateResult result, String imagePath, String requestId) {
                // Both strings are rebuilt on each result. Each region adds one line, and any
                // region text equal to the literal "null" is skipped. For example, contexts "Hi"
                // and "null" give sumSrc "Hi\n".
                sumSrc = "";
                sumDst = "";
                List<Region> regions = result.getRegions();
                for (int i = 0; i < regions.size(); i++) {
                    Region region = regions.get(i);
                    String context = region.getContext();
                    String tranContent = region.getTranContent();
                    if (!context.equals("null")) {
                        sumSrc += context + "\n";
                    }
                    if (!tranContent.equals("null")) {

                        sumDst += tranContent + "\n";
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mOcrType is read when the result arrives. Region mode shows the text
                        // panels. Whole mode decodes the rendered image from Base64 and displays
                        // it.
                        if (mOcrType == 1) {
                            CloseDialoging();
                            findViewById(R.id.ll_local_bottom).setVisibility(View.GONE);
                            findViewById(R.id.ll_local_trans_content).setVisibility(View.VISIBLE);
                            findViewById(R.id.ll_local_trans_content_bottom).setVisibility(View.VISIBLE);


                            tv_sumSrc.setText(sumSrc);
                            tv_sumDst.setText(sumDst);
                            Toast.makeText(Photo2Activity.this, "翻译成功", Toast.LENGTH_SHORT).show();
                        } else {
                            byte[] decode = null;

                            decode = Base64.getDecoder().decode(result.getRenderImage());

                            AllTransSucces(decode);
                        }
                    }
                });
            }

        });
    }

    /**
     * true shows the results bar and hides the flash button. false restores the shooting bar and
     * flash, and hides both result images.
     */
    private void SwitchTakeBottom(boolean type) {
        if (type) {
            findViewById(R.id.ll_take_bottom).setVisibility(View.GONE);
            findViewById(R.id.ll_trans_bottom).setVisibility(View.VISIBLE);
            iv_flash.setVisibility(View.GONE);
        } else {
            iv_preview.setVisibility(View.GONE);
            iv_trans.setVisibility(View.GONE);
            findViewById(R.id.ll_take_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_trans_bottom).setVisibility(View.GONE);
            iv_flash.setVisibility(View.VISIBLE);
        }
    }

    private void CloseDialoging() {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Glide loads the decoded bytes directly, so the rendered image is never written to a file.
     */
    private void AllTransSucces(byte[] decode) {

        CloseDialoging();
        SwitchTakeBottom(true);

        iv_trans.setVisibility(View.VISIBLE);
        Glide.with(this).load(decode).into(iv_trans);
        Toast.makeText(this, "翻译成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Null or empty text is ignored without a toast. Otherwise the text is trimmed before it is
     * placed on the clipboard.
     */
    private void setClipboardManager(String mes) {
        if (mes == null || mes.length() == 0) return;
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null) cmb.setText(mes.trim());
        show(getString(R.string.base_copy_ok));
    }

    /**
     * 发送内容
     */
    public void putText(int type, String text) {
        if (type == 2) {
            boolean result = NotVIP.ShareAdd(this);
            if (!result) {
                NotVIP.NOT_VIP_FREQUENCY_IMAGE_TO_TEXT_NUMBER = 2;
                NotVIP.setShareAdd(this);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.base_put_text_title)));
    }


    /**
     * takePicture stops the repeating preview before each shot. Once the still completes, this
     * resets the autofocus trigger on the still builder and restarts the stored preview request.
     * Without that restart the preview stays frozen.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            try {
                mPreviewSession.setRepeatingRequest(mCaptureRequest, null, null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
        }
    };

    /**
     * Registered with a null handler from setCameraCharacteristics, so it is called on the thread
     * that registered it. The decode and save work is then moved onto a new thread.
     */
    private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // When storage is unavailable, the frame is still acquired and closed. This frees one
            // of the reader's two buffers, so later captures can be delivered.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(getApplicationContext(), "你的sd卡不可用。", Toast.LENGTH_SHORT).show();
                reader.acquireNextImage().close();
                CloseDialoging();
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //存储
                    Image image = reader.acquireNextImage();
                    // A JPEG Image has a single plane that holds the compressed bytes, which
                    // BitmapFactory then decodes.
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    byte[] data = new byte[buffer.remaining()];
                    buffer.get(data);
                    filePath = "/sdcard/Translator/file/" + System.currentTimeMillis() + ".jpg";

                    mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // The EXIF orientation of the JPEG gives the angle. When it is non-zero, the
                    // rotated bitmap replaces mBitmap, so later crops and saves see an upright
                    // image.
                    int angle = FileUtil.getOrientation(data);
                    Bitmap mBitmap2 = null;
                    if (angle != 0) {
                        mBitmap2 = FileUtil.rotaingImageView(angle, mBitmap);
                        mBitmap = mBitmap2;
                    }
                    if (mOcrType == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.iv_flash).setVisibility(View.GONE);
                                findViewById(R.id.ll_all_trans).setVisibility(View.GONE);
                                findViewById(R.id.ll_take_bottom).setVisibility(View.GONE);
                                findViewById(R.id.ll_local_bottom).setVisibility(View.VISIBLE);
                                iv_crop.setVisibility(View.VISIBLE);
                                iv_crop.setImageBitmap(mBitmap);

                                // The default crop box sits on an 8x8 grid, from column 3 to 5 and
                                // row 4 to 5, in the order leftTop, rightTop, rightBottom,
                                // leftBottom. For a 4000x3000 bitmap the cells are 500x375, giving
                                // corners (1500,1500), (2500,1500), (2500,1875) and (1500,1875).
                                int numberOfXMatrices = 8;
                                int numberOfYMatrices = 8;
                                int screenWidth = mBitmap.getWidth();
                                int screenHeight = mBitmap.getHeight();
                                int cellWidth = screenWidth / numberOfXMatrices;
                                int cellHeight = screenHeight / numberOfYMatrices;
                                int cellCount = 3;
                                Point[] points = new Point[4];
                                points[0] = new Point(cellWidth * cellCount, 4 * cellHeight);
                                points[1] = new Point(cellWidth * 5, 4 * cellHeight);
                                points[2] = new Point(cellWidth * 5, 5 * cellHeight);
                                points[3] = new Point(cellWidth * cellCount, 5 * cellHeight);
                                iv_crop.setCropPoints(points);
                            }
                        });
                    } else {
                        // Whole mode saves before posting to the UI thread, so YouDaoAllTrans
                        // reads a complete file at filePath.
                        FileHelps.saveJPGE_After(getApplicationContext(), mBitmap, filePath, 70);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iv_preview.setVisibility(View.VISIBLE);
                                findViewById(R.id.ll_all_trans).setVisibility(View.GONE);
                                Glide.with(Photo2Activity.this).load(filePath).into(iv_preview);
                                YouDaoAllTrans();
                            }
                        });
                    }
                    // Closing the image after either branch returns its buffer to the reader.
                    image.close();
                }
            }).start();
        }
    };

    /**
     * Once the device is open, the preview starts. A disconnect or error releases the device
     * through stopCamera.
     */
    private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            mCameraDevice = cameraDevice;
            takePreview();
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            stopCamera();
        }

        @Override
        public void onError(CameraDevice cameraDevice, int i) {
            stopCamera();
        }
    };


    /**
     * The size bounds are set before opening because setCameraCharacteristics uses them through
     * getBestSupportedSize. If the texture is not ready yet, opening waits for
     * onSurfaceTextureAvailable.
     */
    private void startCamera() {
        maxPreviewSize = new Point(1920, 1080);
        minPreviewSize = new Point(1280, 720);
        if (textureView.isAvailable()) {
            if (mCameraDevice == null) {
                openCamera();
            }
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            previewViewSize = new Point(width, height);
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        }


        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            stopCamera();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }

    };

    /**
     * Builds a new still request each time. It applies the flash setting, continuous autofocus, an
     * auto-exposure precapture start and the JPEG orientation, with the reader as the target. It
     * then stops the preview and captures; captureCallback resumes the preview and the reader
     * listener gets the JPEG.
     */
    private void takePicture() {
        try {
            // mPreviewSession stays null until the session is configured. A tap before then just
            // closes the dialog that the whole-mode branch showed.
            if (mCameraDevice == null || mPreviewSession == null) {
                CloseDialoging();
                return;
            }
            captureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            applyFlash(flash);

            //手机对焦
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START);

            //获取手机方向
            captureRequestBuilder.addTarget(imageReader.getSurface());
            // For example, a display at ROTATION_90 gives JPEG_ORIENTATION 0, and ROTATION_270
            // gives 180.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            captureRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATIONS.get(rotation));
            //停止连续取景

            mPreviewSession.stopRepeating();
            //捕获图片
            CaptureRequest captureRequest = captureRequestBuilder.build();
            mPreviewSession.capture(captureRequest, captureCallback, null);

        } catch (CameraAccessException e) {
            e.printStackTrace();
            CloseDialoging();
        }
    }

    /**
     * The reader and preview size are set up before the permission check. Without the camera
     * permission, it requests permission with code 101 and returns; onRequestPermissionsResult
     * calls this method again if permission is granted. The null handler delivers stateCallback on
     * the calling thread.
     */
    private void openCamera() {
        //获取摄像头管理
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

        setCameraCharacteristics(manager);
        try {
            //判断权限
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                String[] perms = {Manifest.permission.CAMERA};
                ActivityCompat.requestPermissions(this, perms, 101);
                return;
            }

            //打开相机

            manager.openCamera(mCameraId, stateCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the supported SurfaceTexture output sizes and runs getBestSupportedSize twice on them.
     * The reader and the preview therefore get the same size. Any previous reader is closed first
     * because this runs on every openCamera call.
     */
    private void setCameraCharacteristics(CameraManager manager) {
        try {
            //获取相机特征器
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(mCameraId);
            //获取相机输出
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] outputSizes = map.getOutputSizes(SurfaceTexture.class);
            //获取最佳尺寸
            Size largest = getBestSupportedSize(Arrays.asList(outputSizes));

            if (imageReader != null) imageReader.close();
            imageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 2);
            imageReader.setOnImageAvailableListener(imageAvailableListener, null);

            previewSize = getBestSupportedSize(Arrays.asList(outputSizes));
            Log.e("fuck", previewSize.getWidth() + ">>>" + previewSize.getHeight());
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
        }
    }


    /**
     * Writes the mode into whichever builders exist: the still builder, the preview builder, or
     * both. 1 is auto-flash exposure. 2 keeps auto-exposure on with the flash off. 3 puts the
     * still builder in torch mode.
     */
    private void applyFlash(int flash) {
        switch (flash) {
            case 1:
                //自动闪光
                if (captureRequestBuilder != null) {
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                }
                if (mCaptureRequestBuilder != null) {
                    mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                }
                break;
            case 2:
                //禁止闪光
                if (captureRequestBuilder != null) {
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                }
                if (mCaptureRequestBuilder != null) {
                    mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    mCaptureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                }
                break;
            case 3:
                //拍照时闪光灯常亮
                if (captureRequestBuilder != null) {
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                }
                if (mCaptureRequestBuilder != null) {
                    mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    mCaptureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sizes the texture buffer to previewSize and builds the preview request. It then opens a
     * session whose outputs include both the preview surface and the reader surface. The reader
     * has to be listed there to be a valid target for takePicture later. Session setup is
     * asynchronous, and mPreviewSession is set only in onConfigured.
     */
    private void takePreview() {
        SurfaceTexture mSurfaceTexture = textureView.getSurfaceTexture();
        mSurfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());

        Surface mSurface = new Surface(mSurfaceTexture);
        try {
            mCaptureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            applyFlash(flash);

            //手机对焦
            mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);


            mCaptureRequestBuilder.addTarget(mSurface);
            mCameraDevice.createCaptureSession(Arrays.asList(mSurface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {


                    try {
                        mCaptureRequest = mCaptureRequestBuilder.build();
                        mPreviewSession = session;
                        mPreviewSession.setRepeatingRequest(mCaptureRequest, null, null);//不断获取图像显示在预览中
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {

                }
            }, null);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the device and drops the session with it, so takePicture bails out instead of using a
     * closed session. The reader stays open until setCameraCharacteristics replaces it or
     * onDestroy closes it.
     */
    private void stopCamera() {
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
            mPreviewSession = null;
        }
    }

    /**
     * Sorts the sizes by width and then height, largest first, keeps those within the min and max
     * bounds, and starts from the largest. If none remain, it returns the first size of the input
     * list. Otherwise it scans for the first size whose height-to-width ratio is strictly closer
     * to the view ratio. For example, with 1920x1080, 1440x1080 and 1280x720 and a 1080x1440 view,
     * the ratio is 0.75 and 1440x1080 is chosen.
     */
    private Size getBestSupportedSize(List<Size> sizes) {
        Size defaultSize = sizes.get(0); //尺寸列表第一个元素

        Size[] tempSizes = sizes.toArray(new Size[0]);
        Arrays.sort(tempSizes, new Comparator<Size>() {
            @Override
            public int compare(Size o1, Size o2) {     //降序排序
                if (o1.getWidth() > o2.getWidth()) {
                    return -1;
                } else if (o1.getWidth() == o2.getWidth()) {
                    return o1.getHeight() > o2.getHeight() ? -1 : 1;
                } else {
                    return 1;
                }
            }
        });
        // Arrays.asList returns a fixed-size list, so the sorted sizes are copied into an
        // ArrayList before the removals below.
        sizes = new ArrayList<>(Arrays.asList(tempSizes));

        // Walking from the end means each removal only shifts entries that have already been
        // checked.
        for (int i = sizes.size() - 1; i >= 0; i--) {   //仅保留maxPreviewSize和minPreviewSize之间的尺寸
            if (maxPreviewSize != null && (sizes.get(i).getWidth() > maxPreviewSize.x || sizes.get(i).getHeight() > maxPreviewSize.y)) {
                sizes.remove(i);
            } else if (minPreviewSize != null && (sizes.get(i).getWidth() < minPreviewSize.x || sizes.get(i).getHeight() < minPreviewSize.y)) {
                sizes.remove(i);
            }
        }

        if (sizes.size() == 0) {
            return defaultSize;
        }  //列表大小为0，返回第一个元素
        Size bestSize = sizes.get(0);  //已经排序了，直接取第一个元素就好了
        float previewViewRatio;
        if (previewViewSize != null) {
            previewViewRatio = (float) previewViewSize.x / (float) previewViewSize.y;
        } else {
            previewViewRatio = (float) bestSize.getWidth() / (float) bestSize.getHeight();
        }
        // The ratio is normalised to at most 1, so portrait and landscape views compare against
        // height divided by width the same way. For example, 1440x1080 becomes 0.75.
        if (previewViewRatio > 1) {
            previewViewRatio = 1 / previewViewRatio;
        }
        // The loop stops at the first size that beats the largest one, not at the closest size
        // overall.
        for (Size s : sizes) {  //如果有符合的分辨率，则直接返回
            if (specificPreviewSize != null && specificPreviewSize.x == s.getWidth() && specificPreviewSize.y == s.getHeight()) {
                return s;
            }
            //取第一个比当前更接近预览比例的尺寸
            if (Math.abs((float) s.getHeight() / (float) s.getWidth() - previewViewRatio) < Math.abs(bestSize.getHeight() / (float) bestSize.getWidth() - previewViewRatio)) {
                bestSize = s;
                break;
            }
        }
        Log.e("ccc", bestSize.getHeight() + ">>>" + bestSize.getWidth());
        return bestSize;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries the camera open only for the request code used by openCamera, and only when the
        // first result is a grant.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) openCamera();
    }

    /**
     * Undoes the onCreate setup: it clears the static handle, unregisters from EventBus, recycles
     * both bitmaps and closes the reader.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (intance == this) intance = null;
        EventBus.getDefault().unregister(this);

        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (mBitampCrop != null && !mBitampCrop.isRecycled()) {
            mBitampCrop.recycle();
            mBitampCrop = null;
        }
        if (imageReader != null) imageReader.close();

    }

    /**
     * Public static results that outlive this instance. Translation writes them and clear resets
     * them, and onResume copies them back into the panels.
     */
    public static String sumSrc;
    public static String sumDst;

    @Override
    protected void onResume() {
        super.onResume();
        tv_sumSrc.setText("");
        tv_sumDst.setText("");
        tv_sumSrc.setText(sumSrc);
        tv_sumDst.setText(sumDst);

        MyApplication.iniYoudao();
    }

    /**
     * Takes four corners in the order leftTop, rightTop, rightBottom, leftBottom. Width is the
     * mean length of the top and bottom edges, and height is the mean of the left and right edges.
     * It then cuts an axis-aligned rectangle starting at leftTop, so a skewed shape is not
     * straightened. For example, (0,0), (100,0), (100,50), (0,50) gives 100x50.
     */
    public static Bitmap crop(Bitmap srcBmp, Point[] cropPoints) {

        if (srcBmp == null || cropPoints == null) {
            throw new IllegalArgumentException("srcBmp and cropPoints cannot be null");
        }
        if (cropPoints.length != 4) {
            throw new IllegalArgumentException("The length of cropPoints must be 4 , and sort by leftTop, rightTop, rightBottom, leftBottom");
        }

        Point leftTop = cropPoints[0];
        Point rightTop = cropPoints[1];
        Point rightBottom = cropPoints[2];
        Point leftBottom = cropPoints[3];

        //拿到上下两边的平均距离作为目标图像的宽度
        int cropWidth = (int) ((CropUtils.getPointsDistance(leftTop, rightTop) + CropUtils.getPointsDistance(leftBottom, rightBottom)) / 2d);
        //拿到左右两边的平均距离作为目标图像的高度
        int cropHeight = (int) ((CropUtils.getPointsDistance(leftTop, leftBottom) + CropUtils.getPointsDistance(rightTop, rightBottom)) / 2d);

        return Bitmap.createBitmap(srcBmp, leftTop.x, leftTop.y, cropWidth, cropHeight);
    }

    /**
     * type 1 fills the source voice code from lau_name_from, and any other type fills the target
     * code from lau_name_to. The first matching chinaname wins. If nothing matches, the earlier
     * value is kept, which is null before the first match.
     */
    public void getvoice(int type) {
        List<LanguageBean> languageBeans = GetLanguage.getLanguage(false);
        if (type == 1) {
            for (int i = 0; i < languageBeans.size(); i++) {
                String chinaname = languageBeans.get(i).getChinaname();
                if (chinaname.equals(lau_name_from)) {
                    languages_from_voice = languageBeans.get(i).getLanguages_voice();
                    break;
                }
            }
        } else {
            for (int i = 0; i < languageBeans.size(); i++) {
                String chinaname = languageBeans.get(i).getChinaname();
                if (chinaname.equals(lau_name_to)) {
                    languages_to_voice = languageBeans.get(i).getLanguages_voice();
                    break;
                }
            }
        }

    }


    /**
     * Every event closes the speech dialog first. Code 2 shows the message for flag 0 or 1, the
     * source or target speech. Code 4 reports a failed playback as either a network problem or a
     * playback failure, depending on connectivity.
     */
    @Subscribe
    public void onEventMainThread(Evenbus eb) {
        if (dialog2 != null) {
            dialog2.dismiss();
        }
        if (eb.getCode() == 2) {
            if ((int) eb.getObject() == 0) {
                show(eb.getMes());
            } else if (1 == (int) eb.getObject()) {
                show(eb.getMes());
            }
        } else if (eb.getCode() == 3) {

        } else if (eb.getCode() == 4) {
            if (eb.getObject() != null
                    && ((int) eb.getObject() == 0 || 1 == (int) eb.getObject())) {
                if (!eb.isOk()) {
                    if (!isNetworkAvailable()) {
                        show(getString(R.string.setting_updata_notwork));
                    } else {
                        show(getString(R.string.base_playback_failed));
                    }
                }
            }
        } else if (eb.getCode() == 5) {
            if (((int) eb.getObject()) != 0) {
                int index = ((int) eb.getObject());
            }
        }
    }

    /**
     * Speech is stopped whenever the screen loses focus.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Text2VoiceService.over(this);
    }

    /**
     * Pairs with onStop, so the camera is held only while the screen is visible. On return from
     * the background the texture is usually still available, and the camera reopens at once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        startCamera();
    }

    /**
     * Releases the device and session. onStart reopens them through startCamera.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopCamera();
    }
}
