/*
 * Drives a camera-based photo translation screen: a captured bitmap is saved to a file and sent to
 * an OCR service with the chosen source language. The recognized text is then either shown as-is
 * or passed to a text translation service. Results come back as EventBus events handled in
 * onEventMainThread, chosen by numeric code and a type string, and are copied into the shared
 * mBean record that the play, share and open buttons read. Source and target languages live in
 * mBean_From and mBean_To; they are loaded from preferences when the view is created and saved
 * whenever the user picks a different one. The fragment registers for events at the end of
 * onCreateView and unregisters in onDestroyView.
 */
package com.meltavio.translator.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cjt2325.cameralibrary.JCameraCopyImageView;
import com.cjt2325.cameralibrary.listener.OnIsVipListener;
import com.meltavio.translator.R;
import com.meltavio.translator.app.NotVIP;
import com.meltavio.translator.base.BaseFragment;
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

public class PhotoFragment extends BaseFragment {
    /**
     * Preference keys under which the chosen source and target language codes persist between
     * sessions.
     */
    private static final String PHOTO_TO_TEXT_FROM_YUYAN = "PHOTO_TO_TEXT_FROM_YUYAN";
    private static final String PHOTO_TO_TEXT_TO_YUYAN = "PHOTO_TO_TEXT_TO_YUYAN";
    private JCameraCopyImageView jCameraView;
    private View rootView;
    /**
     * Current recognition and translation record; it stays null until a language is picked or the
     * first OCR result arrives, so until then the play, share and open handlers do nothing.
     */
    RecordTable mBean;

    /**
     * Selected source language; its code is sent with the OCR request and compared with the
     * target's code to decide whether translation is needed at all.
     */
    private LanguageBean mBean_From;
    private LanguageBean mBean_To;
    public static PhotoFragment getInstance() {
        return new PhotoFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and reused when the view is recreated, so the same camera
        // view instance survives.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_photo, null);
        }
        //缓存的rootView需要判断是否已经被加过parent，
            /*
                报Bug:The specified child already has a parent. You must call removeView() on the child's parent first
             *如果已经被加过parent则需要remove，
             */
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        // Code 7 with GONE asks the host to hide its bottom tabs while the camera is showing;
        // onHiddenChanged sends VISIBLE when this fragment is hidden.
        EventBus.getDefault().post(new Evenbus(7,"隐藏首页Tab", View.GONE));
        jCameraView = (JCameraCopyImageView) rootView.findViewById(R.id.jcameraview);
        jCameraView.setTopViewType(isGetTopViewHeight());
        jCameraView.setLeftClickListener(() -> {
            EventBus.getDefault().post(new Evenbus(11,"退出拍照翻译",""));
        });
        jCameraView.onResume();

        // Capture pipeline: the bitmap is written to a file, then the file path and the source
        // language code go to the OCR service, whose answer returns as a code 12 event.
        jCameraView.setOnGetBitMapToBase64((bitmap) -> {
            SetImageToFile imageToFile = new SetImageToFile(bitmap);
            imageToFile.setOnIOstate(new GetLongImagesHelp.OnIOState() {
                @Override
                public void ok(File file) {
                    imageToFile.onDestroy();
                    // mBean_From is assigned further down in onCreateView, which is in place
                    // before this callback can run after a capture.
                    BaiduOcrService.state(getActivity(), file.getPath(),mBean_From.getLanguages());
                }

                @Override
                public void error(Throwable e) {
                    imageToFile.onDestroy();
                    show(getString(R.string.get_img_set_img_error));
                    // A save failure is reported as a code 12 event with isOk false, so
                    // onEventMainThread takes its failure branch, shows an error and resets the
                    // view to state 0.
                    EventBus.getDefault().post(new Evenbus(12,"images null",false));
                }
            });
            imageToFile.setImage();
        });
        jCameraView.setOnClickListenerFrom(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 0 opens the picker on the source side and page 1 on the target side; the
                // page number also becomes the dialog's fragment tag.
                showGetLanguage(0);
            }
        });
        jCameraView.setOnClickListenerTo(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGetLanguage(1);
            }
        });

        // The saved source code falls back to "all"; prefixing with "" turns whatever SP returns
        // into a String before the lookup.
        String fromyu = "" + SP.getParam(getActivity(), PHOTO_TO_TEXT_FROM_YUYAN, "all");
        mBean_From = GetLanguage.getLanguage(fromyu);
        String yu = "" + SP.getParam(getActivity(), PHOTO_TO_TEXT_TO_YUYAN, "");
        mBean_To = GetLanguage.getLanguage(yu);
        Log.e("fuck",mBean_To.toString()+">>>"+mBean_From.toString());
        mBean_To.toString();
        // The target icon gets no listener here; a listener that reruns translation is attached
        // only after the user picks a target in showGetLanguage.
        jCameraView.setToImg(mBean_To.getImg(),null);
        jCameraView.setFromImg(mBean_From.getImg());


        jCameraView.setPlayClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBean != null) {
                    // A null view is treated as a stop request; otherwise the translated text is
                    // spoken with the target voice and request id 5, the id that the code 2, 4 and
                    // 5 event branches check for.
                    if(v==null){
                        Text2VoiceService.over(getActivity());
                    }else {
                        Text2VoiceService.state(getActivity(), mBean.getTo_text(), mBean.getTo_voice(), 5);
                    }
                }
            }
        });

        jCameraView.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBean != null) {
                    putText(2, mBean.getTo_text());
                }
            }
        });
        jCameraView.setOpenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBean != null) {
                    ShowTextActivity.state(getActivity(), mBean.getTo_text(), mBean.getTo_voice());
                }
            }
        });
        jCameraView.setOnOverVoice(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Text2VoiceService.over(getActivity());
            }
        });
        // isok reports NotVIP's image-to-text allowance check to the camera view, and onOpenVip
        // opens the VIP screen.
        jCameraView.setOnIsVipListener(new OnIsVipListener() {
            @Override
            public boolean isok() {
                return NotVIP.isNotVipOk_I2T(getActivity());
            }

            @Override
            public void onOpenVip() {
                VipActivity.state(getActivity());
            }

        });
        // Cancelling the loading state stops both a pending OCR request and a pending translation.
        jCameraView.setOverLoading((v) -> {
            overLading();
        });
        // Registration comes last, so no event is handled before the listeners and both languages
        // are set up.
        EventBus.getDefault().register(this);
        return rootView;
    }

    ShowLanguageFragment languageFragment;

    /**
     * Builds the picker with both current languages; the dialog is kept in a field so the
     * callbacks can dismiss it.
     */
    private void showGetLanguage(int page) {
        languageFragment = ShowLanguageFragment.getInstanceBaiDu(page, mBean_From, mBean_To, new OnGetLanguageFromOrToListener() {
            @Override
            public void from(LanguageBean bean) {
                languageFragment.dismiss();
                // Only a different language code updates mBean's source fields, the source icon
                // and the saved preference; for example, with "en" selected, choosing "en" again
                // just closes the picker.
                if (mBean_From == null || !mBean_From.getLanguages().equals(bean.getLanguages())) {
                    mBean_From = bean;
                    if (mBean == null) {
                        mBean = new RecordTable();
                    }
                    mBean.setFrom_chinaname(mBean_From.getChinaname());
                    mBean.setFrom_language(mBean_From.getLanguages());
                    mBean.setFrom_voice(mBean_From.getLanguages_voice());
                    mBean.setFrom_name(mBean_From.getName());
                    jCameraView.setFromImg(mBean_From.getImg());
                    SP.setParam(getActivity(), PHOTO_TO_TEXT_FROM_YUYAN, mBean_From.getLanguages());
                }
            }

            @Override
            public void to(LanguageBean bean) {
                languageFragment.dismiss();
                if (mBean_To == null || !mBean_To.getLanguages().equals(bean.getLanguages())) {
                    mBean_To = bean;
                    if (mBean == null) {
                        mBean = new RecordTable();
                    }
                    mBean.setTo_chinaname(mBean_To.getChinaname());
                    mBean.setTo_language(mBean_To.getLanguages());
                    mBean.setTo_voice(mBean_To.getLanguages_voice());
                    mBean.setTo_name(mBean_To.getName());
                    // Retry listener: tapping the target icon resets view states 2 then 1, stops
                    // speech and translates mBean again with the same type string, so the result
                    // arrives as a code 0 or 1 event.
                    jCameraView.setToImg(mBean_To.getImg(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jCameraView.overState(2);
                            jCameraView.overState(1);
                            Text2VoiceService.over(getActivity());
                            Text2TextService.state(getActivity(), mBean, "text_to_text_type_baidu_img_2_text");
                        }
                    });
                    SP.setParam(getActivity(), PHOTO_TO_TEXT_TO_YUYAN, mBean_To.getLanguages());
                }
            }
        });
        languageFragment.show(getChildFragmentManager(), page + "");
    }

    @Subscribe
    public void onEventMainThread(Evenbus eb) {
        // Code 12 carries the OCR outcome; whatever the result, the temporary image directory is
        // deleted first when read and write permission is held.
        if (eb.getCode() == 12) {
            if (EasyPermissions.hasPermissions(getActivity(), GetPermissionActivity.PERMS_WRITE_READ)) {
                SetImageToFile.deleteDirWihtFile(new File(SetImageToFile.SET_BASE_IMAGES_PATH));
            }
            if (eb.isOk()) {
                // The event message holds the OCR response as JSON.
                BaiDuOcrTextBean mBaiDu = new MyGson().fromJson(eb.getMes(), BaiDuOcrTextBean.class);
                if (mBean == null) {
                    mBean = new RecordTable();
                }
                // No recognized text ends the attempt with a message and returns the view to state
                // 0.
                if (mBaiDu.getWords_result_str() == null || mBaiDu.getWords_result_str().length() == 0) {
                    show(getString(R.string.base_photo_null));
                    jCameraView.overState(0);
                } else {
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
                    // Results are applied only while the view still shows loading, so an answer
                    // arriving after cancellation is dropped.
                    if (jCameraView.isLoading()){
                        // With equal codes, say "en" and "en", the recognized text is used
                        // directly as the translation and one image-to-text use is counted without
                        // calling the translator.
                        if(mBean_From.getLanguages().equals(mBean_To.getLanguages())){
                            mBean.setTo_text(mBaiDu.getWords_result_str());
                            jCameraView.setText(mBaiDu.getWords_result_str());
                            NotVIP.setNotVipNumber_I2T(getActivity());
                        }else {
                            // Different codes go to the translator, whose success returns as code
                            // 0 and failure as code 1 with this type string.
                            Text2TextService.state(getActivity(), mBean, "text_to_text_type_baidu_img_2_text");
                        }

                    }


                }
            } else {
                // Failure message distinguishes no network from a general recognition error.
                if (!isNetworkAvailable()) {
                    show(getString(R.string.setting_updata_notwork));
                } else {
                    show(getString(R.string.base_photo_error));
                }
                jCameraView.overState(0);
            }
        } else if (eb.getCode() == 0 && "text_to_text_type_baidu_img_2_text".equals(eb.getType())) {
            // A code 0 event with this type carries a BaiDuSttBean holding the translated text.
            BaiDuSttBean dTb = (BaiDuSttBean) eb.getObject();
            if (dTb != null) {
                if (jCameraView.isLoading()) {
                    // An empty translation shows a message, but the empty text is still stored,
                    // displayed and counted as a use.
                    if (dTb.getTo_text() == null || dTb.getTo_text().length() == 0) {
                        show(getString(R.string.base_photo_null));
                    }
                    mBean.setTo_text(dTb.getTo_text());
                    jCameraView.setText(dTb.getTo_text());
                    NotVIP.setNotVipNumber_I2T(getActivity());
                }
            }

        } else if (eb.getCode() == 1 && "text_to_text_type_baidu_img_2_text".equals(eb.getType())) {
            if (!isNetworkAvailable()) {
                show(getString(R.string.setting_updata_notwork));
            } else {
                show(getString(R.string.base_translation_failure));
            }
            jCameraView.overState(0);

        } else if (eb.getCode() == 2) {
            // Codes 2, 4 and 5 come from speech playback; only those tagged with request id 5, the
            // play button's id, affect this view.
            if (5 == (int) eb.getObject()) {
                jCameraView.setType(2);
                show(eb.getMes());
                jCameraView.overState(1);
            }
        } else if (eb.getCode() == 3) {
        } else if (eb.getCode() == 4) {
            // The payload is checked for null here before being unboxed; a failure message appears
            // only when isOk is false, and the view returns to state 1 either way.
            if(eb.getObject()!=null){
                if (5 == (int) eb.getObject()) {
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
            }
        } else if (eb.getCode() == 5) {
            if (5 == (int) eb.getObject()) {
                // The duration arrives in seconds and the view takes milliseconds, so 3 becomes
                // 3000.
                jCameraView.setDuration(eb.getLong() * 1000);
            } else if (5 == (int) eb.getObject()) {
                jCameraView.setDuration(eb.getLong() * 1000);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown: dark status bar, camera resumed and refocused, tabs hidden; hidden: speech
        // stopped, view reset with -1, camera paused, tabs shown again.
        if (!hidden) {
            StatusBarUtil.setDarkMode(getActivity());
            jCameraView.onResume();
            jCameraView.setFocusView();
            EventBus.getDefault().post(new Evenbus(7,"隐藏首页Tab", View.GONE));
        } else {
            Text2VoiceService.over(getActivity());
            jCameraView.overState(-1);
            jCameraView.onPause();
            EventBus.getDefault().post(new Evenbus(7,"隐藏首页Tab", View.VISIBLE));
        }
    }

    private void overLading() {
        // Stops both remote steps, OCR and translation, whichever is in flight.
        BaiduOcrService.over(getActivity());
        Text2TextService.over(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView registers each time the view is created, so unregistering here keeps one
        // registration per view.
        EventBus.getDefault().unregister(this);
    }
}
