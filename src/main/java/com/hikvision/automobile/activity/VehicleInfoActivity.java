/*
 * Lets the user view and edit a vehicle's plate, brand and year-month, and submit them to the
 * server. onCreate builds the views, then loadCarInfo fills them from shared preferences. The
 * year-month is chosen in a bottom panel opened by showYmPicker, which locks the other controls
 * until confirmYm or hideYmPicker closes it. submitCarInfo reads the three fields back and stops
 * at the first empty one; otherwise it sends a CarSaveRequest, and only that request's success
 * callback writes the values to preferences through saveCarInfo. The carX fields are the state
 * shared by loading, picking, submitting and saving.
 */
package com.hikvision.automobile.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.customview.ClearEditText;
import com.hikvision.automobile.customview.CustomNumberPicker;
import com.hikvision.automobile.http.HttpStatusText;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.callback.StringCallback;
import com.hikvision.automobile.http.request.CarSaveRequest;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.SharedPrefUtils;
import com.hikvision.automobile.utils.ToastUtils;

import java.util.Calendar;

/**
 * 车辆信息
 */
public class VehicleInfoActivity extends BaseActivity{
    private final String TAG = getClass().getSimpleName();
    private Context context = null;

    private RelativeLayout ymLayout = null;
    private RelativeLayout pickerLayout = null;
    private ClearEditText plateEdit = null;
    private ClearEditText brandEdit = null;

    private TextView ymText = null;
    private CustomNumberPicker yearPicker = null;
    private CustomNumberPicker monthPicker = null;
    private TextView sureYmText = null;
    private TextView cancelText = null;

    private TextView operText = null;
    private LinearLayout backLayout = null;

    /**
     * Working copies of the form values. submitCarInfo refreshes them from the views, and
     * saveCarInfo stores them exactly as they then stand.
     */
    private String carPlate = "";
    private String carBrand = "";
    private String carModel = "";
    private String carYm = "";
    /**
     * Read from preferences and sent back unchanged in the request; no view in this screen edits
     * it.
     */
    private String carId = null;

    /**
     * Turns the title bar's tv_oper into the submit button and connects the year-month row and the
     * picker buttons. The plate, brand and top-bar views are null-checked, but the year-month row
     * and the picker panel are used directly, so the layout must contain both.
     */
    private void initViews() {
        RelativeLayout topLayout = (RelativeLayout)this.findViewById(R.id.rl_vehicle_top);
        if (topLayout != null) {
            operText = (TextView)topLayout.findViewById(R.id.tv_oper);
            if (operText != null) {
                operText.setVisibility(View.VISIBLE);
                operText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitCarInfo();
                    }
                });
            }
            backLayout = (LinearLayout)topLayout.findViewById(R.id.rl_back);
        }

        RelativeLayout plateLayout = (RelativeLayout)this.findViewById(R.id.rl_car_plate);
        RelativeLayout brandLayout = (RelativeLayout)this.findViewById(R.id.rl_car_brand);
        ymLayout = (RelativeLayout)this.findViewById(R.id.rl_car_ym);
        pickerLayout = (RelativeLayout)this.findViewById(R.id.rl_bottom_vehicle);
        if (plateLayout != null) {
            plateEdit = (ClearEditText) plateLayout.findViewById(R.id.et_carPlate);
        }
        if (brandLayout != null) {
            brandEdit = (ClearEditText) brandLayout.findViewById(R.id.et_carBrand);
        }

        ymText = (TextView)ymLayout.findViewById(R.id.tv_carYm);
        sureYmText = (TextView)pickerLayout.findViewById(R.id.tv_sure_ym);
        cancelText = (TextView)pickerLayout.findViewById(R.id.tv_cancel);
        yearPicker = (CustomNumberPicker)pickerLayout.findViewById(R.id.np_year);
        monthPicker = (CustomNumberPicker)pickerLayout.findViewById(R.id.np_month);

        yearPicker.setNumberPickerDividerColor(yearPicker, "#E2578E");
        monthPicker.setNumberPickerDividerColor(monthPicker, "#E2578E");

        ymLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYmPicker();
            }
        });

        sureYmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmYm();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideYmPicker();
            }
        });
    }

    /**
     * Reads the four saved values and copies each into its view only when it is non-empty, so a
     * field with nothing saved keeps what the layout shows. The year-month key is carYM, the same
     * key saveCarInfo writes.
     */
    private void loadCarInfo() {
        carPlate = SharedPrefUtils.getPref(context, "carPlate");
        carBrand = SharedPrefUtils.getPref(context, "carBrand");
        carYm = SharedPrefUtils.getPref(context, "carYM");
        carId = SharedPrefUtils.getPref(context, "carId");

        if (plateEdit != null && !CommonUtils.isEmpty(carPlate)) {
            plateEdit.setText(carPlate);
        }

        if (brandEdit != null && !CommonUtils.isEmpty(carBrand)) {
            brandEdit.setText(carBrand);
        }

        if (ymText != null && !CommonUtils.isEmpty(carYm)) {
            ymText.setText(carYm);
        }
    }

    /**
     * Called only from the save request's success callback, so the stored values are the last set
     * the server reported as saved.
     */
    private void saveCarInfo() {
        SharedPrefUtils.putPref(context, "carPlate", carPlate);
        SharedPrefUtils.putPref(context, "carBrand", carBrand);
        SharedPrefUtils.putPref(context, "carYM", carYm);
        SharedPrefUtils.putPref(context, "carId", carId);
    }

    /**
     * Shows the picker panel and disables the year-month row, both text fields, back and submit,
     * so nothing else can change while the panel is open. hideYmPicker re-enables each of these.
     */
    private void showYmPicker() {
        if (pickerLayout != null) {
            pickerLayout.setVisibility(View.VISIBLE);
        }
        if (ymLayout != null) {
            ymLayout.setEnabled(false);
        }
        if (plateEdit != null) {
            plateEdit.setEnabled(false);
        }
        if (brandEdit != null) {
            brandEdit.setEnabled(false);
        }
        if (backLayout != null) {
            backLayout.setEnabled(false);
        }
        if (operText != null) {
            operText.setEnabled(false);
        }

        long currentMillis = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentMillis);
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH) + 1;

        // Years run newest first: with current year Y, index 0 shows Y年 and index 14 shows
        // (Y-14)年. Months are 1月 to 12月 at indexes 0 to 11. Picker values are indexes into these
        // arrays, which confirmYm relies on.
        final String[] yearDatas = new String[15];
        final String[] monthDatas = new String[12];
        for (int i=0;i<yearDatas.length;i++) {
            yearDatas[i] = currentYear - i + "年";
        }
        for (int i=0;i<monthDatas.length;i++) {
            monthDatas[i] = (i+1) + "月";
        }

        yearPicker.setDisplayedValues(yearDatas);
        yearPicker.setMaxValue(yearDatas.length-1);
        yearPicker.setMinValue(0);

        monthPicker.setDisplayedValues(monthDatas);
        monthPicker.setMaxValue(monthDatas.length-1);
        monthPicker.setMinValue(0);

        // Starts from the text currently shown rather than the saved value, so a year-month that
        // was picked but not yet submitted reopens where it was left.
        carYm = ymText.getText().toString().trim();

        if (!TextUtils.isEmpty(carYm)) {
            // The split expects the first five characters to be a four-digit year followed by 年,
            // as confirmYm produces; the rest, such as 3月 or 11月, is the month. A part that
            // matches no entry leaves its index at 0, which is the current year or 1月.
            String carYear = carYm.substring(0, 5);
            String carMonth = carYm.substring(5, carYm.length());
            Log.d(TAG, "year: " + carYear + " / month: " + carMonth);
            int yearIndex = 0;
            int monthIndex = 0;
            for (int i = 0; i < yearDatas.length; i++) {
                if (yearDatas[i].equals(carYear)) {
                    yearIndex = i;
                    break;
                }
            }
            for (int i = 0; i < monthDatas.length; i++) {
                if (monthDatas[i].equals(carMonth)) {
                    monthIndex = i;
                    break;
                }
            }
            yearPicker.setValue(yearIndex);
            monthPicker.setValue(monthIndex);
            yearPicker.setDividerDrawable(new ColorDrawable(Color.RED));
        } else {
            // With no prior value, the picker opens on the current year and month. currentMonth is
            // 1-based, so subtracting 1 gives the index; March gives index 2.
            yearPicker.setValue(0);
            monthPicker.setValue(currentMonth-1);
        }
    }

    /**
     * Hides the panel and re-enables every control that showYmPicker disabled.
     */
    private void hideYmPicker() {
        if (pickerLayout != null) {
            pickerLayout.setVisibility(View.GONE);
        }
        if (ymLayout != null) {
            ymLayout.setEnabled(true);
        }
        if (plateEdit != null) {
            plateEdit.setEnabled(true);
        }
        if (brandEdit != null) {
            brandEdit.setEnabled(true);
        }
        if (backLayout != null) {
            backLayout.setEnabled(true);
        }
        if (operText != null) {
            operText.setEnabled(true);
        }
    }

    /**
     * Joins the displayed strings at the two selected indexes and shows the result. For example,
     * year index 0 and month index 2 give the current year followed by 3月. It then closes the
     * panel; if anything throws, the stack trace is printed and the panel stays open.
     */
    private void confirmYm() {
        try {
            carYm = "";

            int yearSelected = yearPicker.getValue();
            String[] yearDatas = yearPicker.getDisplayedValues();
            carYm += yearDatas[yearSelected];

            String[] monthDatas = monthPicker.getDisplayedValues();
            int monthSelected = monthPicker.getValue();
            carYm += monthDatas[monthSelected];

            ymText.setText(carYm);
            hideYmPicker();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks plate, brand and year-month in that order and shows a prompt for the first empty one.
     * Nothing is sent unless all three are non-empty.
     */
    private void submitCarInfo() {
        carPlate = plateEdit.getText().toString().trim();
        carBrand = brandEdit.getText().toString().trim();
        carYm = ymText.getText().toString().trim();

        if (CommonUtils.isEmpty(carPlate)) {
            ToastUtils.showToast(context, R.string.input_car_plate);
        } else if (CommonUtils.isEmpty(carBrand)) {
            ToastUtils.showToast(context, R.string.input_car_brand);
        } else if (CommonUtils.isEmpty(carYm)) {
            ToastUtils.showToast(context, R.string.input_car_ym);
        } else {
            CarSaveRequest carSaveRequest = new CarSaveRequest(new StringCallback() {
                @Override
                public void onError(String error) {
                    // The raw error is turned into a readable reason by HttpStatusText before the
                    // toast. Preferences are left untouched on error.
                    String errorMsg = HttpStatusText.getStatusReason(error, context);
                    ToastUtils.showText(context, errorMsg);
                    Log.d(TAG, "error msg: "+errorMsg);
                }

                @Override
                public void onSuccess(String response, String msg) {
                    Log.d(TAG, "msg: "+msg);
                    saveCarInfo();
                    ToastUtils.showToast(context, R.string.success);
                }
            });

            // Session and account come from the application object. RequestManager sends the
            // request, and the callbacks above run when it completes.
            carSaveRequest.setSessionId(MyApplication.getInstance().getSessionId());
            carSaveRequest.setLoginAccount(MyApplication.getInstance().getUserId());
            carSaveRequest.setCarBrand(carBrand);
            carSaveRequest.setCarNum(carPlate);
            carSaveRequest.setYearMonth(carYm);
            carSaveRequest.setCarId(carId);

            RequestManager.getInstance().submit(carSaveRequest);
        }
    }

    /**
     * <p>
     * 描述：创建Activity时调用
     * </p>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置Activity布局文件
        setContentView(R.layout.activity_vehicle_info);

        // context must be set before loadCarInfo and the click listeners use it. initViews must
        // run before loadCarInfo so that the views exist to be filled.
        this.context = this;
        // 设置标题
        setTopTitle(getResources().getString(R.string.vehicleInfo));
        // 初始化Activity控件
        initViews();
        // 加载车辆信息
        loadCarInfo();
    }

    /**
     * <p>
     * 描述：销毁Activity时调用
     * </p>
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
