/*
 * Builds a photo-translate screen on the android.hardware.Camera API. It shows a live preview in a
 * SurfaceView; on the shutter it captures a JPEG, scales and rotates it, freezes it on screen and
 * hands the Bitmap to a listener for recognition. All behaviour hangs on mState: show() switches
 * the visible panels, and startPreview, takePicture and setFocusView act only in camera state. The
 * host calls onResume and onPause from its lifecycle. Afterwards it calls setText or overState to
 * move to result, back to loading, or back to camera.
 */
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.GetBitMapToBase64Listener;
import com.cjt2325.cameralibrary.listener.OnIsVipListener;

/**
 * 拍照翻译控件：相机预览、拍照按钮、语言栏和结果面板。
 * States: camera (preview and shutter), loading (the photo is held while the text is recognised and
 * translated; cancel is offered) and result (the text with play, share, open and close).
 */
public class JCameraCopyImageView extends FrameLayout implements SurfaceHolder.Callback {
    /**
     * Values of mState. Only show() assigns mState after construction.
     */
    private static final int STATE_CAMERA = 0, STATE_LOADING = 1, STATE_RESULT = 2;
    /** 图片最长边，更大的照片按 2 的倍数缩小 */
    private static final int MAX_SIDE = 2048;

    private SurfaceView mPreview;
    private ImageView mPhoto, mShutter, mPlay, mResultTo;
    private View mTop, mLoading, mResult;
    private TextView mResultText, mDuration;
    private GetLanguageView mLanguageView;

    /**
     * Open camera or null. It is null when onResume failed or after releaseCamera, and every
     * camera call checks it first.
     */
    private Camera mCamera;
    /**
     * Clockwise degrees (0, 90, 180 or 270), set in onResume. The same value sets the preview's
     * display orientation and rotates each captured Bitmap, so the frozen photo matches what the
     * preview showed.
     */
    private int mRotation;
    /**
     * True between surfaceCreated and surfaceDestroyed; setPreviewDisplay needs a live surface.
     */
    private boolean mSurfaceReady;
    private int mState = STATE_CAMERA;
    /**
     * Play button state: 1 playing, 2 idle. It starts idle.
     */
    private int mType = 2;

    private ClickListener mLeftClickListener;
    private GetBitMapToBase64Listener mGetBitMap;
    private OnIsVipListener mOnIsVipListener;
    /**
     * Optional host callbacks for the result panel and for cancelling the loading state; each is
     * checked for null before use.
     */
    private View.OnClickListener mOnClickListenerTo, mToImgClick, mPlayClickListener, mOnOverVoice, mOverLoading;

    public JCameraCopyImageView(Context context) {
        this(context, null);
    }

    public JCameraCopyImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JCameraCopyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.camera_copy_image_view, this);
        mPreview = findViewById(R.id.camera_preview);
        mPhoto = findViewById(R.id.camera_photo);
        mTop = findViewById(R.id.camera_top);
        mShutter = findViewById(R.id.camera_shutter);
        mLoading = findViewById(R.id.camera_loading);
        mResult = findViewById(R.id.camera_result);
        mResultText = findViewById(R.id.camera_result_text);
        mDuration = findViewById(R.id.camera_result_duration);
        mPlay = findViewById(R.id.camera_result_play);
        mResultTo = findViewById(R.id.camera_result_to);
        mLanguageView = findViewById(R.id.camera_language);
        mPreview.getHolder().addCallback(this);
        // Tapping the preview asks for a one-shot autofocus.
        mPreview.setOnClickListener(v -> setFocusView());
        findViewById(R.id.camera_back).setOnClickListener(v -> {
            if (mLeftClickListener != null) {
                mLeftClickListener.onClick();
            }
        });
        mShutter.setOnClickListener(v -> takePicture());
        // Cancel runs the host's handler first and then returns to camera state, so isLoading()
        // reports false for any result that arrives afterwards.
        findViewById(R.id.camera_loading_cancel).setOnClickListener(v -> {
            if (mOverLoading != null) {
                mOverLoading.onClick(v);
            }
            overState(0);
        });
        // 播放中再点一次是停止（监听收到 null）
        mPlay.setOnClickListener(v -> {
            if (mPlayClickListener == null) {
                return;
            }
            // The icon and mType flip before the host is called, so the host sees the new state.
            // Idle (2) tapped becomes 1 and gets onClick(view); playing (1) tapped becomes 2 and
            // gets onClick(null).
            if (mType == 2) {
                setType(1);
                mPlayClickListener.onClick(v);
            } else {
                setType(2);
                mPlayClickListener.onClick(null);
            }
        });
        // 结果面板的目标语言：换过目标语言后点它重新翻译，否则打开语言选择
        mResultTo.setOnClickListener(v -> {
            // mToImgClick is set only by setToImg. Passing null there makes taps fall back to
            // mOnClickListenerTo.
            View.OnClickListener l = mToImgClick != null ? mToImgClick : mOnClickListenerTo;
            if (l != null) {
                l.onClick(v);
            }
        });
        // Close lets the host stop playback first; overState(0) then resets the play button and
        // reopens the camera view.
        findViewById(R.id.camera_result_close).setOnClickListener(v -> {
            if (mOnOverVoice != null) {
                mOnOverVoice.onClick(v);
            }
            overState(0);
        });
    }

    /** 顶部留出状态栏的高度（px） */
    public void setTopViewType(int topHeight) {
        mTop.setPadding(0, topHeight, 0, 0);
    }

    public void setLeftClickListener(ClickListener clickListener) {
        mLeftClickListener = clickListener;
    }

    public void setOnGetBitMapToBase64(GetBitMapToBase64Listener listener) {
        mGetBitMap = listener;
    }

    public void setOnIsVipListener(OnIsVipListener listener) {
        mOnIsVipListener = listener;
    }

    public void setOnClickListenerFrom(View.OnClickListener from) {
        mLanguageView.setOnClickListenerFrom(from);
    }

    public void setOnClickListenerTo(View.OnClickListener to) {
        mOnClickListenerTo = to;
        // Stored as well as passed on, because the result panel's target icon falls back to it.
        mLanguageView.setOnClickListenerTo(to);
    }

    public void setFromImg(int res) {
        mLanguageView.setFromimg(res);
    }

    /** onClick 非空时，点结果面板里的目标语言图标会调用它（重新翻译） */
    public void setToImg(int res, View.OnClickListener onClick) {
        mLanguageView.setToImg(res);
        // Keeps the result panel's icon in step with the language bar's target icon.
        mResultTo.setImageResource(res);
        mToImgClick = onClick;
    }

    /** 播放（view 为 null 表示停止） */
    public void setPlayClickListener(View.OnClickListener l) {
        mPlayClickListener = l;
    }

    /** 分享 */
    public void setShareClickListener(View.OnClickListener l) {
        // Wired straight onto the share button, so the listener receives that button as its view.
        findViewById(R.id.camera_result_share).setOnClickListener(l);
    }

    /** 全屏查看 */
    public void setOpenClickListener(View.OnClickListener l) {
        findViewById(R.id.camera_result_open).setOnClickListener(l);
    }

    /** 关闭结果面板时停止播放 */
    public void setOnOverVoice(View.OnClickListener l) {
        mOnOverVoice = l;
    }

    /** 识别/翻译中点取消 */
    public void setOverLoading(View.OnClickListener l) {
        mOverLoading = l;
    }

    /** 正在等识别或翻译结果；取消后迟到的结果不再显示 */
    public boolean isLoading() {
        return mState == STATE_LOADING;
    }

    /** 显示结果文字 */
    public void setText(String text) {
        // A null text shows as empty. The panel switches to result from any state, so a caller
        // that must drop late results checks isLoading() first.
        mResultText.setText(text == null ? "" : text);
        show(STATE_RESULT);
    }

    /** 播放按钮：1 播放中，2 空闲 */
    public void setType(int type) {
        mType = type;
        // Any value other than 2 shows the pause icon.
        mPlay.setImageResource(type == 2 ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause);
        if (type == 2) {
            // The duration label is cleared only when going idle.
            mDuration.setText("");
        }
    }

    /** 播放时长（毫秒） */
    public void setDuration(int ms) {
        // Rounds up to whole seconds: 1500 ms gives 2", 1000 ms gives 1", 1 ms gives 1".
        mDuration.setText((ms + 999) / 1000 + "\"");
    }

    /**
     * -1 / 0：回到拍照；1：播放按钮复位；2：清掉结果，重新等待翻译。
     */
    public void overState(int state) {
        // Any value other than 1 or 2 takes the camera branch, not only -1 and 0.
        if (state == 1) {
            setType(2);
        } else if (state == 2) {
            mResultText.setText("");
            // Enters loading without touching the camera. The held photo stays visible, because
            // only camera state clears it.
            show(STATE_LOADING);
        } else {
            setType(2);
            show(STATE_CAMERA);
            // Needed because the camera stops its preview after taking a picture. startPreview
            // returns quietly if the camera or surface isn't ready.
            startPreview();
        }
    }

    private void show(int state) {
        mState = state;
        // The shutter and the frozen photo never show together; the photo shows in both loading
        // and result.
        mShutter.setVisibility(state == STATE_CAMERA ? VISIBLE : GONE);
        mPhoto.setVisibility(state == STATE_CAMERA ? GONE : VISIBLE);
        mLoading.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        mResult.setVisibility(state == STATE_RESULT ? VISIBLE : GONE);
        if (state == STATE_CAMERA) {
            // Drops the view's reference to the last captured Bitmap.
            mPhoto.setImageBitmap(null);
        }
    }

    /** 打开相机（后置），预览界面已就绪时开始预览 */
    public void onResume() {
        // The camera is opened only once. A second onResume without onPause only retries the
        // preview.
        if (mCamera == null) {
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                // Falls back to camera 0 when no camera reports back-facing.
                int id = 0;
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        id = i;
                        break;
                    }
                }
                mCamera = Camera.open(id);
                // getRotation returns 0 to 3 quarter turns, so times 90 gives degrees.
                int degrees = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
                // With the sensor mounted at 90 and display rotation 0 this gives 90. With the
                // display turned to 90 it gives (90 - 90 + 360) % 360 = 0.
                mRotation = Camera.getNumberOfCameras() > 0 ? (info.orientation - degrees + 360) % 360 : 0;
                mCamera.setDisplayOrientation(mRotation);
                Camera.Parameters p = mCamera.getParameters();
                // Continuous-picture focus is set only when the device lists it. Otherwise the
                // parameters are left as they are and focus relies on tap autofocus.
                if (p.getSupportedFocusModes() != null && p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    mCamera.setParameters(p);
                }
            } catch (RuntimeException e) {
                // 没有相机或没有相机权限
                releaseCamera();
                // mCamera is null afterwards, so shutter and focus taps do nothing until a later
                // onResume succeeds.
                return;
            }
        }
        // Also reached when the camera was already open.
        startPreview();
    }

    /** 停止预览并释放相机 */
    public void onPause() {
        // The camera is handed back even if the surface stays; the next onResume reopens it.
        releaseCamera();
    }

    /** 对焦 */
    public void setFocusView() {
        if (mCamera != null && mSurfaceReady && mState == STATE_CAMERA) {
            try {
                // The focus result isn't used, hence the null callback. The catch covers autoFocus
                // throwing when the preview isn't running.
                mCamera.autoFocus(null);
            } catch (RuntimeException ignored) {
            }
        }
    }

    private void startPreview() {
        // All three conditions must hold. onResume, surfaceCreated and overState(0) each call
        // this, and the last of them to run actually starts the preview.
        if (mCamera == null || !mSurfaceReady || mState != STATE_CAMERA) {
            return;
        }
        try {
            // The holder is bound again on every start, since the surface may have been recreated.
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.startPreview();
        } catch (Exception ignored) {
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Stops the preview before releasing, then nulls mCamera so every other method sees
            // the camera as gone.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** 先问次数（不够时去开会员），再拍照 */
    private void takePicture() {
        if (mCamera == null || mState != STATE_CAMERA) {
            return;
        }
        // The quota check runs before any state change. When it fails, onOpenVip takes over and
        // the view stays in camera state.
        if (mOnIsVipListener != null && !mOnIsVipListener.isok()) {
            mOnIsVipListener.onOpenVip();
            return;
        }
        // Loading is entered before capture, so a second shutter tap fails the state check above
        // and is ignored.
        show(STATE_LOADING);
        try {
            // Shutter and raw callbacks are null; only the JPEG bytes are used.
            mCamera.takePicture(null, null, (data, camera) -> onPicture(data));
        } catch (RuntimeException e) {
            // If capture can't start, return to camera state and restart the preview.
            overState(0);
        }
    }

    private void onPicture(byte[] data) {
        Bitmap bitmap = null;
        if (data != null && data.length > 0) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, o);
            o.inJustDecodeBounds = false;
            o.inSampleSize = 1;
            // Doubles the sample size until the longest side fits MAX_SIDE. A 4000×3000 photo is
            // 4000 > 2048 at size 1 and 2000 at size 2, so it decodes at about 2000×1500.
            while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > MAX_SIDE) {
                o.inSampleSize *= 2;
            }
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, o);
            // Rotated by mRotation so the photo is upright as in the preview. createBitmap with
            // filtering gives a new, smoothed bitmap.
            if (bitmap != null && mRotation != 0) {
                Matrix m = new Matrix();
                m.postRotate(mRotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
        }
        // Shows the frozen photo behind the loading panel, or clears it when decoding gave null.
        mPhoto.setImageBitmap(bitmap);
        // 图片读不出来时也交给监听（null），由它报错并复位
        if (mGetBitMap != null) {
            mGetBitMap.onBitmapToBase64Str(bitmap);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseCamera();
    }
}
