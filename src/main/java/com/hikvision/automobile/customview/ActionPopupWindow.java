/*
 * Builds a focusable pop-up menu from one inflated layout and appends one row to its item
 * container per addItem call. Each row keeps the index it had when added; a tap dismisses the
 * window first and then calls the listener. setActionClickListener has to be called before any row
 * can be tapped, as the click handler calls the listener directly.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.hikvision.automobile.model.ActionItem;

/**
 * Drop-down menu shown under an anchor view, one row (icon and title) per added ActionItem; a tap
 * closes it and reports the item and its position.
 */
public class ActionPopupWindow extends PopupWindow {

    private final Context context;
    private final LinearLayout itemLayout;
    private ActionClickListener actionClickListener;

    public interface ActionClickListener {
        void onItemClick(ActionItem item, int position);
    }

    public ActionPopupWindow(Context context) {
        // WRAP_CONTENT both ways sizes the window to its rows; the final true makes it focusable,
        // so it takes key input such as back.
        super(LayoutInflater.from(context).inflate(R.layout.popup_action, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        itemLayout = (LinearLayout) getContentView().findViewById(R.id.ll_action_items);
        // Together with focusability, lets a touch outside the window dismiss it.
        setOutsideTouchable(true);
    }

    public void addItem(final ActionItem item) {
        // The child count before adding, so rows are numbered 0, 1, 2 in add order; the third
        // addItem call reports position 2.
        final int position = itemLayout.getChildCount();
        // Inflated with the container as parent but not attached, so it gets LinearLayout params;
        // addView below attaches it.
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.popup_action_item, itemLayout, false);
        view.setText(item.mTitle);
        // Puts the icon on the left at its intrinsic size; a null drawable shows no icon.
        view.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                actionClickListener.onItemClick(item, position);
            }
        });
        itemLayout.addView(view);
    }

    public void setActionClickListener(ActionClickListener listener) {
        actionClickListener = listener;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
