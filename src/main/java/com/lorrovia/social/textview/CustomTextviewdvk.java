/*
 * A TextView that replaces its typeface with a font bundled in the app's assets; every constructor
 * calls init, so instances built in code or inflated from layouts get it.
 */
package com.lorrovia.social.textview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class CustomTextviewdvk extends TextView {

	public CustomTextviewdvk(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomTextviewdvk(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomTextviewdvk(Context context) {
		super(context);
		init();
	}

	/**
	 * Each instance reads the font asset again, since nothing here keeps a shared Typeface.
	 */
	public void init() {
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
				"shruti.ttf");
		setTypeface(tf);
	}


}
