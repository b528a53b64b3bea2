/*
 * Runs one remote document-translation job per intent by polling its status until it finishes,
 * then downloads the result, updates the local record and tells TranslateFragment's handler.
 * onHandleIntent copies the extras into fields, starts a Timer that calls QueryDocTrans, and
 * blocks on the latch. The job ends either in the download listener's success path or in DocFail,
 * and onDestroy can also end it; each of these opens the latch. IntentService handles intents one
 * at a time on its worker thread, so the fields shared by that thread, the Timer thread and the
 * HTTP callbacks are replaced only after the previous latch opens.
 */
package com.meltavio.translator.ui.news.server;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.meltavio.translator.greendao.data.DocTransData;
import com.meltavio.translator.greendao.table.DocTransTable;
import com.meltavio.translator.http.DataBack;
import com.meltavio.translator.http.DataBase;
import com.meltavio.translator.http.MyHttpUtils;
import com.meltavio.translator.ui.news.TranslateFragment;
import com.meltavio.translator.ui.news.util.DownloadUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DocTransService extends IntentService {
    private static final int PERIOD = 3000;
    private static final int DELAY = 500;
    //回调执行的定时任务
    private TimerTask mTimerTask;
    //定时器
    private volatile Timer mTimer;

    /**
     * Job parameters taken from the intent extras. The Timer and callback threads read them, so
     * they must not change while a job is running.
     */
    private String docid;
    private String accessToken;
    private String filename;

    private String format;
    //任务结束或服务被停止时放开 onHandleIntent (每个任务一个)
    private volatile CountDownLatch done = new CountDownLatch(1);


    public DocTransService() {
        super("Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        docid = intent.getStringExtra("docid");
        accessToken = intent.getStringExtra("accessToken");
        filename = intent.getStringExtra("filename");
        format = intent.getStringExtra("format");
        // Each intent gets a fresh latch, because the previous one is already at zero and awaiting
        // it would return at once.
        done = new CountDownLatch(1);

        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                QueryDocTrans();
            }
        };
        // The first query runs after 500 ms, then every 3000 ms on the Timer thread. The worker
        // thread waits until the job ends, so the service lives until then and stopService
        // (onDestroy) stops the polling.
        mTimer.schedule(mTimerTask, DELAY, PERIOD);
        try {
            done.await();
        } catch (InterruptedException ignored) {
        }

    }

    //Http请求
    private void QueryDocTrans() {
        // Each tick posts the task id and handles the reply asynchronously. A status other than
        // translated or error leaves the timer running, so the next tick queries again.
        Map<String, String> params = new HashMap<>();
        params.put("taskId", docid);

        MyHttpUtils.post3("https://translate-api.example:5000/alifanyi/query", params, new DataBack(-1010) {
            @Override
            public boolean onBefore() {
                // A reply that arrives after the polling stopped is dropped.
                return mTimer != null;
            }

            @Override
            public void onBase() {
            }

            @Override
            public void onSuccess(DataBase result) {
                try {
                    // The reply is expected as {data:{body:{status, translateFileUrl,
                    // pageCount}}}. getJSONObject throws JSONException on a missing key, which
                    // lands in the catch below and fails the job.
                    JSONObject jsonObject = new JSONObject(result.getData().toString());
                    JSONObject localObject = jsonObject.getJSONObject("data");
                    if (localObject != null) {
                        JSONObject body = localObject.getJSONObject("body");
                        if (body != null) {
                            String status = body.optString("status");
                            if (status.equals("translated")) {
                                String resultPath = body.optString("translateFileUrl");
                                // optInt gives 0 when pageCount is absent. The value travels to
                                // the handler as arg1.
                                int pageCount = body.optInt("pageCount");
                                // If the status is translated but the URL is empty, the job
                                // neither succeeds nor fails, and polling continues.
                                if (!TextUtils.isEmpty(resultPath)) {
                                    // Polling stops before the download, so it runs only once.
                                    stopTimer();
                                    // The file is saved as docid.format, the path stored by
                                    // setDocLocalPath below.
                                    DownloadUtil.newDownloadUtil().download(resultPath, "/sdcard/Translator/file", docid + "." + format, new DownloadUtil.OnDownloadListener() {
                                        @Override
                                        public void onDownloadSuccess(File file, String path) {
                                            DocTransTable docTransTable = DocTransData.queryOne(docid);
                                            // No record: the job was cancelled (or its record
                                            // deleted), so nothing is reported or charged.
                                            if (docTransTable == null) {
                                                done.countDown();
                                                return;
                                            }
                                            // Type 1 marks a finished document with a local file;
                                            // DocFail writes 2 for a failed one.
                                            docTransTable.setDocType(1);
                                            docTransTable.setDocLocalPath("/sdcard/Translator/file/" + docid + "." + format);
                                            DocTransData.update(docTransTable);

                                            // what=0 is the success message, carrying the original
                                            // file name in obj and the page count in arg1.
                                            Message message = new Message();
                                            message.what = 0;
                                            message.obj = filename;
                                            message.arg1 = pageCount;
                                            TranslateFragment.handler.sendMessage(message);
                                            // Only now may the next task take the fields.
                                            done.countDown();
                                        }

                                        @Override
                                        public void onDownloading(int progress) {

                                        }

                                        @Override
                                        public void onDownloadFailed(Exception e) {
                                            // The timer is already stopped at this point, so
                                            // DocFail only marks the record failed, notifies and
                                            // opens the latch.
                                            DocFail();
                                        }
                                    });
                                }

                            } else if (status.equals("error")) {
                                DocFail();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    DocFail();
                }
            }

            // The HTTP layer's other failure callback also ends the job as failed.
            @Override
            public void onFile(DataBase result) {
                DocFail();
            }

            @Override
            public void onErrors(Call call, Exception e, int id) {
                // Errors that arrive after polling stopped are ignored, so a finished job is not
                // reported as failed a second time.
                if (mTimer != null) {
                    DocFail();
                }
            }
        });
    }

    /**
     * Marks the record with type 2 when it still exists, but sends what=1 to the handler in every
     * case. It then opens the latch so the worker thread can take the next intent.
     */
    public void DocFail() {
        stopTimer();

        DocTransTable docTransTable = DocTransData.queryOne(docid);
        if (docTransTable != null) {
            docTransTable.setDocType(2);
            DocTransData.update(docTransTable);
        }

        Message message = new Message();
        message.what = 1;
        TranslateFragment.handler.sendMessage(message);
        done.countDown();
    }


    /**
     * Clearing the field is what onBefore and onErrors test to drop late replies, and the volatile
     * field makes that visible to the HTTP callback threads.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * If the service is stopped mid-job, this releases the waiting worker thread and halts polling
     * without sending any message.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
        done.countDown();
    }

    /**
     * Builds an explicit intent carrying the four extras that onHandleIntent reads. Each call
     * queues one job behind any running one.
     */
    public static void start(Context context, String Docid, String accessToken, String filename, String format) {
        Intent it = new Intent();
        it.putExtra("docid", Docid);
        it.putExtra("accessToken", accessToken);
        it.putExtra("filename", filename);
        it.putExtra("format", format);
        it.setClass(context, DocTransService.class);
        context.startService(it);
    }


}
