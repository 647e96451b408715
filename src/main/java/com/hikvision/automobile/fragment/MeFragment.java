/*
 * Shows the account page: a profile photo and name, links to help, settings and other screens, and
 * logout and personal-info rows that are visible only while a session exists. Login state is
 * judged only by whether MyApplication's session id is empty. onCreateView registers a
 * StateNotifier listener and a ListenerRegistry listener that switch the view with showLoggedIn
 * and showLoggedOut, and onDestroy removes both. Logging out submits a LogoutRequest, then clears
 * the stored ids and name and calls notifyStop. The nickname lives in the "userInfo" shared
 * preferences: it is read into MyApplication when the view is created and written back when login
 * data is cleared.
 */
package com.hikvision.automobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.FAQActivity;
import com.hikvision.automobile.activity.FeedbackActivity;
import com.hikvision.automobile.activity.GeneralActivity;
import com.hikvision.automobile.activity.HelpActivity;
import com.hikvision.automobile.activity.LoginActivity;
import com.hikvision.automobile.activity.MyShareListActivity;
import com.hikvision.automobile.activity.PersonalInfoActivity;
import com.hikvision.automobile.activity.VersionActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.callback.StateNotifier;
import com.hikvision.automobile.config.StoragePaths;
import com.hikvision.automobile.http.ListenerRegistry;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.bean.UserLog;
import com.hikvision.automobile.http.callback.UserLogCallback;
import com.hikvision.automobile.http.request.LogoutRequest;
import com.hikvision.automobile.http.request.PhoneDetailQuery;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.FileUtils;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.MediaUtils;
import com.hikvision.automobile.utils.SharedPrefUtils;
import com.hikvision.automobile.utils.ThreadManager;
import com.hikvision.automobile.utils.ToastUtils;

import java.io.File;

public class MeFragment extends BaseFragment {

    private RelativeLayout marketLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout logoutLayout;
    private RelativeLayout infoLayout;
    private RelativeLayout helpLayout;
    private RelativeLayout faqLayout;
    private RelativeLayout generalLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout versionLayout;
    private ImageView photoView;
    private TextView usernameView;
    /**
     * Any event from ListenerRegistry is handled as a logout and leads to showLoggedOut.
     */
    private ListenerRegistry.Listener loginListener;
    /**
     * Its onStart shows the logged-in view and its onStop shows the logged-out view. It is
     * replaced on each view creation.
     */
    private StateNotifier.StateListener stateListener;

    /**
     * Posted to the main thread because the notifications may arrive on another thread. Views are
     * null-checked since they may not be inflated yet. It clears the stored session id, which is the
     * value used as the login marker, and saves the nickname.
     */
    private void showLoggedOut() {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (usernameView != null) {
                    usernameView.setText(R.string.not_login_tip);
                }

                if (logoutLayout != null) {
                    logoutLayout.setVisibility(View.GONE);
                }

                if (infoLayout != null) {
                    infoLayout.setVisibility(View.GONE);
                }

                // The user name is not cleared here, so saveNickname writes back the name that
                // MyApplication still holds.
                MyApplication.getInstance().setSessionId("");
                saveNickname();
            }
        });
    }

    private void openShareList() {
        // An empty session id counts as logged out.
        if (TextUtils.isEmpty(MyApplication.getInstance().getSessionId())) {
            ToastUtils.showToast(R.string.not_login_toast_tip);
        } else {
            Intent intent = new Intent(getActivity(), MyShareListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Does nothing while a session exists, so tapping the photo leads to the login screen only
     * when logged out.
     */
    private void openLogin() {
        if (TextUtils.isEmpty(MyApplication.getInstance().getSessionId())) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /** Fetches the user's details and shows the rows that need a session. */
    private void showLoggedIn() {
        // The details request is asynchronous, so the rows become visible before the photo and car
        // info arrive.
        fetchUserInfo();
        if (logoutLayout != null) {
            logoutLayout.setVisibility(View.VISIBLE);
        }

        if (infoLayout != null) {
            infoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void logout() {
        showProgress(R.string.logout_in_process);

        // With a null callback, the server's reply is not handled here. The local login data is
        // cleared right after the request is submitted, without waiting for that reply.
        LogoutRequest logoutRequest = new LogoutRequest(null);
        logoutRequest.setPhoneNum(MyApplication.getInstance().getUserId());
        RequestManager.getInstance().submit(logoutRequest);

        clearLoginAsync();
    }

    /**
     * Posted to the main thread because hideLoading ends the progress shown in logout, and
     * clearing the login leads to view updates.
     */
    private void clearLoginAsync() {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                clearUserInfo();
            }
        });
    }

    /**
     * The ids are cleared before notifyStop, so listeners reacting to it already see an empty
     * session. The name is cleared before saveNickname, so the stored nickname becomes empty.
     */
    private void clearUserInfo() {
        MyApplication.getInstance().setUserId("");
        MyApplication.getInstance().setSessionId("");
        MyApplication.getInstance().setUserName("");
        StateNotifier.getInstance().notifyStop();
        saveNickname();
    }

    /**
     * Sends the current session id and user id. Errors are ignored. On success it shows the head
     * image from its URL, saves a copy as user_icon.jpg in the user icon folder, where onResume
     * looks first, and stores the car info.
     */
    private void fetchUserInfo() {
        PhoneDetailQuery phoneDetailQueryRequest = new PhoneDetailQuery(new UserLogCallback() {
            @Override
            public void onError(String msg) {

            }

            @Override
            public void onUserLog(String result, UserLog userLog) {
                MediaUtils.loadUrlHeadImage(getContext(), userLog.getMediaUrl(), photoView);
                MediaUtils.downloadFile(userLog.getMediaUrl(), StoragePaths.userIconDir + "user_icon.jpg");
                MediaUtils.saveCarInfo(getContext(), userLog);
            }
        });
        phoneDetailQueryRequest.setContext(getContext());
        phoneDetailQueryRequest.setSessionId(MyApplication.getInstance().getSessionId());
        phoneDetailQueryRequest.setPhoneNum(MyApplication.getInstance().getUserId());
        RequestManager.getInstance().submit(phoneDetailQueryRequest);
    }

    /**
     * Restore nickname
     */
    public void restoreNickname() {
        // Does nothing while detached, because the preferences are reached through the activity. A
        // missing nickname key yields an empty name.
        if (null != getActivity()) {
            SharedPreferences pref = getActivity().getSharedPreferences("userInfo",
                    getActivity().MODE_PRIVATE);

            String nickname = pref.getString("nickname", "");

            MyApplication.getInstance().setUserName(nickname);

            Logger.info("MainActivity", "Get user nickname: " + nickname);
        }
    }

    @Override
    public void initViews(View parent) {

        generalLayout = (RelativeLayout) parent.findViewById(R.id.rl_general);
        helpLayout = (RelativeLayout) parent.findViewById(R.id.rl_help);
        feedbackLayout = (RelativeLayout) parent.findViewById(R.id.rl_feedback);
        versionLayout = (RelativeLayout) parent.findViewById(R.id.rl_version);
        shareLayout = (RelativeLayout) parent.findViewById(R.id.btn_share);
        faqLayout = (RelativeLayout) parent.findViewById(R.id.rl_faq);
        marketLayout = (RelativeLayout) parent.findViewById(R.id.rl_market);
        logoutLayout = (RelativeLayout) parent.findViewById(R.id.rl_logout);
        infoLayout = (RelativeLayout) parent.findViewById(R.id.rl_info);
        photoView = (ImageView) parent.findViewById(R.id.iv_photo);
        usernameView = (TextView) parent.findViewById(R.id.tv_username);
    }

    @Override
    public void initListeners(View parent) {

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin();
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShareList();
            }
        });

        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                startActivity(intent);
            }
        });
        generalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GeneralActivity.class);
                startActivity(intent);
            }
        });
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
            }
        });
        versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VersionActivity.class);
                startActivity(intent);
            }
        });
        faqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FAQActivity.class);
                startActivity(intent);
            }
        });
        marketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("https://store.example");
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                startActivity(intent);
            }
        });

        // The cached icon file is shown first. onResume later swaps in the URL image if the file
        // is missing.
        String IMG_PATH = StoragePaths.userIconDir + "user_icon.jpg";
        //Glide to load local images
        Glide.with(getContext()).load(new File(IMG_PATH)).into(photoView);
        // An empty user name leaves the layout's default text in place.
        if (!CommonUtils.isEmpty(MyApplication.getInstance().getUserName())) {
            usernameView.setText(MyApplication.getInstance().getUserName());
        }
        // A session already held (e.g. auto-login before this view existed) is shown as onStart does.
        if (!TextUtils.isEmpty(MyApplication.getInstance().getSessionId())) {
            showLoggedIn();
        }

    }

    /**
     * Writes the current user name as the nickname and empties the "password" entry. commit writes
     * to disk before it returns.
     */
    public void saveNickname() {
        if (null != getActivity()) {
            SharedPreferences pref = getActivity().getSharedPreferences("userInfo",
                    getActivity().MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();

            editor.putString("nickname", MyApplication.getInstance().getUserName());
            editor.putString("password", "");
            editor.commit();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The nickname is read from preferences before the view is built, so the user name that
        // initListeners shows is already loaded.
        restoreNickname();

        // Each view creation replaces the listeners an earlier one added; onDestroy removes them.
        StateNotifier.getInstance().removeListener(stateListener);
        ListenerRegistry.getInstance().removeListener(loginListener);
        stateListener = new StateNotifier.StateListener() {
            @Override
            public void onStart() {
                // The name may not be set until login finishes, so it is shown again here, and the
                // session rows are then revealed.
                if (usernameView != null) {
                    usernameView.setText(MyApplication.getInstance().getUserName());
                }
                showLoggedIn();
            }

            @Override
            public void onStop() {
                MeFragment.this.showLoggedOut();
            }
        };
        StateNotifier.getInstance().addListener(stateListener);

        loginListener = new ListenerRegistry.Listener() {
            @Override
            public void onEvent() {
                showLoggedOut();
            }
        };
        ListenerRegistry.getInstance().addListener(loginListener);

        return super.createView(inflater, parent, savedInstanceState, R.layout.fragment_me);
    }

    @Override
    public void onDestroy() {
        // Removes the listeners added in onCreateView, so neither singleton calls into this
        // fragment after it is destroyed.
        StateNotifier.getInstance().removeListener(stateListener);
        ListenerRegistry.getInstance().removeListener(loginListener);

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A cached icon file takes priority. Otherwise the "iconUrl" preference is loaded, and if
        // both are missing the current photo stays.
        String IMG_PATH = StoragePaths.userIconDir + "user_icon.jpg";
        if (FileUtils.fileExists(IMG_PATH)) {
            MediaUtils.loadLocalHeadImage(getContext(), IMG_PATH, photoView);
        } else {
            String iconUrl = SharedPrefUtils.getPrefOrDefault(getContext(), "iconUrl", "");
            if (!CommonUtils.isEmpty(iconUrl)) {
                MediaUtils.loadUrlHeadImage(getContext(), iconUrl, photoView);
            }
        }
    }
}
