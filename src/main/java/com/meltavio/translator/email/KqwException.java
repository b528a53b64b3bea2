/*
 * Records an uncaught crash into shared preferences, then relaunches the app and kills the current
 * process, so the stored crash details can be read and mailed on a later start. One handler
 * instance is kept per process, and it holds the Context it was first created with.
 */
package com.meltavio.translator.email;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meltavio.translator.other.SP;

import java.text.SimpleDateFormat;
import java.util.Date;

/********
 *崩溃捕捉
 */
public class KqwException implements Thread.UncaughtExceptionHandler {
    private Context mContext;
    /**
     * Created lazily once; after that, getInstance ignores the context argument it is given.
     */
    private static KqwException myCrashHandler;
    private KqwException(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so that two threads racing on the first call cannot each create a handler.
     */
    public synchronized static KqwException getInstance(Context context) {
        if (myCrashHandler == null) {
            myCrashHandler = new KqwException(context);
        }
        return myCrashHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        //写进信息
        SP.setParam(mContext, "isPutEmail",true);
        // The pattern appends the day-of-week name after the time.
        SP.setParam(mContext, "Email_time",new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss E").format(new Date()));
        if(throwable!=null){
            SP.setParam(mContext,"Email_message",""+throwable.getMessage());
            Gson gson = new GsonBuilder()
                    .disableHtmlEscaping()  //默认是GSON把HTML 转义的
                    .serializeNulls() //序列化null
                    .create();
            // Gson serializes the Throwable's fields reflectively into the stored JSON; disabling
            // HTML escaping keeps characters such as < and > literal instead of turning them into
            // unicode escapes.
            SP.setParam(mContext,"Email_json",""+gson.toJson(throwable));
        }else{
            // Used when no throwable is passed, so the message and JSON keys are still written
            // with fixed placeholder text.
            SP.setParam(mContext,"Email_message","无效错误 404");
            SP.setParam(mContext,"Email_json","{\"Message\":\"无效错误 404\"}");
        }

        throwable.printStackTrace();

        // 重启应用
        mContext.startActivity(mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()));

        // Ending the process clears the crashed state; the launch intent started just before
        // brings the app back up as a fresh process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
