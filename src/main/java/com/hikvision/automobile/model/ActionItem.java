/*
 * Pairs a title with a drawable, resolving each one from a resource id through the Context where
 * an id is given; the third constructor takes both ready-made and needs no Context.
 */
package com.hikvision.automobile.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {

	public CharSequence mTitle;
	public Drawable mDrawable;

	public ActionItem(Context context, int titleId, int drawableId) {
		mTitle = context.getResources().getText(titleId);
		mDrawable = context.getResources().getDrawable(drawableId);
	}

	public ActionItem(Context context, CharSequence title, int drawableId) {
		mTitle = title;
		mDrawable = context.getResources().getDrawable(drawableId);
	}

	public ActionItem(Drawable drawable, CharSequence title) {
		mDrawable = drawable;
		mTitle = title;
	}

	/**
	 * Converts the stored title with toString, so mTitle must be non-null when this is called.
	 */
	public String getTitle() {
		return mTitle.toString();
	}

}
