/*
 * Saves one Bitmap as a JPEG on a background thread and hands the result to a
 * GetLongImagesHelp.OnIOState listener. The listener field is read only when the result is
 * delivered, so setOnIOstate can come after setImage as long as it comes before delivery.
 * onDestroy may be called at any time and only suppresses delivery.
 */
package com.meltavio.translator.ui.fragment.img2text;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.meltavio.translator.ui.text.GetLongImagesHelp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把拍照得到的图片写成文件（给 OCR 用）。The file goes to SET_BASE_IMAGES_PATH, a cache folder that
 * is emptied after each OCR and at app start. The file is written on a worker thread and OnIOState
 * is called back on the main thread; onDestroy drops a pending callback.
 */
public class SetImageToFile {
    /** 拍照翻译图片的缓存文件夹 */
    public static final String SET_BASE_IMAGES_PATH = GetLongImagesHelp.uri + "cache/images/";

    private Bitmap mBitmap;
    private GetLongImagesHelp.OnIOState mOnIOState;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean isDestroy = false;

    public SetImageToFile(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public void setOnIOstate(GetLongImagesHelp.OnIOState onIOState) {
        this.mOnIOState = onIOState;
    }

    /**
     * 保存为 JPEG，文件名为 时间.jpg。A null bitmap ends in error().
     */
    public void setImage() {
        // The bitmap is captured before the thread starts, so an onDestroy during the write does
        // not null it under the worker.
        final Bitmap bitmap = mBitmap;
        new Thread(() -> {
            try {
                if (bitmap == null) {
                    throw new IOException("bitmap null");
                }
                File dir = new File(SET_BASE_IMAGES_PATH);
                if (!dir.exists() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir.getPath());
                }
                // Every call writes a new file. Emptying the folder is left to deleteDirWihtFile.
                File file = new File(dir, System.currentTimeMillis() + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                try {
                    // compress reports failure by returning false rather than throwing, hence the
                    // explicit check. Quality 100 is the highest JPEG quality.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                        throw new IOException("compress failed");
                    }
                    out.flush();
                } finally {
                    out.close();
                }
                deliver(file, null);
            } catch (Throwable e) {
                deliver(null, e);
            }
        }).start();
    }

    /**
     * 释放：丢弃还没返回的结果（图片本身不回收，它仍属于拍照控件）。
     */
    public void onDestroy() {
        isDestroy = true;
        mBitmap = null;
        // Removes results already posted but not yet run. The flag covers a result posted after
        // this call.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void deliver(final File file, final Throwable error) {
        mHandler.post(() -> {
            if (isDestroy || mOnIOState == null) {
                return;
            }
            if (error == null) {
                mOnIOState.ok(file);
            } else {
                mOnIOState.error(error);
            }
        });
    }

    /**
     * 删除文件夹及其中所有文件（传入文件时只删该文件）。Nothing happens for null or a missing path.
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        // Children go first because File.delete() fails on a folder that is not empty.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteDirWihtFile(file);
                }
            }
        }
        dir.delete();
    }
}
