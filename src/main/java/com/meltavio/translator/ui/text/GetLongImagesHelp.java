package com.meltavio.translator.ui.text;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 长截图：把一个 View（ScrollView 则是它的全部内容）画成一张图片，保存到 uri + "images/"。
 * The view is drawn on the main thread, the file is written on a worker thread, and OnIOState is
 * called back on the main thread. onDestroy drops a pending callback; the helper can be used again
 * afterwards.
 */
public class GetLongImagesHelp {
    /** 应用在外部存储上的根目录，例如 /storage/emulated/0/Translator/ */
    public static String uri = Environment.getExternalStorageDirectory().getPath() + "/Translator/";
    /** 图片太大、内存不足时 error 回调的 Throwable 的 message */
    public static String OOM_MES = "图片过大，内存不足，无法保存";

    public interface OnIOState {
        void ok(File file);

        void error(Throwable e);
    }

    private Activity mActivity;
    private OnIOState mOnIOState;
    private String mName = "image";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Raised by every ok() and onDestroy(); a result is delivered only if it still matches. */
    private volatile int mJob = 0;

    public GetLongImagesHelp(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 文件名前缀，文件名为 前缀_时间.jpg
     */
    public void setName(String name) {
        if (name != null && name.length() > 0) {
            this.mName = name;
        }
    }

    public void setOnIOstate(OnIOState onIOState) {
        this.mOnIOState = onIOState;
    }

    /**
     * 截图并保存。Must be called on the main thread with a view that has been laid out.
     */
    public void ok(View view) {
        final int job = ++mJob;
        if (view == null) {
            deliver(job, null, new IllegalArgumentException("view null"));
            return;
        }
        final Bitmap bitmap;
        try {
            bitmap = drawView(view);
        } catch (OutOfMemoryError e) {
            deliver(job, null, new Throwable(OOM_MES, e));
            return;
        } catch (Exception e) {
            deliver(job, null, e);
            return;
        }
        final File file = new File(uri + "images/", mName + "_" + System.currentTimeMillis() + ".jpg");
        new Thread(() -> {
            try {
                writeJpeg(bitmap, file);
                deliver(job, file, null);
            } catch (OutOfMemoryError e) {
                deliver(job, null, new Throwable(OOM_MES, e));
            } catch (Exception e) {
                deliver(job, null, e);
            } finally {
                bitmap.recycle();
            }
        }).start();
    }

    /**
     * 释放：丢弃还没返回的结果。
     */
    public void onDestroy() {
        mJob++;
        mHandler.removeCallbacksAndMessages(null);
    }

    /** A ScrollView is drawn with its whole child, not just the visible part; the background is white. */
    private static Bitmap drawView(View view) {
        View target = view;
        if (view instanceof ScrollView && ((ScrollView) view).getChildCount() > 0) {
            target = ((ScrollView) view).getChildAt(0);
        }
        int width = target.getWidth();
        int height = target.getHeight();
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("view not laid out");
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        target.draw(canvas);
        return bitmap;
    }

    private static void writeJpeg(Bitmap bitmap, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent.getPath());
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("compress failed");
            }
            out.flush();
        } finally {
            out.close();
        }
    }

    private void deliver(final int job, final File file, final Throwable error) {
        mHandler.post(() -> {
            if (job != mJob || mOnIOState == null) {
                return;
            }
            if (error == null) {
                mOnIOState.ok(file);
            } else {
                mOnIOState.error(error);
            }
        });
    }
}
