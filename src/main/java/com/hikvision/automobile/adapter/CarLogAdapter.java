/*
 * Fills a list of shared car log posts: each row shows the report date and time, address, text,
 * review status, an optional plate-and-violation block, the thumbs-up count, and either a grid of
 * up to nine images or a video cover. Rows are recycled, so getView re-applies text, visibility
 * and listeners for the log at each position. In select mode each row's delete button is swapped
 * for a checkbox. Checked logs are kept in selectedLogs, and updateSelection shows their count on
 * an optional select bar; when the count falls to zero it leaves select mode and calls
 * SelectionListener.onEmpty. Per-row ItemActionListener objects send the thumbs-up toggle or,
 * after a confirm dialog, the delete request, then update or remove the CarLog and redraw the
 * list.
 */
package com.hikvision.automobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.DetailActivity;
import com.hikvision.automobile.customview.CustomDialog;
import com.hikvision.automobile.customview.UnScrollGridView;
import com.hikvision.automobile.http.HttpStatusText;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.http.bean.ThumbsUpResult;
import com.hikvision.automobile.http.callback.StringCallback;
import com.hikvision.automobile.http.callback.ThumbsUpCallback;
import com.hikvision.automobile.http.request.CarLogAgreeChange;
import com.hikvision.automobile.http.request.CarLogDeleteRequest;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.DialogUtils;
import com.hikvision.automobile.utils.DisplayTextUtils;
import com.hikvision.automobile.utils.ThreadManager;
import com.hikvision.automobile.utils.ToastUtils;
import com.hikvision.automobile.utils.ViewHolderUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CarLogAdapter extends BaseAdapter {

    /**
     * Log tag taken from the runtime class name; used by the image grid touch logging in getView.
     */
    public final String tag = getClass().getSimpleName();
    private Context context;

    /**
     * Backing rows in display order; getCount, getItem and getView all index into this list.
     */
    private List<CarLog> logs = new ArrayList<CarLog>();
    /**
     * Holds the same CarLog objects as logs, not copies, so removeLog can drop a deleted log from
     * both lists by equality.
     */
    private List<CarLog> selectedLogs = new ArrayList<CarLog>();
    /**
     * While true, getView shows a checkbox instead of the delete button on every row.
     */
    private boolean selectMode = false;
    private RelativeLayout selectBar = null;
    private TextView selectCount = null;
    /**
     * Cached size of selectedLogs, refreshed by updateSelection and reset to zero when select mode
     * is turned off.
     */
    private int selectedCount = 0;
    private SelectionListener selectionListener;

    /**
     * One image grid adapter per log, keyed by msgId, so a recycled row reuses the adapter of
     * whichever log it is showing.
     */
    private SparseArray<ImageGridAdapter> imageAdapters;

    private LayoutInflater inflater;
    /**
     * Receives the list row position when the user releases a touch on an empty cell of a row's
     * image grid.
     */
    private ImageTouchListener imageTouchListener;

    public CarLogAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        imageAdapters = new SparseArray<ImageGridAdapter>();
    }


    /**
     * Builds zero-padded local time from the deprecated Date getters, for example 9:05:03 becomes
     * "09:05:03".
     */
    private String formatTime(Date date){
        DecimalFormat decimalFormat = new DecimalFormat("00");
        return decimalFormat.format(date.getHours())
                + ":"
                + decimalFormat.format(date.getMinutes())
                + ":"
                + decimalFormat.format(date.getSeconds());
    }

    /**
     * Lazily creates the grid adapter for this log's msgId and caches it, so two logs sharing a
     * msgId would share one adapter. The resource id 0 is not used, because ImageGridAdapter
     * inflates its own layout.
     */
    private ImageGridAdapter getImageAdapter(CarLog carLog) {
        int msgId = carLog.getMsgId();
        ImageGridAdapter adapter = imageAdapters.get(msgId);
        if (adapter == null) {
            adapter = new ImageGridAdapter(context, 0);
            imageAdapters.put(msgId, adapter);
        }

        return adapter;
    }

    /**
     * Runs after every checkbox click. A non-zero count shows the select bar with the number.
     * Reaching zero hides the bar, leaves select mode, redraws every row without checkboxes, and
     * tells the listener the selection is empty.
     */
    private void updateSelection() {
        selectedCount = selectedLogs.size();
        if (selectedCount > 0) {
            if (selectBar != null) {
                selectBar.setVisibility(View.VISIBLE);
            }
            if (selectCount != null) {
                selectCount.setText(String.valueOf(selectedCount));
            }
        } else {
            if (selectBar != null) {
                selectBar.setVisibility(View.GONE);
            }
            if (selectCount != null) {
                selectCount.setText(String.valueOf(0));
            }
            selectMode = false;
            notifyDataSetInvalidated();
            if (getSelectionListener() != null) {
                getSelectionListener().onEmpty();
            }
        }
    }

    private void hideSelectBar() {
        if (selectBar != null) {
            selectBar.setVisibility(View.GONE);
        }
    }

    public SelectionListener getSelectionListener() {
        return selectionListener;
    }

    /**
     * Either view may be null; every use of them is null-checked.
     */
    public void setSelectBar(RelativeLayout selectBar, TextView selectCount) {
        this.selectBar = selectBar;
        this.selectCount = selectCount;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Removes by object equality from both lists. The caller must call notifyDataSetChanged
     * afterwards, as the delete listener does.
     */
    public void removeLog(CarLog carLog) {
        if(logs != null && logs.size() > 0){
            logs.remove(carLog);
        }
        if(selectedLogs != null && selectedLogs.size() > 0){
            selectedLogs.remove(carLog);
        }
    }

    /**
     * Appends to the current rows, for paging; a null page is ignored. The caller must notify the
     * list afterwards.
     */
    public void addLogs(List<CarLog> data) {
        if (data != null) {
            logs.addAll(data);
        }
    }

    /**
     * Turning select mode off clears every log's selected flag, empties selectedLogs and hides the
     * bar, but does not call onEmpty. Turning it on only redraws the rows.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetInvalidated();
        if (!selectMode) {
            for (CarLog log : logs) {
                log.setSelected(false);
            }
            selectedLogs.clear();
            selectedCount = 0;
            hideSelectBar();
        }
    }

    /**
     * Returns a new list holding the selected logs, so callers can change it without touching the
     * adapter's selection.
     */
    public List<CarLog> getSelectedLogs() {
        List<CarLog> selectedLogs = new ArrayList<CarLog>();
        for (int i = 0; i < this.selectedLogs.size(); i++) {
            selectedLogs.add(this.selectedLogs.get(i));
        }
        return selectedLogs;
    }

    public int getSelectedCount(){
        return selectedCount;
    }

    public void clearLogs() {
        logs.clear();
    }

    @Override
    public int getCount() {
        return logs.size();
    }

    @Override
    public Object getItem(int position) {
        return logs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates item_my_share only when there is no recycled view to reuse. The position guard
     * below returns that view unfilled for an out-of-range position.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_share, null);
        }
        if (position < logs.size()) {
            TextView tv_check_day = ViewHolderUtils.findViewCached(convertView,R.id.tv_day);
            ImageButton btn_delete_item = ViewHolderUtils.findViewCached(convertView,R.id.ib_delete_item);
            TextView tv_check_month = ViewHolderUtils.findViewCached(convertView,R.id.tv_month);
            TextView tv_check_time = ViewHolderUtils.findViewCached(convertView,R.id.tv_time);

            ImageView iv_check_stamp = ViewHolderUtils.findViewCached(convertView,R.id.iv_latest_locate);
            TextView tv_check_location = ViewHolderUtils.findViewCached(convertView,R.id.tv_location);
            final CheckBox cb_choose = ViewHolderUtils.findViewCached(convertView,R.id.cb_choose);
            final TextView tv_violation_desc = ViewHolderUtils.findViewCached(convertView, R.id.tv_lllegal_description);
            TextView tv_check_title = ViewHolderUtils.findViewCached(convertView,R.id.tv_title);
            TextView tv_number = ViewHolderUtils.findViewCached(convertView, R.id.tv_car_num);
            UnScrollGridView gv_check_images = ViewHolderUtils.findViewCached(convertView,R.id.gv_images);
            RelativeLayout rl_video = ViewHolderUtils.findViewCached(convertView, R.id.rl_video);
            ImageView iv_video = ViewHolderUtils.findViewCached(convertView,R.id.iv_video_cover);
            LinearLayout ll_violation = ViewHolderUtils.findViewCached(convertView, R.id.ll_violation);
            TextView tv_occurs_address = ViewHolderUtils.findViewCached(convertView, R.id.tv_occur_address);
            TextView tv_occurs_time = ViewHolderUtils.findViewCached(convertView, R.id.tv_occur_time);
            TextView tv_create_time = ViewHolderUtils.findViewCached(convertView, R.id.tv_post_time);
            TextView tv_agree_number = ViewHolderUtils.findViewCached(convertView,R.id.tv_thumbs_up);
            TextView tv_check_status = ViewHolderUtils.findViewCached(convertView,R.id.tv_status);
            final CarLog carLog = logs.get(position);
            // getReportTime is used as epoch milliseconds. getDate gives the day of the month, and
            // getMonth is zero-based, hence the +1 before the localized month suffix.
            Date reportTime = new Date(carLog.getReportTime());
            tv_check_day.setText(String.valueOf(reportTime.getDate()));
            tv_check_month.setText(String.valueOf(reportTime.getMonth()+1) + context.getString(R.string.month));
            tv_check_time.setText(formatTime(reportTime));
            tv_check_location.setText(carLog.getAddress());
            tv_check_title.setText(carLog.getTextContent());

            // 时间显示
            long durationTime = System.currentTimeMillis() - carLog.getReportTime();
            String timeText = DisplayTextUtils.timeAgo(durationTime);
            tv_create_time.setText(timeText);
            //点赞数
            tv_agree_number.setText(String.valueOf(carLog.getAgreeNumber()));
            //审核状态
            int status = carLog.getStatus();
            // Status 1 shows a blue pending label, 2 hides it, and 3 shows a red rejected label.
            // Any other value leaves the label as the recycled view last set it.
            if(1 == status){
                //审核中
                tv_check_status.setText(R.string.wait_pass);
                tv_check_status.setTextColor(Color.BLUE);
                tv_check_status.setVisibility(View.VISIBLE);
            }else if(2 == status){
                //审核通过
                tv_check_status.setVisibility(View.GONE);
            }else if(3 == status){
                //审核失败
                tv_check_status.setText(R.string.not_pass);
                tv_check_status.setTextColor(Color.RED);
                tv_check_status.setVisibility(View.VISIBLE);
            }

            //车牌号
            String carNum = carLog.getCarNum();
            // An empty plate number hides the whole violation block. Otherwise the stamp, plate,
            // description and the labelled place and time of the violation are shown.
            if(CommonUtils.isEmpty(carNum)){
                ll_violation.setVisibility(View.GONE);
                tv_violation_desc.setVisibility(View.GONE);
                tv_number.setVisibility(View.GONE);
            }else{
                ll_violation.setVisibility(View.VISIBLE);
                tv_violation_desc.setVisibility(View.VISIBLE);
                tv_number.setVisibility(View.VISIBLE);
                iv_check_stamp.setImageResource(R.drawable.img_latest_punish);
                tv_number.setText(carNum);
                tv_violation_desc.setText(carLog.getOccurDescribe());
                String occursAddress = context.getString(R.string.placeDisplay) + " " + carLog.getOccurAddress();
                tv_occurs_address.setText(occursAddress);
                String occursTime = context.getString(R.string.timeDisplay) + " " + carLog.getOccurTime();
                tv_occurs_time.setText(occursTime);
            }
            int loginUserAgree = carLog.getLoginUserAgree();
            // A loginUserAgree of 1 means the current user has already liked the post, so the
            // filled icon is used; any other value shows the empty one.
            int imageRes = 1 == loginUserAgree ? R.drawable.res_fav_on_btn : R.drawable.res_fav_off_btn;
            Drawable drawable = context.getResources().getDrawable(imageRes);
            // setCompoundDrawables draws using the drawable's own bounds, so without setting them
            // to the intrinsic size the icon would have zero size and not appear.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            tv_agree_number.setCompoundDrawables(drawable, null, null, null);

            List<String> images = carLog.getImageUrls();
            // 有图片
            if(images != null && !images.isEmpty()){
                gv_check_images.setVisibility(View.VISIBLE);
                rl_video.setVisibility(View.GONE);
                ImageGridAdapter gvAdapter = getImageAdapter(carLog);
                gv_check_images.setAdapter(gvAdapter);
                    // The cached adapter keeps its items between getView calls, so it is cleared
                    // before the images are added again; otherwise the grid would grow each time
                    // the row is redrawn.
                    gvAdapter.clear();
                    int imageCount = images.size();
                    // At most nine images are shown. For 12 URLs the grid gets subList(0, 9), a
                    // view of the first nine.
                    List<String> newImages = imageCount >= 9 ? images.subList(0 ,9) : images;
                    gvAdapter.addAll(newImages);

                gv_check_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Intent intent = new Intent(context, DetailActivity.class);
                        intent.putExtra("carlog_data", carLog);
                        intent.putExtra("videoPath", carLog.getMediaUrl());
                        context.startActivity(intent);
                    }
                });

                // Counts all image URLs, not the nine-image cap, when deciding which touched cells
                // are empty.
                final int imagesCount = images.size();
                // Assumed cell size is 101dp converted to pixels, for example 303px on a density
                // of 3.
                final int gridWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 101, context.getResources().getDisplayMetrics());
                gv_check_images.setOnTouchListener(new View.OnTouchListener() {

                    // Cell index in a three-column grid
                    private int getPosition(float x, float y) {
                        // With 303px cells, a touch at (650, 320) gives column 2 plus row 1 times
                        // 3, which is cell 5.
                        return (int) (x / gridWidth) + ((int) (y / gridWidth) * 3);
                    }

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        float x = event.getX();
                        float y = event.getY();

                        Log.d(tag, "Images GridView onTouch(" + x + "," + y + ")");

                        // The position is turned into a one-based count, so cell 5 becomes 6. With
                        // four images, 6 > 4 means the touch fell on empty space, and a finger
                        // lift there is passed on as a touch on the whole row.
                        int pos = getPosition(x, y) + 1;
                        if(pos > imagesCount){
                            if(event.getAction() == MotionEvent.ACTION_UP){
                                if(imageTouchListener != null){
                                    imageTouchListener.onImageTouched(position);
                                }
                            }
                        }
                        // Returning false lets the GridView handle the touch as well, so item
                        // clicks on real images still open the detail screen.
                        return false;
                    }
                });

            }else{// 显示視頻
                gv_check_images.setVisibility(View.GONE);
                rl_video.setVisibility(View.VISIBLE);
                String mediaCoverUrl = carLog.getMediaCoverUrl();
                // With no image URLs, the row shows the video cover loaded by Glide, and tapping
                // it opens the same detail screen as the images.
                Glide.with(context).load(mediaCoverUrl).into(iv_video);
                rl_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, DetailActivity.class);
                        intent.putExtra("carlog_data", carLog);
                        intent.putExtra("videoPath", carLog.getMediaUrl());
                        context.startActivity(intent);
                    }
                });
            }

            //选择
            if(selectMode){
                // Select mode and the delete button are exclusive, so a row cannot be deleted
                // while selection is in progress.
                cb_choose.setVisibility(View.VISIBLE);
                btn_delete_item.setVisibility(View.GONE);
            }else{
                cb_choose.setVisibility(View.GONE);
                btn_delete_item.setVisibility(View.VISIBLE);
            }
            
            // The click listener runs only on user taps. setChecked below restores the saved state
            // without firing it, so recycling a row does not add the log to selectedLogs again.
            cb_choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = cb_choose.isChecked();
                    if(checked) {
                        selectedLogs.add(carLog);
                    }else{
                        selectedLogs.remove(carLog);
                    }
                    carLog.setSelected(checked);
                    updateSelection();
                }
            });
            cb_choose.setChecked(carLog.isSelected());

            // Two separate listener objects are bound to the same log. Each one sets only its own
            // callback, and onClick chooses between thumbs-up and delete by the clicked view's id.
            ItemActionListener thumbsUpActionListener = new ItemActionListener(this,carLog, context);
            thumbsUpActionListener.setThumbsUpListener(new ItemActionListener.OnChangedListener() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
            tv_agree_number.setOnClickListener(thumbsUpActionListener);
            ItemActionListener deleteActionListener = new ItemActionListener(this,carLog, context);
            deleteActionListener.setDeleteListener(new ItemActionListener.OnChangedListener() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
            btn_delete_item.setOnClickListener(deleteActionListener);

            // Tapping anywhere else on the row opens the detail screen with the serialized log and
            // its media URL.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("carlog_data", carLog);
                    intent.putExtra("videoPath", carLog.getMediaUrl());
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Image cells for one row. Each item is an image URL string, loaded by Glide with the default
     * image used both while loading and on error.
     */
    public static final class ImageGridAdapter extends ArrayAdapter {

        private final LayoutInflater inflater;
        private Context context;

        public ImageGridAdapter(Context context, int resource) {
            super(context, resource);

            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null) {
                // The view is inflated without a parent, so the grid cell takes its size from the
                // GridView's own layout params.
                view = inflater.inflate(R.layout.image_grid_item, null);
            }

            ImageView iv_grid_image = ViewHolderUtils.findViewCached(view,R.id.iv_grid_image);
            Glide.with(context).load((String) getItem(position)).placeholder(R.drawable.img_default_image).error(R.drawable.img_default_image).into(iv_grid_image);
            return view;
        }
    }


    /**
     * Called when the selection becomes empty, and after a delete is confirmed, so the host can
     * leave its own select-mode UI.
     */
    public interface SelectionListener{
        void onEmpty();
    }

    public interface ImageTouchListener{
        void onImageTouched(int position);
    }

    /**
     * Click handler bound to a single row's CarLog. It holds the adapter so that a successful
     * delete can remove the log, and it reports changes through the optional OnChangedListener
     * callbacks.
     */
    private final static class ItemActionListener implements View.OnClickListener {

        private CarLogAdapter adapter;
        private CarLog carLog;
        private Context context;
        private OnChangedListener thumbsUpListener;
        private OnChangedListener deleteListener;

        public ItemActionListener(CarLogAdapter adapter, CarLog carLog, Context context) {
            this.adapter = adapter;
            this.carLog = carLog;
            this.context = context;
        }

        /**
         * Sends the reverse of the current like state: 2 if the user has already liked the post,
         * otherwise 1. On success the server's count and state replace the local values and the
         * row is redrawn.
         */
        private void sendThumbsUp(){

            String loginAccount = MyApplication.getInstance().getUserId();
            String sessionId = MyApplication.getInstance().getSessionId();
            CarLogAgreeChange request = new CarLogAgreeChange(new ThumbsUpCallback() {
                @Override
                public void onThumbsUp(ThumbsUpResult thumbsUpResult) {
                    carLog.setLoginUserAgree(thumbsUpResult.getLoginUserAgree());
                    carLog.setAgreeNumber(thumbsUpResult.getAgreeNumber());
                    if(thumbsUpListener != null){
                        thumbsUpListener.onChanged();
                    }
                }

                @Override
                public void onFailure() {
                    // The failure toast is posted to the main thread, because the callback may be
                    // delivered on another thread.
                    ThreadManager.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(context,R.string.operation_failed);
                        }
                    });
                }
            });
            request.setLoginAccount(loginAccount);
            int userAgree = carLog.getLoginUserAgree();
            request.setLoginUserAgree( 1 == userAgree ? 2 : 1);
            request.setSessionId(sessionId);
            request.setMsgId(carLog.getMsgId());
            RequestManager.getInstance().submit(request);
        }

        /**
         * Builds the confirm dialog from dialog_ok_cancel. Only the confirm button sends a
         * request; cancel just dismisses the dialog.
         */
        private void showDeleteDialog() {

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_ok_cancel, null);
            TextView tv_confirm_content = (TextView) view.findViewById(R.id.confirm_content);
            tv_confirm_content.setText(R.string.delete_item);
            final TextView tv_confirm = (TextView) view.findViewById(R.id.dialog_confirm);
            final TextView tv_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
            final CustomDialog dialog = DialogUtils.showCustomDialog(context, view,
                    R.style.dialog, null, null, null, true);
            tv_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog is closed before the request is sent, so a second tap cannot send
                    // a second delete.
                    if (dialog != null) {
                        DialogUtils.dismissDialog(dialog);
                    }
                    String loginAccount = MyApplication.getInstance().getUserId();
                    String sessionId = MyApplication.getInstance().getSessionId();
                    CarLogDeleteRequest request = new CarLogDeleteRequest(new StringCallback() {

                        @Override
                        public void onError(String errorCode) {
                            String msg = HttpStatusText.getStatusReason(errorCode, context);
                            Log.d("delete", "request failure : " + errorCode + "-----msg: " + msg);
                            ToastUtils.show(context, msg);
                        }

                        @Override
                        public void onSuccess(String code, String msg) {
                            Log.d("delete", "request success : " + code + "-----msg: " + msg);
                            if(adapter != null){
                                adapter.removeLog(carLog);
                                if(deleteListener != null){
                                    deleteListener.onChanged();
                                }
                            }

                        }
                    });
                    request.setLoginAccount(loginAccount);
                    request.setSessionId(sessionId);
                    // The delete request takes a list of msgIds; this one carries only the current
                    // log's msgId.
                    List<Integer> removeLogs = new ArrayList<Integer>();
                    removeLogs.add(carLog.getMsgId());
                    request.setMsgIds(removeLogs);
                    RequestManager.getInstance().submit(request);
                    // Select mode is reset and onEmpty is called right after the request is
                    // submitted, without waiting for the server's reply. The row itself is removed
                    // only in onSuccess.
                    if(adapter != null){
                        adapter.setSelectMode(false);
                        if(adapter.getSelectionListener() != null){
                            adapter.getSelectionListener().onEmpty();
                        }
                    }
                }
            });
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        DialogUtils.dismissDialog(dialog);
                    }
                }
            });
        }

        public void setThumbsUpListener(OnChangedListener listener){
            this.thumbsUpListener = listener;
        }

        public void setDeleteListener(OnChangedListener listener){
            this.deleteListener = listener;
        }

        /**
         * The id decides the action, so the same class can serve both the thumbs-up text and the
         * delete button. Views with any other id are ignored.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_thumbs_up:
                    sendThumbsUp();
                    break;
                case R.id.ib_delete_item:
                    showDeleteDialog();
                    break;
            }
        }

        /**
         * Called after the CarLog or the adapter's list changes; getView passes a callback that
         * calls notifyDataSetChanged.
         */
        public interface OnChangedListener {
            void onChanged();
        }

    }
}
