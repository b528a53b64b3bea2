/*
 * Turns a photo from the camera view into translated text. A capture arrives as base64,
 * SetImageToFile writes it to a file, and BaiduOcrService reads it in the chosen source language.
 * OCR and translation results come back as EventBus events to onEventMainThread. That method fills
 * the shared mBean record and either shows the OCR text directly, when source and target language
 * match, or starts Text2TextService, whose result returns tagged with the same type string.
 * Playback events carry the tag 5 to mark this screen's audio. The chosen languages are saved in
 * SP, and event registration runs from initView until onDestroy.
 */
package com.meltavio.translator.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.cjt2325.cameralibrary.JCameraCopyImageView;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.OnIsVipListener;
import com.meltavio.translator.R;
import com.meltavio.translator.app.NotVIP;
import com.meltavio.translator.base.BaseActivity;
import com.meltavio.translator.base.StatusBarUtil;
import com.meltavio.translator.bean.BaiDuOcrTextBean;
import com.meltavio.translator.bean.BaiDuSttBean;
import com.meltavio.translator.bean.LanguageBean;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.data.GetLanguage;
import com.meltavio.translator.data.MyGson;
import com.meltavio.translator.greendao.table.RecordTable;
import com.meltavio.translator.other.SP;
import com.meltavio.translator.permussuins.GetPermissionActivity;
import com.meltavio.translator.service.BaiduOcrService;
import com.meltavio.translator.service.Text2TextService;
import com.meltavio.translator.service.Text2VoiceService;
import com.meltavio.translator.ui.fragment.img2text.SetImageToFile;
import com.meltavio.translator.ui.fragment.language.OnGetLanguageFromOrToListener;
import com.meltavio.translator.ui.fragment.language.ShowLanguageFragment;
import com.meltavio.translator.ui.setting.VipActivity;
import com.meltavio.translator.ui.text.GetLongImagesHelp;
import com.meltavio.translator.ui.text.ShowTextActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.EasyPermissions;

public class PhotoActivity extends BaseActivity {
    /**
     * SP keys for the last chosen source and target language codes, read at start-up with defaults
     * "all" and "".
     */
    private static final String PHOTO_TO_TEXT_FROM_YUYAN = "PHOTO_TO_TEXT_FROM_YUYAN";
    private static final String PHOTO_TO_TEXT_TO_YUYAN = "PHOTO_TO_TEXT_TO_YUYAN";
    private JCameraCopyImageView jCameraView;
    private LanguageBean mBean_From;
    private LanguageBean mBean_To;
    /**
     * The current recognized or translated record. It is created on the first OCR result or
     * language change, so the play, share and open listeners return early while it is null.
     */
    RecordTable mBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        initView();
    }

   private void  initView(){
       jCameraView =findViewById(R.id.jcameraview);
       // The top bar is offset by the status bar height only when a transparent status bar could
       // be applied; otherwise the offset is 0.
       jCameraView.setTopViewType(isGetTopViewHeight());

       jCameraView.setLeftClickListener(new ClickListener(){
           @Override
           public void onClick() {
               finish();
           }
       });

       jCameraView.onResume();

       //摄影回调
       jCameraView.setOnGetBitMapToBase64(base64 ->{




           // The error path posts a failed code-12 event, so a failed file write is reset by the
           // same branch that handles a failed OCR result.
           SetImageToFile imageToFile = new SetImageToFile(base64);
           imageToFile.setOnIOstate(new GetLongImagesHelp.OnIOState() {
               @Override
               public void ok(File file) {
                   imageToFile.onDestroy();
                   // The temporary file path and the source language code start the OCR. Its
                   // result arrives later as a code-12 event.
                   BaiduOcrService.state(PhotoActivity.this, file.getPath(),mBean_From.getLanguages());
               }

               @Override
               public void error(Throwable e) {
                   imageToFile.onDestroy();
                   show(getString(R.string.get_img_set_img_error));
                   EventBus.getDefault().post(new Evenbus(12,"images null",false));
               }
           });
           imageToFile.setImage();



       });

       //添加语言点击回调
       jCameraView.setOnClickListenerFrom(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               showGetLanguage(0);
           }
       });
       //添加语言点击回调
       jCameraView.setOnClickListenerTo(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               showGetLanguage(1);
           }
       });

       String fromyu= SP.getParam(PhotoActivity.this,PHOTO_TO_TEXT_FROM_YUYAN,"all")+"";
       mBean_From=GetLanguage.getLanguage(fromyu);
       String yu=SP.getParam(PhotoActivity.this,PHOTO_TO_TEXT_TO_YUYAN,"")+"";
       mBean_To= GetLanguage.getLanguage(yu);
       Log.e("fuck",mBean_To.toString()+">>>"+mBean_From.toString());
       mBean_To.toString();

       // The target icon gets no click action at first. A retranslate action is attached only
       // after the target language is changed in showGetLanguage.
       jCameraView.setToImg(mBean_To.getImg(),null);
       jCameraView.setFromImg(mBean_From.getImg());

       //播放按钮监听 显示界面文字翻译播放声音
       jCameraView.setPlayClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

               if(mBean==null) return;


               // A null view is treated as a stop request; otherwise the translated text is spoken
               // with tag 5, which the playback event branches match on.
               if(v==null){
                   Text2VoiceService.over(PhotoActivity.this);
               }else{
                   Text2VoiceService.state(PhotoActivity.this,mBean.getTo_text(),mBean.getTo_voice(),5);
               }
           }
       });
       //翻译文字分享
       jCameraView.setShareClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if(mBean==null) return;
               putText(2,mBean.getTo_text());
           }
       });
       //展开按钮监听器 进入文字查看界面
       jCameraView.setOpenClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The view is switched to type 2 and audio is stopped even when there is no record
               // yet.
               jCameraView.setType(2);
               Text2VoiceService.over(PhotoActivity.this);
               if(mBean==null) return;
               ShowTextActivity.state(PhotoActivity.this,mBean.getTo_text(),mBean.getTo_voice());
           }
       });
       //停止音频播放
       jCameraView.setOnOverVoice(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Text2VoiceService.over(PhotoActivity.this);
           }
       });
       //翻译次数回调
       jCameraView.setOnIsVipListener(new OnIsVipListener() {
           @Override
           public boolean isok() {

               // The camera view asks this before translating, to check whether the image-to-text
               // quota allows another use.
               return NotVIP.isNotVipOk_I2T(PhotoActivity.this);
           }

           @Override
           public void onOpenVip() {
               VipActivity.state(PhotoActivity.this);
           }
       });

       //翻译完毕状态重置
       jCameraView.setOverLoading(v->{
          // Stops any running OCR and text translation when the view ends a translation.
          overLading();
       });

       // Events posted before this point are not received. The matching unregister is in
       // onDestroy.
       EventBus.getDefault().register(this);




   }

   //获取上方控件高度
    public int isGetTopViewHeight(){
        // The return value tells whether the transparent status bar was applied, which decides
        // whether its height is reserved.
        boolean is =  StatusBarUtil.setTransparentForImageViewInFragment(this,null);
        if(is){
            return StatusBarUtil.getStatusBarHeight(this);
        }
        return 0;
    }


    /*
    * 以下回调 百度OCR服务
    * */


    @Subscribe
    public void onEventMainThread(Evenbus eb) {
        if(eb.getCode()==12){
            // Temporary images are deleted on every OCR result, but only when storage permission
            // is held.
            if(EasyPermissions.hasPermissions(this, GetPermissionActivity.PERMS_WRITE_READ)) {
                SetImageToFile.deleteDirWihtFile(new File(SetImageToFile.SET_BASE_IMAGES_PATH));
            }
            if(eb.isOk()){
                BaiDuOcrTextBean mBaiDu= new MyGson().fromJson(eb.getMes(), BaiDuOcrTextBean.class);
                if(mBean==null){
                   mBean = new RecordTable();
                }
                // With no recognized text, the loading state is reset. mBean may be left created
                // but unfilled.
                if(mBaiDu.getWords_result_str()==null||mBaiDu.getWords_result_str().length()==0){
                    show(getString(R.string.base_photo_null));
                    jCameraView.overState(0);
                    return;
                }
                mBean.setFrom_chinaname(mBean_From.getChinaname());
                mBean.setFrom_name(mBean_From.getName());
                mBean.setFrom_language(mBean_From.getLanguages());
                mBean.setFrom_text(mBaiDu.getWords_result_str());
                mBean.setFrom_voice(mBean_From.getLanguages_voice());
                mBean.setTo_chinaname(mBean_To.getChinaname());
                mBean.setTo_name(mBean_To.getName());
                mBean.setTo_language(mBean_To.getLanguages());
                mBean.setTo_voice(mBean_To.getLanguages_voice());
                mBean.setTime();

                // The record is filled before this check, but if the view has stopped loading (for
                // example, cancelled), no text is shown and the quota is not counted.
                if(!jCameraView.isLoading()) return;
                //原文和翻译文字语言相同
                if(mBean_From.getLanguages().equals(mBean_To.getLanguages())){
                    mBean.setTo_text(mBaiDu.getWords_result_str());

                    jCameraView.setText(mBaiDu.getWords_result_str());

                    NotVIP.setNotVipNumber_I2T(PhotoActivity.this);
                    return;
                }
                //翻译
                Text2TextService.state(PhotoActivity.this,mBean,"text_to_text_type_baidu_img_2_text");



            }else{
                if (!isNetworkAvailable()) {
                    show(getString(R.string.setting_updata_notwork));
                } else {
                    show(getString(R.string.base_photo_error));
                }
                jCameraView.overState(0);
            }

        }else if(eb.getCode()==0&&"text_to_text_type_baidu_img_2_text".equals(eb.getType())){
            BaiDuSttBean dTb=(BaiDuSttBean)eb.getObject();

            if(dTb!=null){
                if(!jCameraView.isLoading()) return;
                // An empty translation only adds a message. The empty text is still shown and a
                // use is still counted.
                if(dTb.getTo_text()==null||dTb.getTo_text().length()==0){
                    show(getString(R.string.base_photo_null));
                }
                mBean.setTo_text(dTb.getTo_text());
                jCameraView.setText(dTb.getTo_text());
                NotVIP.setNotVipNumber_I2T(PhotoActivity.this);
            }
        }else if(eb.getCode()==1&&"text_to_text_type_baidu_img_2_text".equals(eb.getType())){
            if (!isNetworkAvailable()) {
                show(getString(R.string.setting_updata_notwork));
            } else {
                show(getString(R.string.base_translation_failure));
            }
            jCameraView.overState(0);
        }else if(eb.getCode()==2){//代表播放完毕
            int type  = (Integer) eb.getObject();
            if(5==type){
                jCameraView.setType(2);
                show(eb.getMes());
                jCameraView. overState(1);
            }
        }else if(eb.getCode()==3){//代表开始播放
        }else if(eb.getCode()==4){//代表播放失败
            Object obj = eb.getObject();
            // The null check comes before unboxing, so an event without a tag cannot throw here.
            if(obj!=null&&5==(Integer)eb.getObject()) {
                jCameraView.setType(2);
                if (!eb.isOk()) {
                    if (!isNetworkAvailable()) {
                        show(getString(R.string.setting_updata_notwork));
                    } else {
                        show(getString(R.string.base_playback_failed));
                    }
                }
                jCameraView.overState(1);
            }
        }else if(eb.getCode()==5){//录音播放返回时间类型
            if(5==(Integer) eb.getObject()){
                // The duration arrives in seconds and is set in milliseconds; for example, 3
                // becomes 3000.
                jCameraView.setDuration(eb.getLong()*1000);
            }else if(5==(Integer) eb.getObject()){
                jCameraView.setDuration(eb.getLong()*1000);
            }
        }
    }



    /**
     * Kept in a field so the selection callbacks can dismiss the dialog they belong to.
     */
    ShowLanguageFragment sl;//图片翻译语言选择

    private void showGetLanguage(int page){
         sl = ShowLanguageFragment.getInstanceBaiDu(page, mBean_From, mBean_To, new OnGetLanguageFromOrToListener() {
            @Override
            public void from(LanguageBean bean) {
                sl.dismiss();
                if(mBean_From!=null) {
                    // Picking the language already chosen only closes the dialog; the record, icon
                    // and SP stay unchanged.
                    if (mBean_From.getLanguages().equals(bean.getLanguages())) return;
                }
                mBean_From = bean;

                if(mBean==null){
                    mBean = new RecordTable();
                }
                mBean.setFrom_chinaname(mBean_From.getChinaname());
                mBean.setFrom_language(mBean_From.getLanguages());
                mBean.setFrom_voice(mBean_From.getLanguages_voice());
                mBean.setFrom_name(mBean_From.getName());
                jCameraView.setFromImg(mBean_From.getImg());
                SP.setParam(PhotoActivity.this,PHOTO_TO_TEXT_FROM_YUYAN,mBean_From.getLanguages());
            }

            @Override
            public void to(LanguageBean bean) {
                sl.dismiss();
                if(mBean_To!=null) {
                    if (mBean_To.getLanguages().equals(bean.getLanguages())) return;
                }
                mBean_To = bean;

                if(mBean==null){
                    mBean = new RecordTable();
                }
                mBean.setTo_chinaname(mBean_To.getChinaname());
                mBean.setTo_language(mBean_To.getLanguages());
                mBean.setTo_voice(mBean_To.getLanguages_voice());
                mBean.setTo_name(mBean_To.getName());
                // After a target change, tapping the icon resets the view with overState(2) then
                // overState(1), stops audio and translates the current record again into the new
                // language.
                jCameraView.setToImg(mBean_To.getImg(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jCameraView.overState(2);
                        jCameraView.overState(1);
                        Text2VoiceService.over(PhotoActivity.this);
                        Text2TextService.state(PhotoActivity.this,mBean,"text_to_text_type_baidu_img_2_text");
                    }
                });
                SP.setParam(PhotoActivity.this,PHOTO_TO_TEXT_TO_YUYAN,mBean_To.getLanguages());
            }
        });
        // The page number doubles as the fragment tag.
        sl.show(getSupportFragmentManager(),""+page);
    }


   //翻译完毕状态重置
    private void overLading(){
        BaiduOcrService.over(this);
        Text2TextService.over(this);
    }


    public void putText(int type,String text){
        if(type==2){
            // Only type 2 touches the sharing counter in NotVIP. The share sheet opens either way.
            boolean share = NotVIP.ShareAdd(this);
            if(!share){
                NotVIP.NOT_VIP_FREQUENCY_IMAGE_TO_TEXT_NUMBER=2;
                NotVIP.setShareAdd(this);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.base_put_text_title)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera view follows the activity's resume and pause; it is also resumed once during
        // initView.
        jCameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        jCameraView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering here ends the registration made in initView, so events stop reaching this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
