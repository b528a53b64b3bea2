/*
 * Two file helpers that create missing parent folders before writing. copy streams a file in 8 KB
 * chunks and lets IOException reach the caller; saveJPGE_After encodes a Bitmap as JPEG and only
 * logs failures.
 */
package com.meltavio.translator.app;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类。
 */
public class FileHelps {

    /**
     * 复制文件，目标文件夹不存在时先创建；已有的目标文件被覆盖。
     */
    public static void copy(String srcPath, String dstPath) throws IOException {
        File dst = new File(dstPath);
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs isn't checked; if the folder can't be made, opening the output
            // throws FileNotFoundException.
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(srcPath);
        try {
            // Opened inside the input's try, so the input is closed even when the destination
            // can't be opened.
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[8192];
                int len;
                // read returns -1 only at end of file, and len may be shorter than the buffer, so
                // only len bytes are written.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * 把图片以 JPEG（quality 0-100）保存到 path，文件夹不存在时先创建。
     * Runs on the calling thread. A null bitmap or a write failure leaves no usable file; the
     * error is only logged.
     */
    public static void saveJPGE_After(Context context, Bitmap bitmap, String path, int quality) {
        if (bitmap == null || path == null) {
            // Returns without writing anything.
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // quality goes straight to the encoder, 100 being the highest.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
