// Stand-in for com.tencent.smtt.sdk.TbsReaderView (Tencent TBS / X5 document reader view), with the members
// DocPreviewActivity calls. It renders plain text only: preOpen is true for "txt", and openFile shows the
// file's name and its text (UTF-8) in a scrolling view; other formats are left to QbSdk.openFileReader.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class TbsReaderView extends FrameLayout {

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private final ReaderCallback callback;
    private final TextView text;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        this.callback = callback;
        ScrollView scroll = new ScrollView(context);
        text = new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setTextIsSelectable(true);
        scroll.addView(text);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Whether this reader can show files of the given extension. */
    public boolean preOpen(String fileExt, boolean download) {
        // download is ignored here; in the real view, true lets it fetch its missing reader
        // plugin.
        return "txt".equalsIgnoreCase(fileExt);
    }

    /** bundle: "filePath" (the file to show) and "tempPath" (the reader's scratch file, unused here). */
    public void openFile(Bundle bundle) {
        File file = new File(bundle.getString("filePath", ""));
        String body;
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            body = out.toString("UTF-8");
        } catch (Exception e) {
            body = "无法打开文件";
        }
        text.setText(file.getName() + "\n\n" + body);
        if (callback != null) callback.onCallBackAction(0, null, null);
    }

    public void onStop() {
        // This stub only clears the text, while the real view's onStop closes the open document
        // and frees the reader.
        text.setText("");
    }
}
