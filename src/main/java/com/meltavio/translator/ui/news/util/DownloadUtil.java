package com.meltavio.translator.ui.news.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载文件到 destDir/fileName; 回调在下载线程上
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient = new OkHttpClient();

    public static DownloadUtil newDownloadUtil() {
        if (downloadUtil == null) downloadUtil = new DownloadUtil();
        return downloadUtil;
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file, String fileName);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }

    public void download(String url, String destDir, final String fileName, final OnDownloadListener listener) {
        final File dir = new File(destDir);
        okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(dir, fileName);
                try (Response r = response) {
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                    if (!dir.exists()) dir.mkdirs();
                    long total = r.body().contentLength(), sum = 0;
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            sum += len;
                            if (total > 0) listener.onDownloading((int) (sum * 100 / total));
                        }
                    }
                } catch (Exception e) {
                    listener.onDownloadFailed(e);
                    return;
                }
                listener.onDownloadSuccess(file, fileName);
            }
        });
    }
}
