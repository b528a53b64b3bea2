package com.meltavio.translator.ui.news.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.Arrays;
import java.util.List;

public class FileUtil {

    private static final List<String> DOC_TYPES = Arrays.asList("doc", "docx", "ppt", "pptx", "xls", "xlsx", "txt", "pdf");

    /**
     * 是否为支持翻译的文档后缀
     */
    public static boolean getFileNameCheckType(String ext) {
        return ext != null && DOC_TYPES.contains(ext.toLowerCase());
    }

    /**
     * JPEG 的 EXIF 方向, 换算成要顺时针旋转的角度 (0/90/180/270)
     */
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null || jpeg.length < 4 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) return 0;
        int i = 2;
        while (i + 4 <= jpeg.length && (jpeg[i] & 0xFF) == 0xFF) {
            int marker = jpeg[i + 1] & 0xFF;
            int len = u16(jpeg, i + 2, false);
            if (marker == 0xDA || len < 2) break;
            int s = i + 4;
            if (marker == 0xE1 && len >= 16 && s + len - 2 <= jpeg.length
                    && jpeg[s] == 'E' && jpeg[s + 1] == 'x' && jpeg[s + 2] == 'i' && jpeg[s + 3] == 'f') {
                int t = s + 6;
                boolean le = jpeg[t] == 'I';
                int ifd = t + (int) u32(jpeg, t + 4, le);
                int n = u16(jpeg, ifd, le);
                for (int k = 0; k < n; k++) {
                    int e = ifd + 2 + k * 12;
                    if (e + 12 > s + len - 2) break;
                    if (u16(jpeg, e, le) == 0x0112) {
                        switch (u16(jpeg, e + 8, le)) {
                            case 6: return 90;
                            case 3: return 180;
                            case 8: return 270;
                            default: return 0;
                        }
                    }
                }
                return 0;
            }
            i += 2 + len;
        }
        return 0;
    }

    private static int u16(byte[] b, int i, boolean le) {
        return le ? (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8 : (b[i] & 0xFF) << 8 | (b[i + 1] & 0xFF);
    }

    private static long u32(byte[] b, int i, boolean le) {
        return le ? (long) u16(b, i + 2, true) << 16 | u16(b, i, true) : (long) u16(b, i, false) << 16 | u16(b, i + 2, false);
    }

    /**
     * 把图片顺时针旋转 angle 度
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
