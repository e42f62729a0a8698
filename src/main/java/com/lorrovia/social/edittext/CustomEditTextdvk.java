/*
 * An EditText that replaces its typeface with a font bundled in the app's assets, applied from
 * every constructor so instances built in code or inflated from layouts both get it.
 */
package com.lorrovia.social.edittext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class CustomEditTextdvk extends EditText {

	public CustomEditTextdvk(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomEditTextdvk(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomEditTextdvk(Context context) {
		super(context);
		init();
	}

	/**
	 * Loads the font from assets again for each instance, with no caching between them.
	 */
	public void init() {
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
				"shruti.ttf");
		setTypeface(tf);
	}


}
