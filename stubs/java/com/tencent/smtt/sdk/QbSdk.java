// Stand-in for com.tencent.smtt.sdk.QbSdk (Tencent TBS / X5 SDK). Only openFileReader, as DocPreviewActivity
// calls it. No X5 reader exists here: like the SDK without its reader, it hands the file to the system's
// "open with" (ACTION_VIEW, through the app's FileProvider "<package>.fileprovider" when that covers the
// file), then reports "openFileReader open in system" to the callback.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;

public class QbSdk {

    public static int openFileReader(Context context, String filePath, HashMap<String, String> extraParams, ValueCallback<String> callback) {
        // extraParams is ignored in this stub, while the real SDK reads reader options from it.
        String ext = MimeTypeMap.getFileExtensionFromUrl(filePath);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
        } catch (Exception e) {
            uri = Uri.fromFile(new File(filePath));
        }
        intent.setDataAndType(uri, mime == null ? "*/*" : mime);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            if (callback != null) callback.onReceiveValue("openFileReader open failed");
            return -1;
        }
        if (callback != null) callback.onReceiveValue("openFileReader open in system");
        return 2;
    }
}
