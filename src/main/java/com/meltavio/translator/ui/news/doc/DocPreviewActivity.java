/*
 * Shows a local document with the TBS reader and lets the user share it. initView reads path,
 * docid, pathformat and title from the intent; when no path is given it falls back to a file named
 * from docid and pathformat in a fixed folder. If the embedded TbsReaderView accepts the format
 * the file opens in place, otherwise the user is asked first and openFile hands the file to
 * QbSdk's file reader.
 */
package com.meltavio.translator.ui.news.doc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsReaderView;
import com.tencent.smtt.sdk.ValueCallback;
import com.meltavio.translator.R;
import com.meltavio.translator.app.FileProvider7;
import com.meltavio.translator.base.BaseActivity;
import com.meltavio.translator.ui.news.dialog.ShowTextDialog;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public class DocPreviewActivity extends BaseActivity {
    private String path;
    private RelativeLayout ll_back;
    private FrameLayout fl_view;
    private TextView tv_title_text;

    private TbsReaderView mTbsReaderView;

    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_doc_preview);
            setSystemTitleColor();
            initView();
        }

        private void initView() {
            ll_back = (RelativeLayout)findViewById(R.id.ll_back);
            fl_view = (FrameLayout)findViewById(R.id.fl_view);
            tv_title_text = (TextView)findViewById(R.id.tv_title_text);

            findViewById(R.id.iv_title_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = FileProvider7.getUriForFile(DocPreviewActivity.this, new File(path));
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getIntent().getStringExtra("pathformat"));
                    intent.setType(mime == null ? "*/*" : mime);
                    intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            path = getIntent().getStringExtra("path");
            String docid = getIntent().getStringExtra("docid");
            String pathformat = getIntent().getStringExtra("pathformat");
            String title = getIntent().getStringExtra("title");
            tv_title_text.setText(title);
            if (TextUtils.isEmpty(path)) {
                // Example: docid "a1" with pathformat "pdf" resolves to a1.pdf inside the fixed
                // file folder.
                path = "/sdcard/Translator/file/"+docid + "."+ pathformat;
            }

            // A random UUID name gives each open its own temporary file for the reader.
            String tempPath = "/sdcard/Translator/cache/" + UUID.randomUUID() + "."+ pathformat;
            mTbsReaderView =  new TbsReaderView(this, new TbsReaderView.ReaderCallback() {
                @Override
                    public void onCallBackAction(Integer integer, Object o, Object o1) {
                    }
            });
            fl_view.addView(mTbsReaderView);

            Bundle bundle = new Bundle();
            bundle.putString("filePath", path);
            bundle.putString("tempPath", tempPath);
            // preOpen decides between the embedded view and the dialog; openFile is used only when
            // it returns false and the user confirms.
            boolean result = mTbsReaderView.preOpen(pathformat, false);
            if (result) {
                mTbsReaderView.openFile(bundle);
            } else {
                ShowTextDialog.showRemindDialog(this, "您是否需要开启此文件进行预览?", new ShowTextDialog.DialogCallBack() {
                    @Override
                    public void clickYes() {
                        openFile(DocPreviewActivity.this, path);
                    }
                });
            }
        }

        /**
         * Static so it needs only an Activity; it passes fixed reader options and only logs the
         * value the reader reports back.
         */
        public static void openFile(final Activity activity, String filepath) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("style", "1");
            params.put("local", "true");
            params.put("topBarBgColor", "#1AB1AF");
            QbSdk.openFileReader(activity, filepath, params, new ValueCallback<String>() {
                @Override
                    public void onReceiveValue(String s) {
                        Log.e("QbSdk.openFileReader", s);
                    }
            });
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
                // mTbsReaderView is created in initView, so the null check covers destruction
                // before that ran.
                if (mTbsReaderView != null) {
                    mTbsReaderView.onStop();
                }
        }

}
