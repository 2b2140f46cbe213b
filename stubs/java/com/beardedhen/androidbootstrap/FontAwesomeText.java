/*
 * Stand-in for Android Bootstrap's FontAwesomeText (only its 2.x, with another API, is served):
 * a text view that shows FontAwesome's word for an icon.
 */
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontAwesomeText extends TextView {
	public FontAwesomeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIcon(String icon) {
		setText(FontAwesome.getUnicode(icon));
	}
}
