/*
 * Switch button that adds nothing to CompoundButton; its only constructor takes XML attributes, as
 * used when inflated from a layout.
 */
package com.android.kakasure.seller.myView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮
 */
public class CheckSwitchButton extends CompoundButton {

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
