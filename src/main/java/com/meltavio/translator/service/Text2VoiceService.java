/*
 * Runs text-to-speech as a started service driven only by intents: state() and over() pack a
 * command into an Intent, and onStartCommand always tears down the previous clip before acting, so
 * requests replace one another instead of queueing. A play command gets a fresh tag in mUuid.
 * getVoice then either reuses a cached file or builds SSML and downloads the clip, and play()
 * prepares a MediaPlayer on the file. Every network and player callback compares its captured tag
 * with mUuid before acting, so stopPlay, which clears mUuid, silences all older callbacks.
 */
package com.meltavio.translator.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.meltavio.translator.R;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.data.GetAppId;
import com.meltavio.translator.greendao.GreenDaoManager;
import com.meltavio.translator.greendao.data.VoicesData;
import com.meltavio.translator.greendao.data.VoicesDataData;
import com.meltavio.translator.greendao.table.VoicesDataTable;
import com.meltavio.translator.greendao.table.VoicesTable;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * 文本转语音。state() speaks text with the first voice of the locale (VoicesData, Microsoft
 * Speech REST with GetAppId.getAppId_02() in region GetAppId.getAddress()) and plays it with a
 * MediaPlayer. The last 20 clips are kept as files (VoicesDataData, by text and locale) and
 * played again without a request. One clip plays at a time: a new state() or over() stops the
 * current one silently.
 * Events, each with getObject() = the Integer type passed to state() and getNum() = num:
 * 3 preparing; 5 playing, getLong() = length in whole seconds (rounded up); 4 finished, isOk()
 * false when the request or the playback failed; 2 cannot be spoken (no text, no voice for the
 * locale), getMes() = the message to show.
 */
public class Text2VoiceService extends Service {

    /**
     * Intent extra keys: TEXT2VOICE_TYPE selects the state or over command, and the other keys
     * carry the arguments of state().
     */
    private static final String TEXT2VOICE_TYPE = "text2voice_type";
    private static final String TEXT2VOICE_TYPE_OVER = "text2voice_type_over";//结束
    private static final String TEXT2VOICE_TYPE_STATE = "text2voice_type_state";//播放
    private static final String TEXT2VOICE_TEXT = "text2voice_text";
    private static final String TEXT2VOICE_VOICE = "text2voice_voice";
    private static final String TEXT2VOICE_TAG = "text2voice_tag";
    private static final String TEXT2VOICE_NUM = "text2voice_num";

    /**
     * Directory of the cached clips, set by init().
     */
    private static File mVoicesDir;
    /**
     * Set once state() has started the service, so over() does not start it just to stop nothing.
     */
    private static boolean isStart = false;

    /**
     * Builds the folder under the app cache directory. Calling it again only replaces the File
     * object and keeps an existing folder.
     */
    public static void init(Context context) {
        mVoicesDir = new File(context.getCacheDir(), "voices");
        if (!mVoicesDir.exists()) {
            mVoicesDir.mkdirs();
        }
    }

    public static void state(Context activity, String text, String voice, int type) {
        // num defaults to -1, which every event of this clip then carries unchanged in getNum().
        state(activity, text, voice, type, -1);
    }

    public static void state(Context activity, String text, String voice, int type, int num) {
        Intent it = new Intent(activity, Text2VoiceService.class);
        it.putExtra(TEXT2VOICE_TYPE, TEXT2VOICE_TYPE_STATE);
        it.putExtra(TEXT2VOICE_TEXT, text);
        it.putExtra(TEXT2VOICE_VOICE, voice);
        it.putExtra(TEXT2VOICE_TAG, type);
        it.putExtra(TEXT2VOICE_NUM, num);
        // Set before the start so an over() that follows at once reaches the service. Nothing
        // shown clears it, so after the first state() every over() starts the service.
        isStart = true;
        start(activity, it);
    }

    public static void over(Context activity) {
        if (!isStart) {
            return;
        }
        Intent it = new Intent(activity, Text2VoiceService.class);
        it.putExtra(TEXT2VOICE_TYPE, TEXT2VOICE_TYPE_OVER);
        start(activity, it);
    }

    /**
     * Both commands go through here, so the Android O and later branch is chosen in one place.
     */
    private static void start(Context activity, Intent it) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(it);
        } else {
            activity.startService(it);
        }
    }

    /**
     * A new okhttp request tag.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Cancels the okhttp requests carrying tag; a null or empty tag does nothing.
     */
    public static void cancelTag(String tag) {
        if (tag == null || tag.length() == 0) {
            return;
        }
        OkHttpUtils.getInstance().cancelTag(tag);
    }

    private MediaPlayer mMediaPlayer;
    /**
     * Tag of the clip being fetched or played; "" when idle. Callbacks of an older clip see a
     * different value and stay silent.
     */
    private String mUuid = "";
    /**
     * Type and num of the current request, copied into every event by post(). They keep the last
     * request's values after it ends.
     */
    private int mType = -1;
    private int mNum = -1;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started with startForegroundService from Android O, so startForeground must follow.
        // Channel "3", notification id 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String id = "3";
            String name = "Text2VoiceService";
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            mManager.createNotificationChannel(mChannel);
            startForeground(3, new NotificationCompat.Builder(this, id).build());
        }
        // Covers a service started in a process where init() was never called, so getFileName and
        // deleteOldFile always have a folder.
        if (mVoicesDir == null) {
            init(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing intent or type is treated as "over".
        String type = TEXT2VOICE_TYPE_OVER;
        if (intent != null && intent.getExtras() != null) {
            type = intent.getExtras().getString(TEXT2VOICE_TYPE, TEXT2VOICE_TYPE_OVER);
        }
        // Runs for both commands. An over only stops; a state stops the old clip first, so its
        // callbacks, seeing a changed mUuid, post nothing.
        stopPlay();
        if (TEXT2VOICE_TYPE_STATE.equals(type)) {
            String text = intent.getExtras().getString(TEXT2VOICE_TEXT, "");
            String voice = intent.getExtras().getString(TEXT2VOICE_VOICE, "");
            mType = intent.getExtras().getInt(TEXT2VOICE_TAG, -1);
            mNum = intent.getExtras().getInt(TEXT2VOICE_NUM, -1);
            // The tag is stored before getVoice because the cached-file path plays at once, and
            // its listeners must already match mUuid.
            mUuid = getUUID();
            getVoice(text == null ? "" : text, voice == null ? "" : voice, mUuid);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        stopPlay();
        super.onDestroy();
    }

    /**
     * Cancels the running request and releases the player without any event.
     */
    private void stopPlay() {
        // Cancelling by tag drops a pending download. With mUuid empty, cancelTag returns at once.
        cancelTag(mUuid);
        mUuid = "";
        if (mMediaPlayer != null) {
            try {
                // stop() can throw when the player is in an illegal state, for example before
                // preparation finished. The catch lets release() still run.
                mMediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void getVoice(final String text, final String locale, final String uuid) {
        // The preparing event goes out before the input is checked, so a rejected request yields
        // preparing followed by cannot-be-spoken.
        post(Evenbus.EXENBUS_TYPE_TEXT2VOICE_TRUE, "", 0, false);
        if (text.trim().length() == 0 || locale.length() == 0) {
            mUuid = "";
            post(Evenbus.EXENBUS_TYPE_TEXT2VOICE_FASLE, getString(R.string.base_playback_failed), 0, false);
            return;
        }
        //已有缓存
        List<VoicesDataTable> list = VoicesDataData.get(text, locale);
        // Only the first matching row is used. A row whose file is missing or empty falls through
        // to a new download but keeps its path.
        String path = null;
        if (list != null && list.size() > 0) {
            path = list.get(0).getPath();
            // File.length() is 0 for a missing file as well, so this one test covers both a
            // deleted file and an empty one.
            if (path != null && new File(path).length() > 0) {
                play(path, uuid);
                return;
            }
        }
        List<VoicesTable> voices = VoicesData.get(locale);
        if (voices == null || voices.size() == 0) {
            mUuid = "";
            post(Evenbus.EXENBUS_TYPE_TEXT2VOICE_FASLE, getString(R.string.base_playback_failed), 0, false);
            return;
        }
        // A row whose file is gone gets its file written again; otherwise a new row is stored.
        final boolean isNewRow = (path == null || path.length() == 0);
        // Example: with no row, isNewRow is true and the file is mVoicesDir plus the digest name.
        // With a row for /x/a.wav whose file is gone, isNewRow is false and the download rewrites
        // /x/a.wav with no new row.
        final File file = isNewRow ? new File(mVoicesDir, getFileName(text, locale)) : new File(path);
        VoicesTable mVoice = voices.get(0);
        // The spoken text passes through escape() so characters such as < or & in it do not break
        // the SSML markup.
        String ssml = "<speak version='1.0' xml:lang='" + locale + "'><voice xml:lang='" + locale
                + "' xml:gender='" + mVoice.getGender() + "' name='" + mVoice.getName() + "'>"
                + escape(text) + "</voice></speak>";
        // The region becomes part of the host name. Tagging the request with uuid lets stopPlay
        // cancel it.
        String url = "https://" + GetAppId.getAddress() + ".tts.speech.microsoft.com/cognitiveservices/v1";
        OkHttpUtils
                .postString()
                .url(url)
                .tag(uuid)
                .addHeader("Ocp-Apim-Subscription-Key", GetAppId.getAppId_02())
                .addHeader("Content-Type", "application/ssml+xml")
                .addHeader("X-Microsoft-OutputFormat", "riff-16khz-16bit-mono-pcm")
                .content(ssml)
                .mediaType(MediaType.parse("application/ssml+xml"))
                .build().execute(new Callback<File>() {
            @Override
            public File parseNetworkResponse(Response response, int id) throws Exception {
                // Written to a temporary file first, so a cancelled download leaves no half clip.
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                File tmp = new File(file.getPath() + ".tmp");
                InputStream is = response.body().byteStream();
                OutputStream os = new FileOutputStream(tmp);
                try {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = is.read(buf)) != -1) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    os.close();
                    is.close();
                }
                // The swap needs a non-empty download, any old file removed, and a successful
                // rename. Any failure deletes the temporary file and throws, which fails the
                // request.
                if (tmp.length() == 0 || (file.exists() && !file.delete()) || !tmp.renameTo(file)) {
                    tmp.delete();
                    throw new Exception("voice file null");
                }
                return file;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A replaced or cancelled request carries a tag other than mUuid, so it reports
                // nothing.
                if (!uuid.equals(mUuid)) return;
                mUuid = "";
                post(Evenbus.EXENBUS_TYPE_TEXT2VOICE_ERROR, e == null ? "" : e.getMessage() + "", 0, false);
            }

            @Override
            public void onResponse(File response, int id) {
                // The row is stored even if this clip was replaced meanwhile, so the download
                // stays cached. deleteOldFile then removes files that no row refers to.
                if (isNewRow) {
                    VoicesDataData.set(new VoicesDataTable(null, text, locale, response.getPath()));
                    deleteOldFile();
                }
                if (!uuid.equals(mUuid)) return;
                play(response.getPath(), uuid);
            }
        });
    }

    private void play(String path, final String uuid) {
        try {
            mMediaPlayer = new MediaPlayer();
            // An unreadable path throws here. The catch below then releases the player and posts a
            // failed finish.
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (!uuid.equals(mUuid)) return;
                    mp.start();
                    int duration = mp.getDuration();
                    // Length rounds up to whole seconds with a floor of 1. For example, 2300 ms
                    // gives (2300 + 999) / 1000 = 3, and an unknown duration of -1 gives 0, raised
                    // to 1.
                    post(Evenbus.EXENBUS_TYPE_TEXT2VOICE_OK, "", Math.max(1, (duration + 999) / 1000), false);
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (!uuid.equals(mUuid)) return;
                    // stopPlay clears mUuid before the event, so no later callback of this clip
                    // can post again.
                    stopPlay();
                    post(Evenbus.EXENBUS_TYPE_TEXT2VOICE_ERROR, "", 0, true);
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (uuid.equals(mUuid)) {
                        stopPlay();
                        post(Evenbus.EXENBUS_TYPE_TEXT2VOICE_ERROR, "MediaPlayer " + what + " " + extra, 0, false);
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // onCompletion.
                    return true;
                }
            });
            // Preparation runs asynchronously. The player is already in mMediaPlayer, so stopPlay
            // can release it before onPrepared.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stopPlay();
            post(Evenbus.EXENBUS_TYPE_TEXT2VOICE_ERROR, e.getMessage() + "", 0, false);
        }
    }

    /**
     * Every event carries the Integer type and the num of the current clip.
     */
    private void post(int code, String mes, int mLong, boolean isOk) {
        Evenbus eb = new Evenbus(code, mes, Integer.valueOf(mType), mLong, mNum);
        eb.setOk(isOk);
        EventBus.getDefault().post(eb);
    }

    /**
     * Files whose row VoicesDataData dropped at its limit of 20 are removed.
     */
    private void deleteOldFile() {
        // Files are compared with stored paths as full path strings, so rows must hold paths built
        // from mVoicesDir. .tmp files are spared so a running download is not broken.
        File[] files = mVoicesDir.listFiles();
        if (files == null) return;
        Set<String> paths = new HashSet<>();
        List<VoicesDataTable> rows = GreenDaoManager.getInstance().getNewSession().getVoicesDataTableDao().loadAll();
        for (VoicesDataTable row : rows) {
            paths.add(row.getPath());
        }
        for (File f : files) {
            if (!paths.contains(f.getPath()) && !f.getName().endsWith(".tmp")) {
                f.delete();
            }
        }
    }

    private static String getFileName(String text, String locale) {
        try {
            // Joining locale and text gives one name per pair, so the same text in two locales
            // yields two files. The 16-byte digest becomes 32 hex characters plus .wav.
            byte[] b = MessageDigest.getInstance("MD5").digest((locale + "\n" + text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString() + ".wav";
        } catch (Exception e) {
            // If the digest cannot be made, a random name is used. The row's stored path still
            // finds the file later.
            return getUUID() + ".wav";
        }
    }

    private static String escape(String text) {
        // & is replaced first. Doing it later would turn the &lt; produced here into &amp;lt;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
