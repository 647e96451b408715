/*
 * Collects feedback text and an optional mobile number, checks them, and submits a FeedbackRequest
 * through RequestManager while a loading dialog shows. A 40-second Timer runs alongside the
 * request. Whichever finishes first wins: a request callback cancels the timer, or
 * FeedbackTimeoutTask posts to timeoutHandler, which shows the timeout toast and closes the
 * loading dialog. The timeoutTimer field is shared by the callbacks, the timeout handler and
 * onDestroy. Each of them nulls it when done, so the next submission can schedule a fresh timer.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.http.HttpStatusText;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.callback.TaskCallback;
import com.hikvision.automobile.http.request.FeedbackRequest;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.ThreadManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private Button submitButton;
    private EditText suggestionEdit;
    private EditText phoneEdit;

    private Timer timeoutTimer = null; // 超时定时器
    /**
     * Built with no Looper argument, so it is bound to the thread that constructs the activity,
     * which is the main thread. The Timer thread's message therefore runs this UI code safely. The
     * request itself keeps running; a late callback finds timeoutTimer null, skips the cancel and
     * still shows its own toast.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showToast(FeedbackActivity.this, getString(R.string.netReqTimeOut));
            dismissLoading();
            timeoutTimer = null;
        }
    };

    /**
     * 获取控件
     */
    private void findViews() {
        submitButton = (Button) findViewById(R.id.feedback_submit);
        suggestionEdit = (EditText) findViewById(R.id.feedback_txt);
        phoneEdit = (EditText) findViewById(R.id.feedback_num);
    }

    /**
     * 初始化控件数据
     */
    private void initViews() {
        // With no logged-in user id the field is left blank and the number stays optional.
        if (!CommonUtils.isEmpty(MyApplication.getInstance().getUserId())) {
            // Takes the user id from the fifth character on, so "+86-" followed by a number gives
            // back the bare number that submitFeedback prefixes again.
            String tempPhone = MyApplication.getInstance().getUserId().substring(4);
            phoneEdit.setText(tempPhone);
        } else {
            phoneEdit.setText("");
        }

        submitButton.setOnClickListener(this);
    }

    /**
     * 提交意见反馈
     */
    private void submitFeedback() {
        // The checks run in a fixed order: network, then non-empty text, then phone format. Each
        // failure shows its own toast and returns before the loading dialog or the request exist.
        if (!NetworkUtils.isNetworkAvailable()) {
            showToast(FeedbackActivity.this, getString(R.string.netWorkNotConnect));
            return;
        }

        String feedbackText = suggestionEdit.getText().toString();
        if (CommonUtils.isEmpty(feedbackText)) {
            showToast(FeedbackActivity.this, getString(R.string.feedback_sug_empty));
            return;
        }

        String phoneNum = phoneEdit.getText().toString();
        // An empty phone field passes. A non-empty one must satisfy isMobileNumber or the
        // submission stops here.
        if (!CommonUtils.isEmpty(phoneNum)) {
            if (!CommonUtils.isMobileNumber(phoneNum)) {
                showToast(FeedbackActivity.this, getString(R.string.inputPhoneNum));
                return;
            }
        }

        // After the check above, this only clears a field that was already empty, so the request
        // carries "" and the "+86-" prefix is skipped.
        if (!CommonUtils.isMobileNumber(phoneNum)) {
            phoneNum = "";
        }

        showLoadingDialog(getString(R.string.submit_sug));

        // Both callbacks hand their work to ThreadManager's main thread. There they touch the
        // views and timer, and cancel the timeout before showing their own toast.
        FeedbackRequest feedbackRequest = new FeedbackRequest(new TaskCallback() {

            @Override
            public void onFailed(String errorMessage) {
                ThreadManager.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            timeoutTimer = null;
                        }

                        String txt = HttpStatusText.getStatusReason(errorMessage, FeedbackActivity.this);

                        showToast(FeedbackActivity.this, txt);
                        dismissLoading();
                    }
                });
            }

            @Override
            public void onComplete() {
                ThreadManager.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            timeoutTimer = null;
                        }

                        String txt = getString(R.string.feedback_success);
                        showToast(FeedbackActivity.this, txt);
                        dismissLoading();
                        // Only success closes the screen. A failure leaves the text in place so
                        // the user can submit again.
                        finish();
                    }
                });
            }
        });

        // For example "13800000000" becomes "+86-13800000000", while an empty number is sent as
        // "".
        if (!CommonUtils.isEmpty(phoneNum)) {
            phoneNum = "+86-" + phoneNum;
        }

        feedbackRequest.setPhoneNum(phoneNum);
        feedbackRequest.setFeedbackMsg(feedbackText);
        RequestManager.getInstance().submit(feedbackRequest);

        // If a timer from an earlier tap is still pending, no second one is scheduled, and the old
        // one keeps its original 40,000 ms deadline.
        if (timeoutTimer == null) {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new FeedbackTimeoutTask(), 40*1000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_submit:
                submitFeedback();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTopTitle(getResources().getString(R.string.opinion_feedback));
        findViews();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling here stops a pending FeedbackTimeoutTask from posting to the handler after
        // the screen is gone.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * Runs on the Timer's own background thread, so it only sends message 0 and leaves all view
     * work to timeoutHandler.
     */
    class FeedbackTimeoutTask extends TimerTask {

        @Override
        public void run() {
            timeoutHandler.sendEmptyMessage(0);
        }
    }
}
