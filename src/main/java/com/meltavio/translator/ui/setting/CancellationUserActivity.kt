/*
 * Screen for deleting the user's account. A five-second countdown is shown first, and the delete
 * button only appears once it ends. Tapping the button opens a confirm dialog, and confirming
 * posts the stored phone number to the server. If the server returns status 1, local user data is
 * cleared and the screen closes; any other result shows a message. The timer started in onCreate
 * is cancelled in onDestroy.
 */
package com.meltavio.translator.ui.setting

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.meltavio.translator.R
import com.meltavio.translator.app.User
import com.meltavio.translator.base.BaseActivity
import com.meltavio.translator.http.DataBack
import com.meltavio.translator.http.DataBase
import com.meltavio.translator.http.MyHttpUtils
import com.meltavio.translator.http.MyUrl
import com.meltavio.translator.show.LoadingShow
import com.meltavio.translator.show.ShowOkTitle

import okhttp3.Call

class CancellationUserActivity : BaseActivity() {
    private lateinit var mReturnBtn: ImageView
    private lateinit var mCancellationTimeBtn: TextView
    private lateinit var mCancellationBtn: TextView
    private lateinit var mCancellationLin: RelativeLayout
    private lateinit var loading: LoadingShow
    /**
     * Started once in onCreate and cancelled in onDestroy, so it must be set before onDestroy can
     * run.
     */
    private lateinit var mCountDownTimer: CountDownTimer
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancellation_user)
        //是否需要沉侵状态栏
        isShowTopView(findViewById<View>(R.id.baes_top_view))
        mReturnBtn = findViewById(R.id.title_rutern)
        mCancellationTimeBtn = findViewById(R.id.cancellation_time_btn)
        mCancellationBtn = findViewById(R.id.cancellation_btn)
        mCancellationLin = findViewById(R.id.cancellation_btn_bg)
        // The delete button area starts hidden, so the user has to wait for the countdown first.
        mCancellationLin.visibility = View.GONE
        mCancellationTimeBtn.visibility = View.VISIBLE
        mReturnBtn.setOnClickListener { finish() }

        mCountDownTimer = object : CountDownTimer(5000, 1000) {
            // Integer division rounds down, so the +1 makes the label read whole seconds left:
            // 4990 ms gives 4 + 1 = 5, and 990 ms gives 0 + 1 = 1.
            override fun onTick(millisUntilFinished: Long) {
                //输出剩余时间
                mCancellationTimeBtn.text = getString(R.string.cancellation_btn2, (millisUntilFinished / 1000 + 1).toString())
            }

            // Swaps the countdown label for the real delete button.
            override fun onFinish() {
                mCancellationTimeBtn.visibility = View.GONE
                mCancellationLin.visibility = View.VISIBLE
            }
        }
        mCountDownTimer.start()

        // The request is only sent from the dialog's confirm path, never straight from this tap.
        mCancellationBtn.setOnClickListener {
            val mShow = ShowOkTitle(resources.getText(R.string.base_cancel).toString(), resources.getText(R.string.base_determine).toString(), resources.getText(R.string.cancellation_user).toString(), resources.getText(R.string.cancellation_dialog_info).toString())
            mShow.setOnClick(object : ShowOkTitle.addClickEvents {
                override fun onClickCancel() {
                }

                override fun onClickDetermine() {
                    startCanCancellationUser()
                }
            })
            mShow.show(this@CancellationUserActivity)
        }
    }

    internal fun startCanCancellationUser() {
        // Created for each request and dismissed in onSuccess, onErrors and onFile.
        loading = LoadingShow(this@CancellationUserActivity, resources.getString(R.string.cancellation_loading))
        val map = HashMap<String, String>()
        // The body carries just one field, user_name, whose value is the stored phone number.
        map["user_name"] = User.getUserPhone()
        MyHttpUtils.post(MyUrl.PostCancellationUser18, map, object : DataBack(1) {
            override fun onBefore(): Boolean {
                return getBaseType()
            }

            override fun onSuccess(response: DataBase) {
                loading.dismiss()
                // Only status 1 counts as success; other statuses get the generic failure text.
                if (response.status == 1) {
                    User.deleteData()
                    show(getString(R.string.cancellation_ok))
                    finish()
                } else {
                    show(getString(R.string.setpwd_setting_netno))
                }
            }

            override fun onErrors(call: Call, e: Exception, id: Int) {
                loading.dismiss()
                show(getString(R.string.base_notword))
            }
            override fun onFile(response: DataBase) {
                loading.dismiss()
                // Reading the server message can throw, so the generic failure text is the
                // fallback.
                try {
                    show(response.msg.m)
                } catch (e: Exception) {
                    show(getString(R.string.setpwd_setting_netno))
                    e.printStackTrace()
                }
            }

            override fun onBase() {}
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further onTick and onFinish calls from touching views after the screen is gone.
        mCountDownTimer.cancel()
    }
}
