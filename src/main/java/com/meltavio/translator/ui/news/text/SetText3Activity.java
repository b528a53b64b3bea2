/*
 * Shows a text translation screen with the source text and its translation, language pickers for
 * each side, speech playback for each side, and copy, share, full-screen, favourite and jumps to
 * photo or speech translation. Translations are requested through Text2TextService.state, and
 * results come back later as EventBus events handled in onEventMainThread. Those events are told
 * apart by a numeric code and, for translations, the type string "text_to_text_type_text". Speech
 * goes through Text2VoiceService, with index 0 for the source side and 1 for the target side. The
 * pair lives in mBean_From and mBean_To, which initLanguage reloads from FromToData, so each pair
 * change writes FromToData first and then calls initLanguage.
 */
package com.meltavio.translator.ui.news.text;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavio.translator.R;
import com.meltavio.translator.app.NotVIP;
import com.meltavio.translator.base.BaseActivity;
import com.meltavio.translator.bean.BaiDuSttBean;
import com.meltavio.translator.bean.LanguageBean;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.data.GetLanguage;
import com.meltavio.translator.data.GetLanguageImage;
import com.meltavio.translator.greendao.data.CollectData;
import com.meltavio.translator.greendao.data.FromToData;
import com.meltavio.translator.greendao.table.CollectTable;
import com.meltavio.translator.greendao.table.RecordTable;
import com.meltavio.translator.other.SP;
import com.meltavio.translator.permussuins.GetPermissionActivity;
import com.meltavio.translator.service.Text2TextService;
import com.meltavio.translator.service.Text2VoiceService;
import com.meltavio.translator.ui.fragment.language.OnGetLanguageFromOrToListener;
import com.meltavio.translator.ui.fragment.language.ShowLanguageFragment;
import com.meltavio.translator.ui.news.BaiduSpeechActivity;
import com.meltavio.translator.ui.news.photo.Photo2Activity;
import com.meltavio.translator.ui.text.SetTextActivity;
import com.meltavio.translator.ui.text.ShowTextActivity;
import com.meltavio.translator.widget.BaiDuSttProgressBar;
import com.meltavio.translator.widget.CountDownProgressBar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 文本翻译
 * 
 */
public class SetText3Activity extends BaseActivity implements View.OnClickListener{

	/**
	 * Key under which copied text is passed to SP.setParam; getCopy reads it back when the
	 * clipboard holds no usable text.
	 */
	public static final String COPY_NAME_SP_TEXT="copy_name_sp_text";

	private ImageView mFtLookallFrom;

	/**
	 * The code treats type 1 as playing, so a tap stops speech. It treats 2 as idle with text and
	 * 0 as no text. Any type other than 1 starts playback on tap.
	 */
	private CountDownProgressBar mFtRightBtnFrom,mFtRightBtnTo;

	private TextView mFtTextFrom,mFtTextTo;//ft_text_from:原文,ft_text_to:译文

	private BaiDuSttProgressBar mFtTextLoading;

	private TextView tv_lau_1, tv_lau_2;

	/**
	 * Value of the "index" extra, or -1 when absent. When it is not -1, closing returns both texts
	 * and this index through setResult.
	 */
	private int num;

	private LanguageBean mBean_From,mBean_To;

	private TextView tv_collect;

	/**
	 * Whether the current pair is shown as a favourite. Collect toggles it, and event codes 8 and
	 * 10 can reset or set it.
	 */
	private boolean isCollect;

	private ShowLanguageFragment sl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_text3);

		setSystemTitleColor();

		// The views must exist before initLanguage writes the labels. The language beans must be
		// loaded before initData, because openText2Text reads mBean_From and mBean_To.
		initView();
		initLanguage(-1);

		// Registering before initData lets a translation started there deliver its result event to
		// this screen.
		EventBus.getDefault().register(this);
		initData();
		// Runs last so button visibility reflects the texts that initData filled in.
		initPlayBtn();
	}

	private void initView(){

		tv_lau_1= (TextView) findViewById(R.id.tv_lau_1);
		tv_lau_2= (TextView) findViewById(R.id.tv_lau_2);

		mFtTextLoading = (BaiDuSttProgressBar) findViewById(R.id.ft_text_loading);

		mFtTextTo = (TextView) findViewById(R.id.ft_text_to);
		mFtRightBtnFrom = (CountDownProgressBar) findViewById(R.id.ft_right_btn_from);
		mFtRightBtnTo = (CountDownProgressBar) findViewById(R.id.ft_right_btn_to);
		mFtTextFrom = (TextView) findViewById(R.id.ft_text_from);
		mFtLookallFrom = (ImageView) findViewById(R.id.ft_lookall_from);
		tv_collect= (TextView) findViewById(R.id.tv_collect);

		findViewById(R.id.iv_close).setOnClickListener(this);

		findViewById(R.id.rl_lau_1).setOnClickListener(this);
		findViewById(R.id.rl_lau_2).setOnClickListener(this);
		findViewById(R.id.tv_clear_text).setOnClickListener(this);

		findViewById(R.id.rl_click_1).setOnClickListener(this);
		findViewById(R.id.rl_click_2).setOnClickListener(this);
		findViewById(R.id.rl_click_3).setOnClickListener(this);
		findViewById(R.id.rl_click_4).setOnClickListener(this);

		findViewById(R.id.rl_bot_1).setOnClickListener(this);
		findViewById(R.id.rl_bot_2).setOnClickListener(this);

		mFtTextFrom.setOnClickListener(this);
		mFtTextTo.setOnClickListener(this);

		mFtRightBtnFrom.setOnClickListener(v -> {
			if(mFtRightBtnFrom.getType()==1){
				Text2VoiceService.over(SetText3Activity.this);
				mFtRightBtnFrom.setType(2);
			}else{
				mFtRightBtnFrom.stateLoading(1000);
				String text = mFtTextFrom.getText().toString();
				Text2VoiceService.state(SetText3Activity.this,text,mBean_From.getLanguages_voice(),0);
			}

		});
		mFtRightBtnTo.setOnClickListener(v -> {
			// A tap on the target button first sets the source button back to idle. This keeps the
			// source button from still showing as playing.
			mFtRightBtnFrom.setType(2);
			if(mFtRightBtnTo.getType()==1){
				Text2VoiceService.over(SetText3Activity.this);
				mFtRightBtnTo.setType(2);
			}else{
				mFtRightBtnTo.stateLoading(1000);
				String text = mFtTextTo.getText().toString();
				Text2VoiceService.state(SetText3Activity.this,text,mBean_To.getLanguages_voice(),1);
			}

		});

		findViewById(R.id.rl_switch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Writes the pair reversed, and initLanguage(-1) then reloads both beans and
				// labels. The texts stay as they are and no new translation is requested.
				FromToData.set(mBean_To.getLanguages(), mBean_From.getLanguages());
				initLanguage(-1);
			}
		});
	}

	private void initData(){

        String mText= getIntent().getStringExtra("mText");
        String mTextTo= getIntent().getStringExtra("mTextTo");
        String mTextLau= getIntent().getStringExtra("mTextLau");
		String mTextToLau=getIntent().getStringExtra("mTextToLau");
		String mType=getIntent().getStringExtra("mType");

        // A value of -1 means the screen was opened without a list position to report back.
        num=getIntent().getIntExtra("index",-1);

        mFtTextFrom.setText(mText);

        // Three starts are possible. Given a translation, it shows that translation and stores its
        // pair with no request. With neither a translation nor mType, it requests a translation of
        // mText. With a non-empty mType, both texts are replaced by Photo2Activity's static sumSrc
        // and sumDst. For example, an empty mTextTo with mType set sends no request; the texts
        // come from Photo2Activity.
        if(!TextUtils.isEmpty(mTextTo)){
			mFtTextTo.setText(mTextTo);
			FromToData.set(mTextLau, mTextToLau);
			initLanguage(-1);
			isLoading(false);
		}else if(TextUtils.isEmpty(mType)){
			openText2Text(mText);
		}
        //对照片的识别
       if(!TextUtils.isEmpty(mType)){
			mFtTextFrom.setText(Photo2Activity.sumSrc);
			mFtTextTo.setText(Photo2Activity.sumDst);
			FromToData.set(mTextLau, mTextToLau);
			initLanguage(-1);
			isLoading(false);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ft_text_from:
				Intent it1=new Intent(SetText3Activity.this,SetTextActivity.class);
				it1.putExtra("text", mFtTextFrom.getText().toString());
				it1.putExtra("data",mBean_From);
				// The edited text comes back in onActivityResult under this request code.
				startActivityForResult(it1, SetTextActivity.SET_TEXT_TYPE_FROM);
				break;
			case R.id.ft_text_to:
				Intent it2=new Intent(SetText3Activity.this,SetTextActivity.class);
				it2.putExtra("text", mFtTextTo.getText().toString());
				it2.putExtra("data",mBean_To);
				// Only the target side gets the "type" extra of 2.
				it2.putExtra("type",2);
				startActivityForResult(it2, SetTextActivity.SET_TEXT_TYPE_TO);
				break;

			//关闭
			case R.id.iv_close:
				// Matches the back-key path in onKeyDown, so both ways of leaving return the same
				// result.
				if(num!=-1){
					Intent intent = new Intent();
					intent.putExtra("mFrom", mFtTextFrom.getText().toString());
					intent.putExtra("mTo", mFtTextTo.getText().toString());
					intent.putExtra("index", num);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					finish();
				}
				break;

			//收藏/取消
			case R.id.rl_click_4:
				Collect();
				break;
			//全屏
			case R.id.rl_click_1:
				ShowTextActivity.state(SetText3Activity.this,mFtTextTo.getText().toString(),mBean_To.getLanguages_voice());
				break;
			//复制
			case R.id.rl_click_2:
				setClipboardManager(mFtTextTo.getText().toString());
				break;
			//分享
			case R.id.rl_click_3:
				putText(1,mFtTextTo.getText().toString());
				break;

			case R.id.rl_lau_1:
				showGetLanguage(0);
				break;

			case R.id.rl_lau_2:
				showGetLanguage(1);
				break;
			case R.id.tv_clear_text:
				startActivity(new Intent(SetText3Activity.this, SetText2Activity.class));
				finish();
				break;

			//拍照翻译
			case R.id.rl_bot_1:
				if (EasyPermissions.hasPermissions(this,GetPermissionActivity.PERMS_WRITE_READ_CAMERA)){
					// The old photo screen (if any) and this one are both closed.
					startActivity(new Intent(SetText3Activity.this,Photo2Activity.class));
					if(Photo2Activity.intance!=null)Photo2Activity.intance.finish();
					finish();
				}else{
					// Request code 103 and the permission group name are passed on to
					// GetPermissionActivity.
					GetPermissionActivity.start(getString(R.string.get_permission_photo_translation),this ,103,"PERMS_WRITE_READ_CAMERA");
				}

				break;

			//百度语音翻译
			case R.id.rl_bot_2:
				startActivity(new Intent(SetText3Activity.this, BaiduSpeechActivity.class));
				break;
			default:break;
		}
	}

	/**
	 * Adding fills every field of a CollectTable and stores it. Removing builds a bean with only
	 * the two language codes and the two texts, which is what CollectData.delete is given. The
	 * target text is trimmed in both cases so the two beans carry the same value.
	 */
	private void Collect(){
		if(isCollect==false){
			Drawable drawable= getResources().getDrawable(R.drawable.main_home_tb_collect_true);
			drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			tv_collect.setCompoundDrawables(drawable,null,null,null);

			CollectTable mBean=new CollectTable();
			mBean.setFrom_chinaname(mBean_From.getChinaname());
			mBean.setFrom_language(mBean_From.getLanguages());
			mBean.setFrom_text(mFtTextFrom.getText().toString());
			mBean.setFrom_name(mBean_From.getName());
			mBean.setFrom_voice(mBean_From.getLanguages_voice());

			mBean.setTo_chinaname(mBean_To.getChinaname());
			mBean.setTo_language(mBean_To.getLanguages());
			mBean.setTo_text(mFtTextTo.getText().toString().trim());
			mBean.setTo_voice(mBean_To.getLanguages_voice());
			mBean.setTo_name(mBean_To.getName());

			mBean.setTime();
			CollectData.set(mBean);

			isCollect=true;

		}else{
			Drawable drawable= getResources().getDrawable(R.drawable.main_home_tb_collect_false);
			drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			tv_collect.setCompoundDrawables(drawable,null,null,null);

			CollectTable mBean=new CollectTable();
			mBean.setFrom_language(mBean_From.getLanguages());
			mBean.setFrom_text(mFtTextFrom.getText().toString());
			mBean.setTo_language(mBean_To.getLanguages());
			mBean.setTo_text(mFtTextTo.getText().toString().trim());

			CollectData.delete(mBean);

			isCollect=false;
		}
	}

	/**
	 * Page 0 edits the source language and page 1 the target. Picking the language already in use
	 * returns without dismissing the dialog. Any other choice stores the bean, dismisses, writes
	 * FromToData, refreshes only that side's label and translates the current source text again.
	 * For example, with English as the source, picking English does nothing, while picking French
	 * requests a new translation.
	 */
	private void showGetLanguage(int page) {
		sl = ShowLanguageFragment.getInstance(page,mBean_From, mBean_To, new OnGetLanguageFromOrToListener() {
			@Override
			public void from(LanguageBean bean) {
				if(mBean_From.getLanguages().equals(bean.getLanguages())){
					return;
				}
				mBean_From =bean;
				sl.dismiss();
				FromToData.set(mBean_From.getLanguages(),mBean_To.getLanguages());
				initLanguage(0);
				openText2Text(mFtTextFrom.getText().toString());
			}
			@Override
			public void to(LanguageBean bean) {
				if(mBean_To.getLanguages().equals(bean.getLanguages())){
					return;
				}
				mBean_To =bean;
				sl.dismiss();
				FromToData.set(mBean_From.getLanguages(),mBean_To.getLanguages());
				initLanguage(1);
				openText2Text(mFtTextFrom.getText().toString());
			}
		});
		sl.show(getSupportFragmentManager(),page+"");
	}
	private void setFromText(String text){
		mFtTextFrom.setText(text);
	}

	/**
	 * A type of -1 refreshes both labels, 0 only the source and 1 only the target. If
	 * FromToData.get throws or returns fewer than two entries, the beans already held are kept and
	 * their labels are shown.
	 */
	private void initLanguage(int type){
		try {
			List<LanguageBean> li=FromToData.get();
			if(li.size()>0){
				mBean_From=li.get(0);
			}
			if(li.size()>1){
				mBean_To=li.get(1);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		if(type<0||type==0){
			tv_lau_1.setText(mBean_From.getShowName());
		}
		if(type<0||type==1){
			tv_lau_2.setText(mBean_To.getShowName());
		}
	}
	/**
	 * This type string must match the one checked in onEventMainThread, or the result event is
	 * ignored.
	 */
	private void openText2Text(String data){
		// Hides the old translation and shows the loader until a success or failure event calls
		// isLoading(false).
		isLoading(true);

		RecordTable mBean=new RecordTable();
		mBean.setFrom_chinaname(mBean_From.getChinaname());
		mBean.setFrom_language(mBean_From.getLanguages());
		mBean.setFrom_text(data);
		mBean.setFrom_voice(mBean_From.getLanguages_voice());
		mBean.setTo_chinaname(mBean_To.getChinaname());
		mBean.setTo_language(mBean_To.getLanguages());
		mBean.setTo_voice(mBean_To.getLanguages_voice());
		mBean.setFrom_name(mBean_From.getName());
		mBean.setTo_name(mBean_To.getName());
		mBean.setTime();
		Text2TextService.state(SetText3Activity.this,mBean,"text_to_text_type_text");
	}

	/**
	 * INVISIBLE rather than GONE keeps the target text's layout space while the loader runs.
	 */
	private void isLoading(boolean isloading){
		if(isloading){
			mFtTextTo.setVisibility(View.INVISIBLE);
			mFtTextLoading.stateLoading(1200);
		}else{
			mFtTextTo.setVisibility(View.VISIBLE);
			mFtTextLoading.overLoading();
		}
	}

	@Subscribe
	public void onEventMainThread(Evenbus eb) {
		/**翻译成功*/
		if(eb.getCode()==0&&"text_to_text_type_text".equals(eb.getType())){
			// A success with a null payload still ends loading and refreshes the buttons, but
			// leaves the old text in place.
			BaiDuSttBean dTb=(BaiDuSttBean)eb.getObject();
			if(dTb!=null){
				mFtTextTo.setTag("ok");
				mFtTextTo.setText(dTb.getTo_text());
				mFtTextTo.setTextColor(Color.parseColor("#333333"));
				// Keeps Photo2Activity's static result in step with the latest translation.
				Photo2Activity.sumDst=dTb.getTo_text();
			}

			isLoading(false);

			initPlayBtn();
		}
		/**翻译失败*/
		else if(eb.getCode()==1&&"text_to_text_type_text".equals(eb.getType())){

			isLoading(false);
			BaiDuSttBean dTb=(BaiDuSttBean)eb.getObject();
			mFtTextTo.setTag("error");
			if(dTb!=null){
				// An error text replaces the target view in red only when it is non-empty.
				// Otherwise the previous text stays visible.
				if(dTb.getTo_text().length()>0){
					mFtTextTo.setText(dTb.getTo_text());
					mFtTextTo.setTextColor(Color.parseColor("#FF0000"));
				}
			}

			// A toast appears only when the payload asks for one. It shows the no-network message
			// if the network is down, and the general failure message otherwise.
			if(dTb!=null&&dTb.isShowToast()){
				if(!isNetworkAvailable()){
					show(getString(R.string.setting_updata_notwork));
				}else{
					show(getString(R.string.base_translation_failure));
				}
			}

			initPlayBtn();
		}
		/**播放文本失败*/
		else if(eb.getCode()==2){
			// The payload is the playback index: 0 resets the source button and 1 the target
			// button. Both show the event's message.
			if(((int)eb.getObject()==0)){
				mFtRightBtnFrom.setType(2);
				show(eb.getMes());
			}else if(1==(int)eb.getObject()){
				mFtRightBtnTo.setType(2);
				show(eb.getMes());
			}
		}
		else if(eb.getCode()==3){
			// 不处理
		}
		/** 播放结束 */
		else if(eb.getCode()==4){
			// The null check comes before the int casts. Index 0 or 1 resets both buttons, and a
			// message appears only when playback did not end well.
			if(eb.getObject()!=null&&((int)eb.getObject()==0||1==(int)eb.getObject())){
				mFtRightBtnFrom.setType(2);
				mFtRightBtnTo.setType(2);
				if(!eb.isOk()){
					if(!isNetworkAvailable()){
						show(getString(R.string.setting_updata_notwork));
					}else{
						show(getString(R.string.base_playback_failed));
					}
				}
			}
		}
		/** 播放进度 */
		else if(eb.getCode()==5){
			if(((int)eb.getObject()==0)){
				// The event's long is multiplied by 1000 before it reaches the button. For
				// example, 3 becomes 3000.
				mFtRightBtnFrom.setDuration(eb.getLong()*1000,null);
			}else if(1==(int)eb.getObject()){
				mFtRightBtnTo.setDuration(eb.getLong()*1000,null);
			}
		}
		// 收藏
		else if(eb.getCode()==8){
			// Handled only while the screen shows a favourite. A positive event clears the mark at
			// once. Otherwise the mark is cleared only if CollectData.isExist finds no entry with
			// these two languages and texts.
			if(isCollect==true){
				if(eb.isOk()){
					Drawable drawable= getResources().getDrawable(R.drawable.main_home_tb_collect_false);
					drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
					tv_collect.setCompoundDrawables(drawable,null,null,null);
					isCollect=false;
				}else{
					CollectTable mBean=new CollectTable();
					mBean.setFrom_language(mBean_From.getLanguages());
					mBean.setFrom_text(mFtTextFrom.getText().toString());
					mBean.setTo_language(mBean_To.getLanguages());
					mBean.setTo_text(mFtTextTo.getText().toString().trim());

					if(!CollectData.isExist(mBean)){
						Drawable drawable= getResources().getDrawable(R.drawable.main_home_tb_collect_false);
						drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
						tv_collect.setCompoundDrawables(drawable,null,null,null);
						isCollect=false;
					}
				}
			}
		}

		else if(eb.getCode()==10&&eb.getObject()!=null&&eb.getType()!=null){

			// A favourite entry restores both texts and the pair, then marks the favourite icon as
			// on.
			if("TextFragment".equals(eb.getType())){
				CollectTable item= (CollectTable) eb.getObject();
				if(item!=null){
					String mes = item.getFrom_text();
					setFromText(mes);
					mFtTextTo.setText(item.getTo_text());

					// The copies go onto the entry's own language beans, since the beans of the current
					// pair are shared entries of the language list.
					mBean_From=GetLanguage.getLanguage(item.getFrom_language());
					mBean_To=GetLanguage.getLanguage(item.getTo_language());
					mBean_From.setShow_name("");
					mBean_From.setChinaname(item.getFrom_chinaname());
					mBean_From.setLanguages(item.getFrom_language());
					mBean_From.setImg(GetLanguageImage.getImage(item.getFrom_language()));
					mBean_From.setLanguages_voice(item.getFrom_voice());
					mBean_To.setShow_name("");
					mBean_To.setChinaname(item.getTo_chinaname());
					mBean_To.setLanguages(item.getTo_language());
					mBean_To.setImg(GetLanguageImage.getImage(item.getTo_language()));
					mBean_To.setLanguages_voice(item.getTo_voice());
					// The pair is written to FromToData before initLanguage(-1), which reloads the
					// beans from it and shows both labels.
					FromToData.set(mBean_From.getLanguages(),mBean_To.getLanguages());
					initLanguage(-1);

					Drawable drawable= getResources().getDrawable(R.drawable.main_home_tb_collect_true);
					drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
					tv_collect.setCompoundDrawables(drawable,null,null,null);
					isCollect=true;

				}
			}else if("TextFragment-Record".equals(eb.getType())){
				RecordTable item= (RecordTable) eb.getObject();
				if(item!=null){
					String mes = item.getFrom_text();
					setFromText(mes);
					mFtTextTo.setText(item.getTo_text());

					// The copies go onto the entry's own language beans, since the beans of the current
					// pair are shared entries of the language list.
					mBean_From=GetLanguage.getLanguage(item.getFrom_language());
					mBean_To=GetLanguage.getLanguage(item.getTo_language());
					mBean_From.setShow_name("");
					mBean_From.setChinaname(item.getFrom_chinaname());
					mBean_From.setLanguages(item.getFrom_language());
					mBean_From.setImg(GetLanguageImage.getImage(item.getFrom_language()));
					mBean_From.setLanguages_voice(item.getFrom_voice());
					mBean_To.setShow_name("");
					mBean_To.setChinaname(item.getTo_chinaname());
					mBean_To.setLanguages(item.getTo_language());
					mBean_To.setImg(GetLanguageImage.getImage(item.getTo_language()));
					mBean_To.setLanguages_voice(item.getTo_voice());
					FromToData.set(mBean_From.getLanguages(),mBean_To.getLanguages());
					initLanguage(-1);

				}
			}
		}
		else if(eb.getCode()==14){
			// A new source language clears both texts without translating. A new target language
			// translates again only when source text is present.
			if("from".equals(eb.getMes())){
				mBean_From=(LanguageBean) eb.getObject();
				FromToData.set(mBean_From.getLanguages(), mBean_To.getLanguages());
				initLanguage(0);
				setFromText("");
				mFtTextTo.setText("");
			}else if("to".equals(eb.getMes())){
				mBean_To=(LanguageBean) eb.getObject();
				FromToData.set(mBean_From.getLanguages(), mBean_To.getLanguages());
				initLanguage(1);

				if(mFtTextFrom.getText().toString().length()>0){
					openText2Text(mFtTextFrom.getText().toString());
				}
			}
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

	/**
	 * Empty text gives type 0 and tag 0, and the button shows only when getCopy returns something.
	 * Non-empty text gives a visible button with type 2 and tag 1.
	 */
	private void setTextType(CountDownProgressBar img,TextView tv){
		if(tv.getText().toString().length()==0){
			img.setType(0);
			if(getCopy().length()>0){
				img.setVisibility(View.VISIBLE);
			}else{
				img.setVisibility(View.GONE);
			}
			img.setTag(0);
		}else{
			img.setVisibility(View.VISIBLE);
			img.setType(2);
			img.setTag(1);
		}

	}

	private void setClipboardManager(String mes){
		// Null or empty text is ignored with no toast. Otherwise the clipboard gets the trimmed
		// text, while SP.setParam gets the untrimmed text.
		if(mes==null||mes.length()==0){
			return;
		}else{
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if (cmb != null) {
				cmb.setText(mes.trim());
			}
			show(getString(R.string.base_copy_ok));
			SP.setParam(SetText3Activity.this,COPY_NAME_SP_TEXT,mes);
		}
	}

	/**
	 * Each case the clipboard cannot serve falls back to the value from SP.getParam: no service,
	 * no clip, no first item, no text, or blank text. The "" prefix turns that value into a
	 * String. For example, a clip of "  hi  " returns "hi", and a clip of "   " returns the stored
	 * value.
	 */
	private String getCopy(){
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		if(cm==null){
			return ""+SP.getParam(SetText3Activity.this,COPY_NAME_SP_TEXT,"");
		}
		ClipData data = cm.getPrimaryClip();
		if(data==null){
			return ""+SP.getParam(SetText3Activity.this,COPY_NAME_SP_TEXT,"");
		}else{
			ClipData.Item item = data.getItemAt(0);
			if(item==null){
				return ""+SP.getParam(SetText3Activity.this,COPY_NAME_SP_TEXT,"");
			}
			CharSequence content = item.getText();
			if(content==null){
				return ""+SP.getParam(SetText3Activity.this,COPY_NAME_SP_TEXT,"");
			}
			if(content.toString().trim().length()>0){
				return content.toString().trim();
			}else{
				return ""+SP.getParam(SetText3Activity.this,COPY_NAME_SP_TEXT,"");
			}
		}
	}

	public void putText(int type,String text){
		// Only type 2 touches the NotVIP share counters; any type then opens the system share
		// chooser for plain text.
		if(type==2){
			boolean share=NotVIP.ShareAdd(SetText3Activity.this);
			if(!share){
				NotVIP.NOT_VIP_FREQUENCY_IMAGE_TO_TEXT_NUMBER=2;
				NotVIP.setShareAdd(SetText3Activity.this);
			}
		}
		Intent intent=new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT,text);
		startActivity(Intent.createChooser(intent,getString(R.string.base_put_text_title)));
	}

	/**
	 * The check returns early if it runs before initView has set the views. Empty text hides that
	 * side's button with type 0, and non-empty text shows it with type 2.
	 */
	public void initPlayBtn(){
		if(mFtTextFrom==null||mFtRightBtnFrom==null||mFtTextTo==null||mFtRightBtnTo==null){
			return;
		}
		if(mFtTextFrom.getText().toString().length()==0){
			mFtRightBtnFrom.setVisibility(View.GONE);
			mFtRightBtnFrom.setType(0);
		}else{
			mFtRightBtnFrom.setVisibility(View.VISIBLE);
			mFtRightBtnFrom.setType(2);
		}
		if(mFtTextTo.getText().toString().length()==0){
			mFtRightBtnTo.setVisibility(View.GONE);
			mFtRightBtnTo.setType(0);
		}else{
			mFtRightBtnTo.setVisibility(View.VISIBLE);
			mFtRightBtnTo.setType(2);
		}
		// Ends any speech in progress so the service matches the idle buttons.
		Text2VoiceService.over(this);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is taken to carry extras, and a result code of 1 reopens the language picker
		// for that side.
		if (requestCode == SetTextActivity.SET_TEXT_TYPE_FROM) {// text from
			if (resultCode == RESULT_OK) {
				String mes = data.getExtras().getString("text", "");
				// Clears both texts and sumDst before reading the result, so an empty edit leaves
				// a blank screen with the loader hidden.
				setFromText("");
				mFtTextTo.setText("");
				Photo2Activity.sumDst="";

				// The returned bean becomes the source language, and only the source label is
				// refreshed.
				mBean_From=(LanguageBean) data.getExtras().getSerializable("data");
				FromToData.set(mBean_From.getLanguages(),mBean_To.getLanguages());
				initLanguage(0);

				// Non-empty text is shown and translated, and is also stored as Photo2Activity's
				// sumSrc.
				if(mes!=null&&mes.length()>0){
					setFromText(mes);
					openText2Text(mes);
					Photo2Activity.sumSrc=mes;
				}else{
					isLoading(false);
				}

			} else if (resultCode == 1) {
				showGetLanguage(0);
			}
		} else if (requestCode == SetTextActivity.SET_TEXT_TYPE_TO) {// text to
			if (resultCode == RESULT_OK) {
				String mes = data.getExtras().getString("text", "");
				// An empty target edit keeps the old translation. A non-empty one replaces it
				// without a new request.
				if(!TextUtils.isEmpty(mes)){
					mFtTextTo.setText(mes);
					Photo2Activity.sumDst=mes;
				}
			} else if (resultCode == 1) {
				showGetLanguage(1);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops speech, and both buttons go back to idle so neither stays
		// marked as playing.
		if(mFtRightBtnFrom!=null)mFtRightBtnFrom.setType(2);
		if(mFtRightBtnTo!=null)mFtRightBtnTo.setType(2);
		Text2VoiceService.over(SetText3Activity.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){

			if(num!=-1){
				Intent intent = new Intent();
				intent.putExtra("mFrom", mFtTextFrom.getText().toString());
				intent.putExtra("mTo", mFtTextTo.getText().toString());
				intent.putExtra("index", num);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				finish();
			}
			// Returning true consumes the back key so the default handling does not finish the
			// screen a second time.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
