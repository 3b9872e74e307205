/*
 * Builds its content in code: a white vertical column matching the parent's width and as tall as
 * its three buttons, shown focusable on a white background.
 */
package com.photo.choosephotos.controller;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.solraren.ainuo.activitya.R;

/**
 * Stand-in (stubs/) for the photo chooser's popup: "拍照" (R.id.btn_take_photo) and "从相册选择"
 * (R.id.btn_pick_photo) go to the given listener, "取消" closes it.
 */
public class SelectPicPopupWindow extends PopupWindow {
	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.addView(button(context, R.id.btn_take_photo, "拍照", itemsOnClick));
		layout.addView(button(context, R.id.btn_pick_photo, "从相册选择", itemsOnClick));
		layout.addView(button(context, View.NO_ID, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		}));
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	private static Button button(Activity context, int id, String text,
			View.OnClickListener listener) {
		Button button = new Button(context);
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}
}
