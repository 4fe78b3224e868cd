/*
 * Creates a single-line text input that, whenever it gains focus, moves the caret to the end of
 * its current text.
 */
package com.telrino.mywidget;

import android.content.Context;
import android.graphics.Rect;
import android.widget.EditText;

/**
 * One vote option input, created in code and shown as a row of the options list. It stays on one
 * line and puts the cursor after the text when it gets focus, so typing continues the option.
 */
public class MyEditText extends EditText {

	public MyEditText(Context context) {
		super(context);
		setSingleLine(true);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused) {
			// Runs after the framework's own focus handling, so this caret position overrides the
			// one it set.
			setSelection(getText().length());
		}
	}
}
