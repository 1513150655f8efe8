/*
 * Two-button alert dialog built from the dialog style and layout: the constructor fills the title
 * and content and sets up each button, and clicks go to a listener given later through
 * setClickListener. A button whose text is null is hidden and gets no click handler.
 */
package com.android.kakasure.seller.myView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.kakasure.seller.R;

/**
 * 提示框：标题、内容、左右两个按钮，按钮文字为null时隐藏该按钮
 */
public class ProgressDialogAlert extends Dialog {

	private ClickListenerInterface clickListenerInterface;

	public interface ClickListenerInterface {
		void doLeft();

		void doRight();
	}

	public ProgressDialogAlert(Context context, String title, String content, String leftText, String rightText) {
		super(context, R.style.dialog);
		setContentView(R.layout.progress_dialog_alert);
		((TextView) findViewById(R.id.title)).setText(title);
		((TextView) findViewById(R.id.content)).setText(content);
		initButton((Button) findViewById(R.id.left), leftText, true);
		initButton((Button) findViewById(R.id.right), rightText, false);
	}

	private void initButton(Button button, String text, final boolean left) {
		if (text == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one set after construction still applies;
				// with none set, clicks do nothing, and no click dismisses the dialog here.
				if (clickListenerInterface == null) {
					return;
				}
				// left is fixed per button in the constructor, so the left button calls doLeft and
				// the right doRight.
				if (left) {
					clickListenerInterface.doLeft();
				} else {
					clickListenerInterface.doRight();
				}
			}
		});
	}

	public void setClickListener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}
}
