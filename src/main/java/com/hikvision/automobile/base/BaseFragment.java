/*
 * Fragment base that inflates its root view once and returns the same view on later view
 * creations. It provides subclass hooks for view and listener setup, a reusable toast, stored
 * title and index values, empty hooks for visibility and connection events, and progress helpers
 * that forward to a hosting BaseActivity.
 */
package com.hikvision.automobile.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class BaseFragment extends Fragment {

    /**
     * Root view, inflated once
     */
    private View rootView = null;

    private String title = "";

    private int index = 0;

    private Toast toast;

    /**
     * Only the first call inflates the view, with attachToRoot false, and runs initViews and then
     * initListeners; later calls ignore the layout id. The cached view is detached from its old
     * parent each time, because a view cannot be added to a second parent.
     */
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState, int rootViewLayoutId) {
        if (rootView == null) {
            rootView = inflater.inflate(rootViewLayoutId, container, false);
            initViews(rootView);
            initListeners(rootView);
        }
        ViewGroup viewgroup = (ViewGroup) rootView.getParent();
        if (viewgroup != null) {
            viewgroup.removeView(rootView);
        }
        return rootView;
    }

    protected void showToast(final Context context, final String message) {
        // Unlike BaseActivity's version, exceptions here are not caught.
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        }else {
            toast.setText(message);
        }
        toast.show();
    }

    public abstract void initViews(View contentView);

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public abstract void initListeners(View contentView);

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void onVisible() {

    }

    public void onVisibleWithState(int tabChoosePosition) {
    }

    public void onWifiConnected() {

    }

    /**
     * msg is a string resource id, and -1 gives the default text. It does nothing when there is no
     * activity, the activity is finishing, or the activity is not a BaseActivity.
     */
    public void showProgress(int msg) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing())
            return;
        if(activity instanceof BaseActivity){
            ((BaseActivity)activity).showProgressDialogRes(msg);
        }
    }

    public void onWifiDisconnected() {

    }

    public void onDeviceDisconnected() {

    }

    /**
     * Uses the same guards as showProgress, so it is a no-op once the fragment is detached.
     */
    public void hideLoading() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing())
            return;
        if(activity instanceof BaseActivity){
            ((BaseActivity)activity).hideLoading();
        }
    }

    public boolean isActivityGone(){
        // True when the fragment is detached or its activity is finishing.
        if (getActivity() == null || getActivity().isFinishing()){
            return true;
        }else {
            return false;
        }
    }

}
