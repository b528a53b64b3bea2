/*
 * Starts one APK download through the Aria library, tracks with a single static flag whether a
 * download is under way, and hands the finished file to the system installer. Callers invoke
 * download, then downloadOk with the saved path on success or downloadOver otherwise. Until one of
 * these clears the flag, further download calls only show a toast.
 */
package com.meltavio.translator.updata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.arialyy.aria.core.Aria;
import com.meltavio.translator.R;
import com.meltavio.translator.other.ToastUtils;
import com.meltavio.translator.ui.fragment.img2text.SetImageToFile;
import com.meltavio.translator.ui.text.GetLongImagesHelp;

import java.io.File;

public class AriaDownload {
    /**
     * Folder under GetLongImagesHelp.uri for downloaded APKs; it is passed to deleteDirWihtFile
     * and recreated at each new download.
     */
    public static final String BASE_APP_PATH = GetLongImagesHelp.uri+"apk/";
    private static boolean isDownload = false;

    public static boolean isDownload() {
        return isDownload;
    }

    public static void downloadOver() {
        isDownload = false;
    }

    public static void downloadOk(Context context,String app_path) {
        isDownload=false;
        smartInstall(app_path, context);
    }

    public static void download(Activity activity,String url,int versionCode,String versionName){
        if (isDownload) {
            ToastUtils.showToast(activity,activity.getResources().getString(R.string.updata_updating_now_please_wait));
        }else{
            File file=new File(AriaDownload.BASE_APP_PATH);
            SetImageToFile.deleteDirWihtFile(file);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Yields an int from 100000 to 999999, e.g. random 0.5 gives (4.5+1)*100000 = 550000.
            // Appended to the current millis, it keeps file names distinct, such as
            // app_v1.2_c12_<millis>550000.apk.
            double num_r = (Math.random() * 9 + 1) * 100000;
            String random= System.currentTimeMillis() + String.valueOf((int)num_r);
            File file_app=new File(file,"app_v"+versionName+"_c"+versionCode+"_"+random+".apk");
            // Set before the request is created, so a second call during start-up is already
            // refused.
            isDownload = true;
            Aria.download(activity)
                    .load(url)     //读取下载地址
                    .setFilePath(file_app.getPath()) //设置文件保存的完整路径
                    .create();   //启动下载
        }
    }

    private static void smartInstall(String apkPath, Context context) {

        // From Android O the user must allow installs per app; when that is missing, the settings
        // page for this package is opened, and the install intent below is still started right
        // after without waiting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
            if (!canInstall) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

        File file = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, "com.meltavio.translator.fileprovider", file);//在AndroidManifest中的android:authorities值

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

}
