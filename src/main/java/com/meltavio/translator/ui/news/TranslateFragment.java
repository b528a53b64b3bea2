/*
 * Runs the translator home screen: a text language pair kept in FromToData, shortcut tiles to the
 * photo, speech and text screens, a store banner for non-VIP users, and a document translation
 * job. The document job is a chain of callbacks that must run in order. The picked path arrives
 * through the static handler, CheckFileTypePage estimates the pages and GetSurplusCount checks the
 * quota. Next, getAliPathAndAliKey and getAlikey get bucket data and STS credentials, UpFileToOss
 * uploads the file, and CreatTranstion starts the job and records it. A Timer then polls
 * QueryTranstion until the result is downloaded and the pages are charged. The fields format, oss,
 * taskId, dialog, mTimer and isOpenTranslator carry state between these steps, so a new job
 * overwrites the one being tracked.
 */
package com.meltavio.translator.ui.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.tu.loadingdialog.LoadingDailog;
import com.umeng.analytics.MobclickAgent;
import com.meltavio.translator.R;
import com.meltavio.translator.app.User;
import com.meltavio.translator.base.BaseFragment;
import com.meltavio.translator.bean.LanguageBean;
import com.meltavio.translator.greendao.data.DocTransData;
import com.meltavio.translator.greendao.data.FromToData;
import com.meltavio.translator.greendao.table.DocTransTable;
import com.meltavio.translator.http.DataBack;
import com.meltavio.translator.http.DataBase;
import com.meltavio.translator.http.MyHttpUtils;
import com.meltavio.translator.other.SP;
import com.meltavio.translator.permussuins.GetPermissionActivity;
import com.meltavio.translator.ui.fragment.language.OnGetLanguageFromOrToListener;
import com.meltavio.translator.ui.fragment.language.ShowLanguageFragment;
import com.meltavio.translator.ui.login.LoginActivity;
import com.meltavio.translator.ui.news.dialog.DialogOcrLau;
import com.meltavio.translator.ui.news.dialog.DocTranslaDialog;
import com.meltavio.translator.ui.news.dialog.DocTranslaLoadDialog;
import com.meltavio.translator.ui.news.doc.DocListRecordActivity;
import com.meltavio.translator.ui.news.doc.DocPayPageActivity;
import com.meltavio.translator.ui.news.photo.Photo2Activity;
import com.meltavio.translator.ui.news.server.DocTransService;
import com.meltavio.translator.ui.news.text.SetText2Activity;
import com.meltavio.translator.ui.news.util.DownloadUtil;
import com.meltavio.translator.ui.news.util.FileUtil;
import com.meltavio.translator.ui.news.util.HttpUtil;
import com.meltavio.translator.ui.news.util.WordUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import me.rosuh.filepicker.config.FilePickerManager;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class TranslateFragment extends BaseFragment {
	/**
	 * Inflated once and reused by later onCreateView calls, so the same view tree comes back when
	 * the fragment's view is recreated.
	 */
	private View rootView;
	private ShowLanguageFragment sl;
	/**
	 * Text-translation pair read from FromToData. Both must be non-null before initLanguage
	 * touches the labels, and the listeners in showGetLanguage read them without a null check.
	 */
	private LanguageBean mBean_From, mBean_To;
	private TextView tv_lau_1, tv_lau_2;
	private RelativeLayout mRlhomeadvert;

	/**
	 * Shared loading dialog for the upload chain. Every failure path in that chain dismisses this
	 * one instance, and CheckFileTypePage replaces it for each new file.
	 */
	private LoadingDailog dialog;
	/**
	 * Polling timer for the current task. It is set to null whenever polling stops, and
	 * QueryTranstion uses that null to drop replies.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;

	/**
	 * Lowercased suffix of the picked file, set in CheckFileTypePage. It is read later by
	 * CreatTranstion, the download file name and the service start, so it must not change while a
	 * job runs.
	 */
	private String format;
	/**
	 * Built in getAlikey from fresh STS credentials and used by UpFileToOss, which therefore must
	 * run after it.
	 */
	private OSSClient oss;
	/**
	 * Task id returned by the start request. It keys the DocTransTable record used by StopTime and
	 * by the download callback, and it is what each polling tick sends.
	 */
	private String taskId;
	/**
	 * Source and target codes for document translation, separate from mBean_From/mBean_To. iniview
	 * loads them from SP with the defaults auto and en.
	 */
	private String lau_abbr_from;
	private String lau_abbr_to;
	
	/**
	 * Poll timing in milliseconds: the first query goes out 500 ms after the job starts, then one
	 * every 3000 ms, which is about 20 queries per minute.
	 */
	private static final int PERIOD = 3000;
	private static final int DELAY = 500;

	private TextView tv_doc_result,tv_doc_tip;

	/**
	 * 1 while no job has been handed to the background service, 2 after openService. The document
	 * tile shows the picker dialog at 1 and the running-task dialog otherwise.
	 */
	private int isOpenTranslator = 1;

	/**
	 * Static so code outside this instance can post to it; ServiceHandleUI replaces it on each
	 * onCreateView. what 0 is a success with the file name in obj and the page count in arg1, 1 is
	 * a failure, and 16 carries a picked file path.
	 */
	public static Handler handler;
	private RelativeLayout rl_ocr;
	public static TranslateFragment newInstance() {
		return new TranslateFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view may still be attached to the container from an earlier view creation.
		// Detaching it first avoids returning a child that already has a parent, which Android
		// rejects with an exception.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_translate, null);
		}

		ViewGroup viewGroup = (ViewGroup) rootView.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(rootView);
		}
		// Listeners and views are bound again on every call, which also reloads the document
		// language codes from SP.
		iniview();
		initLanguage(-1);

		ServiceHandleUI();

		return rootView;
	}

	private void iniview() {

		// These keys are the same ones the dialog callbacks below write, so the last chosen pair
		// survives restarts; the key names are used as they stand.
		lau_abbr_from = (String) SP.getParam(getActivity(), "trans_image_abbr_to_ali", "auto");
		lau_abbr_to = (String) SP.getParam(getActivity(), "trans_image_abbr_to2_ali", "en");
		rootView.findViewById(R.id.rl_lau_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGetLanguage(0);
			}
		});
		rootView.findViewById(R.id.rl_lau_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGetLanguage(1);
			}
		});

		rootView.findViewById(R.id.rl_bot_1)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The photo screen opens only when write, read and camera permissions are
						// all granted; otherwise the permission screen starts with request code
						// 101.
						if (EasyPermissions.hasPermissions(getActivity(), GetPermissionActivity.PERMS_WRITE_READ_CAMERA)) {
							startActivity(new Intent(getActivity(), Photo2Activity.class));
						} else {
							GetPermissionActivity.start(getString(R.string.get_permission_photo_translation), getActivity(), 101, "PERMS_WRITE_READ_CAMERA");
						}
					}
				});
		rootView.findViewById(R.id.rl_bot_2)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(),BaiduSpeechActivity.class));
					}
				});
		rootView.findViewById(R.id.rl_bot_3)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Document translation needs a non-empty token and user data; otherwise
						// the login screen opens with a prompt.
						if(User.getToken().length() != 0 && User.getUserData() != null) {
							if (EasyPermissions.hasPermissions(getActivity(), GetPermissionActivity.PERMS_WRITE_READ)) {

								// With no handed-off job, the dialog lets the user pick one file
								// (request code 10400) and set the language pair. A job already
								// handed off instead reopens the progress dialog for the stored
								// taskId.
								if (isOpenTranslator == 1) {
									DocTranslaDialog.showRemindDialog(getActivity(), new DocTranslaDialog.DialogCallBack() {
										@Override
										public void clickup() {
											FilePickerManager.from(getActivity())
													.maxSelectable(1).forResult(10400);
										}

										@Override
										public void clicklau1(TextView tv_lau_11) {
											// The name and the code are both saved, so after a
											// restart the label and the code sent with the next
											// job still match.
											DialogOcrLau.showRemindDialog(getActivity(), 1, 1, lau_abbr_from, new DialogOcrLau.DialogCallBack() {
												@Override
												public void click(String lau_name, String lau_abbr) {
													tv_lau_11.setText(lau_name);
													lau_abbr_from = lau_abbr;
													SP.setParam(getActivity(), "trans_image_name_from_ali", lau_name);
													SP.setParam(getActivity(), "trans_image_abbr_to_ali", lau_abbr);
													DialogOcrLau.hideRemindDialog();
												}
											});
										}
										@Override
										public void clicklau2(TextView tv_lau_22) {
											DialogOcrLau.showRemindDialog(getActivity(), 2, 1, lau_abbr_to, new DialogOcrLau.DialogCallBack() {
												@Override
												public void click(String lau_name, String lau_abbr) {
													tv_lau_22.setText(lau_name);
													lau_abbr_to = lau_abbr;
													SP.setParam(getActivity(), "trans_image_name_from2_ali", lau_name);
													SP.setParam(getActivity(), "trans_image_abbr_to2_ali", lau_abbr);
													DialogOcrLau.hideRemindDialog();
												}
											});
										}
										@Override
										public void clickswich(TextView tv_lau_1, TextView tv_lau_2) {
											// The codes sent to alifanyi/start swap with the labels; "auto" can only be the source.
											if (lau_abbr_from.equals("auto")) {
												return;
											}
											// str keeps the old source label, which becomes the
											// new target name. All four SP entries are rewritten
											// from the swapped state.
											String str = tv_lau_1.getText().toString();
											tv_lau_1.setText(tv_lau_2.getText().toString());
											tv_lau_2.setText(str);
											String abbr = lau_abbr_from;
											lau_abbr_from = lau_abbr_to;
											lau_abbr_to = abbr;
											SP.setParam(getActivity(), "trans_image_name_from_ali", tv_lau_1.getText().toString());
											SP.setParam(getActivity(), "trans_image_name_from2_ali", str);
											SP.setParam(getActivity(), "trans_image_abbr_to_ali", lau_abbr_from);
											SP.setParam(getActivity(), "trans_image_abbr_to2_ali", lau_abbr_to);
										}
									});
								} else {
									DocTranslaLoadDialog.showRemindDialog(getActivity(), taskId, new DocTranslaLoadDialog.DialogCallBack() {
										@Override
										public void openService() {
											// The job is already in the service, so this only
											// closes the dialog and repeats the notice.
											DocTranslaLoadDialog.hideRemindDialog();
											HttpUtil.MainToast(getActivity(), "后台正在转换，转换成功后会在app首页通知您，在此期间请勿退出app");
										}

										@Override
										public void closeService() {
											// Cancelling writes type 1 to the record, stops any
											// polling and stops the service.
											isOpenTranslator = 1;
											StopTime(1);
											Intent it = new Intent();
											it.setClass(getActivity(), DocTransService.class);
											getActivity().stopService(it);
										}
									});
								}
							} else {
								GetPermissionActivity.start(getString(R.string.get_permission_photo_translation), getActivity(), 101, "PERMS_WRITE_READ");
							}
						}else {
							getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
							Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
						}
					}
				});
		tv_doc_tip = (TextView) rootView.findViewById(R.id.tv_doc_tip);
		tv_doc_result = (TextView) rootView.findViewById(R.id.tv_doc_result);
		tv_lau_1 = (TextView) rootView.findViewById(R.id.tv_lau_1);
		tv_lau_2 = (TextView) rootView.findViewById(R.id.tv_lau_2);
		rl_ocr = (RelativeLayout) rootView.findViewById(R.id.rl_ocr);
		mRlhomeadvert = (RelativeLayout) rootView.findViewById(R.id.rl_home_advert);
		rl_ocr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), SetText2Activity.class);
				startActivity(it);
			}
		});
		rootView.findViewById(R.id.rl_switch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the stored pair first and then rereads it with -1, so both labels update
				// from FromToData rather than from the fields.
				FromToData.set(mBean_To.getLanguages(), mBean_From.getLanguages());
				initLanguage(-1);
			}
		});


		rootView.findViewById(R.id.iv_close_scanner).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Marks the banner as closed; onResume keeps it hidden for as long as that flag
				// stays set.
				User.setShowAD(true);
				mRlhomeadvert.setVisibility(View.GONE);
				rootView.findViewById(R.id.tv_ad_context).setVisibility(View.GONE);
			}
		});

		mRlhomeadvert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs the banner tap as an analytics event before opening the store page.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("meltavio_start_scan", "count");
				MobclickAgent.onEventObject(getActivity(), "meltavio_start_scan", params);
				launchAppDetail();

			}
		});

		tv_doc_result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Any tap hides the tip row. The record list opens only for the success label,
				// because the failure message sets the button to the acknowledge text.
				rootView.findViewById(R.id.ll_doc_tip).setVisibility(View.GONE);
				if (!tv_doc_result.getText().toString().equals("我知道了")){
					startActivity(new Intent(getActivity(), DocListRecordActivity.class));
				}

			}
		});
	}

	/**
	 * Rereads the pair from FromToData and refreshes labels: -1 updates both, 0 only the source, 1
	 * only the target. With fewer than two stored entries the missing field keeps its earlier
	 * value. While either field is null, no label changes.
	 */
	private void initLanguage(int type) {
		try {
			List<LanguageBean> li = FromToData.get();
			if (li.size() > 0)
				mBean_From = li.get(0);

			if (li.size() > 1)
				mBean_To = li.get(1);

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mBean_From == null || mBean_To == null)
			return;

		if (type < 0 || type == 0) {
			tv_lau_1.setText(mBean_From.getShowName());
		}
		if (type < 0 || type == 1)
			tv_lau_2.setText(mBean_To.getShowName());
	}

	@Override
	public void onResume() {
		super.onResume();
		boolean vip = User.isVip();
		boolean showAD = User.getShowAD();
		// The banner appears only for non-VIP users who have not closed it. The pair is reread so
		// the labels match FromToData each time the fragment resumes.
		if (!vip && !showAD) {
			mRlhomeadvert.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tv_ad_context).setVisibility(View.VISIBLE);
		} else {
			mRlhomeadvert.setVisibility(View.GONE);
			rootView.findViewById(R.id.tv_ad_context).setVisibility(View.GONE);
		}
		initLanguage(-1);

	}

	/**
	 * Opens the store details page of a fixed package. Exceptions, such as the one thrown when no
	 * app can handle the market link, are caught and only printed.
	 */
	public void launchAppDetail(){
		try {
			Uri uri = Uri.parse("market://details?id=" + "com.ws.lite.worldscan");
			Intent intent = new Intent("android.intent.action.VIEW",uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * page 0 opens the picker on the source list and 1 on the target list; the page number is also
	 * the fragment tag. Picking the current language returns early and leaves the picker open. Any
	 * other choice dismisses it, saves the pair and refreshes only that label.
	 */
	private void showGetLanguage(int page) {
		sl = ShowLanguageFragment.getInstance(page, mBean_From, mBean_To,
				new OnGetLanguageFromOrToListener() {
					@Override
					public void from(LanguageBean bean) {
						if (mBean_From.getLanguages().equals(
								bean.getLanguages()))
							return;
						mBean_From = bean;
						sl.dismiss();
						FromToData.set(mBean_From.getLanguages(), mBean_To.getLanguages());
						initLanguage(0);
					}

					@Override
					public void to(LanguageBean bean) {
						if (mBean_To.getLanguages().equals(bean.getLanguages()))
							return;
						mBean_To = bean;
						sl.dismiss();
						FromToData.set(mBean_From.getLanguages(), mBean_To.getLanguages());
						initLanguage(1);
					}
				});
		sl.show(getChildFragmentManager(), "" + page);
	}

	private void ServiceHandleUI() {
		// Created on the main thread in onCreateView, so messages are handled there and can touch
		// views directly.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					// Success resets the state, shows the tip with the view button, then charges
					// the pages from arg1 for the file name in obj.
					isOpenTranslator = 1;
					DocTranslaLoadDialog.hideRemindDialog();

					rootView.findViewById(R.id.ll_doc_tip).setVisibility(View.VISIBLE);
					tv_doc_tip.setText("文档翻译已完成");
					tv_doc_result.setText("立即查看");
					Toast.makeText(getActivity(),"文档翻译成功",Toast.LENGTH_SHORT).show();
					String filename = (String) msg.obj;
					int pageCount = msg.arg1;
					UseOrderPage(pageCount, filename);
				} else if (msg.what == 1) {
					isOpenTranslator = 1;
					DocTranslaLoadDialog.hideRemindDialog();
					rootView.findViewById(R.id.ll_doc_tip).setVisibility(View.VISIBLE);
					tv_doc_tip.setText("文档翻译失败");
					tv_doc_result.setText("我知道了");
					Toast.makeText(getActivity(),"文档翻译失败",Toast.LENGTH_SHORT).show();
				}else if(msg.what == 16){
					// A picked path starts the whole upload chain.
					String path = (String) msg.obj;
					CheckFileTypePage(path);
				}
			}
		};
	}

	private void CloseLoading() {
		// Accepts a dialog that was never created.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	private void CheckFileTypePage(String filePathByUri) {
		// The dialog cannot be cancelled and stays up across the network steps that follow. Each
		// check below that fails shows a toast and dismisses it, so nothing after it runs.
		LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(getActivity())
				.setMessage("文档上传中...")
				.setCancelable(false)
				.setCancelOutside(false);
		dialog = loadBuilder.create();
		dialog.show();
		// format is the file's suffix, compared with doc/docx/ppt/pptx below and used as the upload
		// suffix. An empty value aborts.
		format = WordUtil.getFileSuffix(filePathByUri).toLowerCase();
		if (TextUtils.isEmpty(format)){
			Toast.makeText(getActivity(),"未识别到文件后缀,请重新上传",Toast.LENGTH_SHORT).show();
			dialog.dismiss();
			return;
		}
		if (!FileUtil.getFileNameCheckType(format)){
			Toast.makeText(getActivity(),"文件类型错误,请确认是否为正确格式",Toast.LENGTH_SHORT).show();
			dialog.dismiss();
			return;
		}
		int page = 0;
		// Word files need more than 6 characters of text; shorter text counts as an image-only
		// document. A line count of 0 or 1 is replaced by getLineDocx2 of the text length, so a
		// one-line reading is re-estimated from the text size.
		if (format.equals("doc") || format.equals("docx")){
			String docString = WordUtil.readFile(filePathByUri);
			if (!TextUtils.isEmpty(docString) && docString.length() > 6){

				int i = WordUtil.readFileLine(filePathByUri);
				if (i == 0 || i == 1){
					int lineDocx = WordUtil.getLineDocx2(docString.length());
					GetSurplusCount(lineDocx, filePathByUri);
				}else {
					GetSurplusCount(i, filePathByUri);
				}
			}else {
				Toast.makeText(getActivity(),"暂不支持识别纯图片文档",Toast.LENGTH_SHORT).show();
				if (dialog != null){
					dialog.dismiss();
				}
				return;
			}
		}else if (format.equals("ppt") || format.equals("pptx")){
			// Presentations use readFileLine directly once the same text check passes.
			String docString = WordUtil.readFile(filePathByUri);
			if (!TextUtils.isEmpty(docString) && docString.length() > 6){
				int lineDocx = WordUtil.readFileLine(filePathByUri);
				GetSurplusCount(lineDocx, filePathByUri);
			}else {
				Toast.makeText(getActivity(),"暂不支持识别纯图片文档",Toast.LENGTH_SHORT).show();
				if (dialog != null){
					dialog.dismiss();
				}
				return;
			}

		}else {
			// Every other allowed type is counted with readFileLine without the text check.
			page = WordUtil.readFileLine(filePathByUri);
			GetSurplusCount(page, filePathByUri);
		}
	}
	/**
	 * A count of 0 or less stops here with a retry toast. For example, a document read as 0 pages
	 * never reaches the server.
	 */
	private void GetSurplusCount(int page,String path){
		if (page > 0){
			Map<String, String> map = new HashMap<>();
			map.put("page", String.valueOf(page));
			MyHttpUtils.post3("https://api.example:5000/alifanyi/GetSurplusCount", map, new DataBack(-1010) {
				@Override
				public boolean onBefore() {
					return true;
				}
				@Override
				public void onBase() {

				}
				@Override
				public void onSuccess(DataBase response) {
					try {
						JSONObject jsonObject = new JSONObject(response.getData().toString());
						JSONObject data = jsonObject.getJSONObject("data");
						if (data != null){
							boolean state = data.optBoolean("state");
							// true continues to getAliPathAndAliKey. false closes the dialog,
							// names the count in the toast (for example 12 for a 12-page file) and
							// opens the pay page.
							if (state){
								getAliPathAndAliKey(path);
							}else {
								Toast.makeText(getActivity(),"目标页数为"+page+",额度不足,请充值",Toast.LENGTH_SHORT).show();
								if (dialog != null){
									dialog.dismiss();
								}
								startActivity(new Intent(getActivity(), DocPayPageActivity.class));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CloseLoading();
					}
				}
				@Override
				public void onFile(DataBase response) {
					Toast.makeText(getActivity(),"网络请求超时",Toast.LENGTH_SHORT).show();
					if (dialog != null){
						dialog.dismiss();
					}
				}
				@Override
				public void onErrors(Call call, Exception e, int id) {
					Toast.makeText(getActivity(),"网络请求失败",Toast.LENGTH_SHORT).show();
					if (dialog != null){
						dialog.dismiss();
					}
				}
			});
		}else {
			Toast.makeText(getActivity(),"未识别到文档具体页数，请重试",Toast.LENGTH_SHORT).show();
			if (dialog != null){
				dialog.dismiss();
			}
		}
	}
	/**
	 * Fetches the bucket name, STS server URL, endpoint, key prefix and public base URL. Only
	 * stsServer is checked; the others are passed on as read, and optString gives empty text for
	 * any that are missing.
	 */
	private void getAliPathAndAliKey(String filePathByUri){
		Map<String, String> map = new HashMap<>();
		MyHttpUtils.post3("https://api.example:5000/alioss/get_data", map, new DataBack(-1010) {
			@Override
			public boolean onBefore() {
				return getBaseType();
			}
			@Override
			public void onBase() {

			}
			@Override
			public void onSuccess(DataBase response) {
				try {
					JSONObject jsonObject = new JSONObject(response.getData().toString());
					JSONObject data = jsonObject.getJSONObject("data");
					if (data != null){
						String bucketName = data.optString("bucketName");
						String stsServer = data.optString("stsServer");
						String endPoint = data.optString("endPoint");
						String ossPrefix = data.optString("ossPrefix");
						String ossUrl = data.optString("ossUrl");
						// An empty stsServer ends the job like a failed request.
						if (!TextUtils.isEmpty(stsServer)){
							getAlikey(stsServer, endPoint, bucketName, ossPrefix, filePathByUri,format,ossUrl);
						}else {
							Toast.makeText(getActivity(),"文档翻译失败，请稍后再试",Toast.LENGTH_SHORT).show();
							CloseLoading();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CloseLoading();
				}
			}
			@Override
			public void onFile(DataBase response) {
				Toast.makeText(getActivity(),"文档翻译失败，请稍后再试",Toast.LENGTH_SHORT).show();
				CloseLoading();
			}
			@Override
			public void onErrors(Call call, Exception e, int id) {
				show(getString(R.string.base_notword));
				CloseLoading();
			}
		});
	}
	/**
	 * Requests temporary credentials from the STS URL and builds the shared OSS client from them.
	 * The object key is the prefix, a random UUID, a dot and the lowercased format. For example,
	 * report.DOCX is stored under prefix + uuid + ".docx", so two uploads of the same file get
	 * different keys.
	 */
	private void getAlikey(String stsServer,String endPoint,String bucketName,String ossPrefix,String filePathByUri,String format,String ossUrl){
		Map<String, String> map = new HashMap<>();
		MyHttpUtils.get(stsServer, map, new DataBack(-1010) {
			@Override
			public boolean onBefore() {
				return getBaseType();
			}

			@Override
			public void onBase() {

			}
			@Override
			public void onSuccess(DataBase response) {
				try {
					JSONObject jsonObject = new JSONObject(response.getData().toString());
					String accessKeyId = jsonObject.optString("AccessKeyId");
					String AccessKeySecret = jsonObject.optString("AccessKeySecret");
					String SecurityToken = jsonObject.optString("SecurityToken");
					jsonObject.optString("Expiration");
					OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, AccessKeySecret, SecurityToken);
					oss = new OSSClient(getActivity(), endPoint, credentialProvider);
					UpFileToOss(bucketName,ossPrefix+ UUID.randomUUID()+"."+format,filePathByUri,ossUrl,format);
				} catch (JSONException e) {
					e.printStackTrace();
					CloseLoading();
				}
			}
			@Override
			public void onFile(DataBase response) {
				Toast.makeText(getActivity(),"文档翻译失败，请稍后再试",Toast.LENGTH_SHORT).show();
				CloseLoading();
			}
			@Override
			public void onErrors(Call call, Exception e, int id) {
				show(getString(R.string.base_notword));
				CloseLoading();
			}
		});
	}
	/**
	 * Here ossPrefix holds the full object key built by the caller, and orPath is the local file
	 * that is uploaded.
	 */
	private void UpFileToOss(String bucketName,String ossPrefix,String orPath,String ossUrl,String format){
		PutObjectRequest put = new PutObjectRequest(bucketName,ossPrefix, orPath);
		// Asks the SDK to verify a CRC64 checksum of the uploaded data.
		put.setCRC64(OSSRequest.CRC64Config.YES);
		oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				// Only status 200 starts the job; any other status ends the chain with a toast.
				if (result.getStatusCode() == 200){
					// OSS completion callbacks arrive off the main thread; the dialogs change when
					// CreatTranstion's response (main thread) has the task.
					// ossPrefix here is the full object key built in getAlikey, so this is the
					// public URL of the uploaded file.
					String ossfile = ossUrl+"/"+ossPrefix;
					CreatTranstion(ossfile,orPath);
				}else {
					HttpUtil.MainToast(getActivity(),"文档翻译失败，请稍后再试");
					CloseLoading();
				}
			}
			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				HttpUtil.MainToast(getActivity(), getString(R.string.base_notword));
				CloseLoading();
			}
		});

	}
	/**
	 * Starts the server job with the document codes current at this moment and the file's public
	 * URL.
	 */
	private void CreatTranstion(String fileurl,String orPath){
		Map<String, String> map = new HashMap<>();
		map.put("sourceLanguage",lau_abbr_from);
		map.put("targetLanguage",lau_abbr_to);
		map.put("fileUrl", fileurl);
		MyHttpUtils.post3("https://api.example:5000/alifanyi/start", map, new DataBack(-1010) {
			@Override
			public boolean onBefore() {
				return getBaseType();
			}
			@Override
			public void onBase() {

			}
			@Override
			public void onSuccess(DataBase response) {
				try {
					JSONObject jsonObject = new JSONObject(response.getData().toString());
					JSONObject data = jsonObject.getJSONObject("data");
					if (data != null){
						JSONObject body = data.getJSONObject("body");
						if (body != null){
							// The record is inserted with type 2 before polling starts, so
							// StopTime and the download callback can find it by taskId.
							taskId = body.optString("taskId");
							String fileName = HttpUtil.getFileName(orPath);
							DocTransTable docTransTable = new DocTransTable();
							docTransTable.setDocName(fileName);
							docTransTable.setDocLocalPath(orPath);
							docTransTable.setDocNetPath(fileurl);
							docTransTable.setDocFormat(format);
							docTransTable.setDocTime(HttpUtil.getTime());
							docTransTable.setDocQueryId(taskId);
							docTransTable.setDocType(2);
							DocTransData.insert(docTransTable);
							// Polling starts first. Then the loading dialog closes and the picker
							// dialog is replaced by the progress dialog.
							ReturnQueryTranstion(fileName);
							CloseLoading();
							DocTranslaDialog.hideRemindDialog();
							// Opened once taskId names this job, so cancel and the hand-off act on it.
							DocTranslaLoadDialog.showRemindDialog(getActivity(), taskId, new DocTranslaLoadDialog.DialogCallBack() {
								@Override
								public void openService() {
									// StopTime(2) ends local polling and hides the dialog. The
									// service gets the taskId, the stored token, the file name and
									// the format.
									isOpenTranslator = 2;
									// The record stays 2 (not finished) while the service polls.
									StopTime(2);
									HttpUtil.MainToast(getActivity(), "后台正在转换，转换成功后会在app首页通知您，在此期间请勿退出app");
									String access_token = (String) SP.getParam(getActivity(), "access_token", "");
									DocTransService.start(getActivity(),taskId,access_token,HttpUtil.getFileName(orPath),format);
								}
								@Override
								public void closeService() {
									// Cancelling stops polling, writes type 1 to the record and
									// stops the service, whether or not the service was started.
									isOpenTranslator = 1;
									StopTime(1);
									Intent it = new Intent();
									it.setClass(getActivity(), DocTransService.class);
									getActivity().stopService(it);
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CloseLoading();
				}
			}
			@Override
			public void onFile(DataBase response) {
				// At this point no record or timer exists yet, so closing both dialogs is all the
				// cleanup needed.
				Toast.makeText(getActivity(),"文档翻译失败，请稍后再试",Toast.LENGTH_SHORT).show();
				CloseLoading();
				DocTranslaLoadDialog.hideRemindDialog();
			}
			@Override
			public void onErrors(Call call, Exception e, int id) {
				show(getString(R.string.base_notword));
				CloseLoading();
				DocTranslaLoadDialog.hideRemindDialog();
			}
		});
	}
	/**
	 * A new Timer is made for each job. Each tick passes the current taskId field and the file
	 * name captured here.
	 */
	private void ReturnQueryTranstion(String fileName){
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				QueryTranstion(taskId,fileName);
			}
		};
		mTimer.schedule(mTimerTask, DELAY, PERIOD);
	}
	/**
	 * Each reply is handled by status. translated with a URL downloads the result and finishes,
	 * error ends the job, and any other status does nothing, so the next tick asks again.
	 */
	private void QueryTranstion(String taskId,String fileNamec){
		Map<String, String> map = new HashMap<>();
		map.put("taskId", taskId);
		MyHttpUtils.post3("https://api.example:5000/alifanyi/query", map, new DataBack(-1010) {
			@Override
			public boolean onBefore() {
				// A reply that arrives after the polling stopped (cancel, hand-off, result) is dropped.
				return getBaseType() && mTimer != null;
			}
			@Override
			public void onBase() {

			}
			@Override
			public void onSuccess(DataBase response) {
				try {
					JSONObject jsonObject = new JSONObject(response.getData().toString());
					JSONObject data = jsonObject.getJSONObject("data");
					if (data != null){
						JSONObject body = data.getJSONObject("body");
						if (body != null){
							String status = body.optString("status");
							if (status.equals("translated")){
								String translateFileUrl = body.optString("translateFileUrl");
								// This page count from the reply is what gets charged after the
								// download.
								int pageCount = body.optInt("pageCount");
								if (!TextUtils.isEmpty(translateFileUrl)){
									// Polling stops before the download, so the file is fetched and charged once.
									mTimer.cancel();
									mTimer = null;
									// The result is saved as taskId plus the format in a fixed
									// folder. For example, task abc with docx becomes
									// /sdcard/Translator/file/abc.docx, and the same path is
									// written into the record.
									DownloadUtil.newDownloadUtil().download(translateFileUrl, "/sdcard/Translator/file", taskId+"."+format, new DownloadUtil.OnDownloadListener() {
										@Override
										public void onDownloadSuccess(File file, String fileName) {
											DocTransTable docTransTable = DocTransData.queryOne(taskId);
											// No record: cancelled meanwhile; handed off: the service reports it. Either way
											// nothing is shown or charged here.
											if (docTransTable == null || isOpenTranslator == 2){
												return;
											}
											// Marks the record finished with its local path.
											// StopTime(1) then hides the progress dialog, and the
											// record list opens on the UI thread.
											isOpenTranslator = 1;
											docTransTable.setDocType(1);
											docTransTable.setDocLocalPath("/sdcard/Translator/file"+"/"+taskId+"."+format);
											DocTransData.update(docTransTable);
											StopTime(1);

											HttpUtil.MainToast(getActivity(), "文档翻译成功");
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													startActivity(new Intent(getActivity(), DocListRecordActivity.class));
												}
											});

											UseOrderPage(pageCount, fileNamec);
										}

										@Override
										public void onDownloading(int progress) {

										}

										@Override
										public void onDownloadFailed(Exception e) {
											// A failed download leaves the record at type 2 and
											// closes both dialogs.
											isOpenTranslator = 1;
											StopTime(2);
											HttpUtil.MainToast(getActivity(), "文档翻译失败，请稍后再试");
											CloseLoading();
											DocTranslaLoadDialog.hideRemindDialog();
										}
									});
								}
							}else if (status.equals("error")){
								isOpenTranslator = 1;
								StopTime(2);
								HttpUtil.MainToast(getActivity(), "文档翻译失败，请稍后再试");
								CloseLoading();
								DocTranslaLoadDialog.hideRemindDialog();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFile(DataBase response) {
				// A timeout or error on any single poll ends the job just as an error status does.
				isOpenTranslator = 1;
				StopTime(2);
				Toast.makeText(getActivity(),"文档翻译失败，请稍后再试",Toast.LENGTH_SHORT).show();
				CloseLoading();
				DocTranslaLoadDialog.hideRemindDialog();
			}
			@Override
			public void onErrors(Call call, Exception e, int id) {
				isOpenTranslator = 1;
				StopTime(2);
				show(getString(R.string.base_notword));
				CloseLoading();
				DocTranslaLoadDialog.hideRemindDialog();
			}
		});
	}
	/**
	 * Writes the type into the stored record (1 stays 1, any other value becomes 2), then cancels
	 * and clears the timer. It hides the progress dialog through runOnUiThread, so any thread may
	 * call it. With no taskId or no record, only the timer and the dialog are handled.
	 */
	private void StopTime(int type){
		if (!TextUtils.isEmpty(taskId)){
			DocTransTable docTransTable = DocTransData.queryOne(taskId);
			if (docTransTable != null){
				if (type == 1){
					if (docTransTable != null) {
						docTransTable.setDocType(1);
					}
				}else {
					if (docTransTable != null) {
						docTransTable.setDocType(2);
					}
				}
				DocTransData.update(docTransTable);
			}
		}
		if (mTimer != null) {
			// purge drops cancelled tasks from the timer queue, and cancel ends the timer thread.
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DocTranslaLoadDialog.hideRemindDialog();
			}
		});

	}
	/**
	 * Charges pageCount pages under the file name as the title. It is called after a local
	 * download or after a handler success message. A successful reply is ignored; failures only
	 * show a toast and dismiss the loading dialog.
	 */
	private void UseOrderPage(int pageCount,String filename){
		Map<String, String> map = new HashMap<>();
		map.put("page", String.valueOf(pageCount));
		map.put("title",filename);
		MyHttpUtils.post3("https://api.example:5000/alifanyi/UseOrderPage", map, new DataBack(-1010) {
			@Override
			public boolean onBefore() {
				return true;
			}
			@Override
			public void onBase() {

			}
			@Override
			public void onSuccess(DataBase response) {

			}
			@Override
			public void onFile(DataBase response) {
				Toast.makeText(getActivity(),"网络请求超时",Toast.LENGTH_SHORT).show();
				if (dialog != null){
					dialog.dismiss();
				}
			}
			@Override
			public void onErrors(Call call, Exception e, int id) {
				Toast.makeText(getActivity(),"网络请求失败",Toast.LENGTH_SHORT).show();
				if (dialog != null){
					dialog.dismiss();
				}
			}
		});
	}

}
