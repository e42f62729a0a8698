/*
 * Maps the shared ConstantVariable.color to a theme style resource and stores it in
 * ConstantVariable.theme, so color must be assigned before this runs for the matching theme to be
 * picked.
 */
package com.lorrovia.social.Utils;

import android.graphics.Color;

import com.lorrovia.social.R;

public class Methodsdvk {

	/**
	 * Matches color by exact int equality, alpha byte included; the hex literals with an FF prefix
	 * are negative ints, so they compare directly with the signed int held in color.
	 */
	public void setColorTheme(){
		switch (ConstantVariable.color) {

			case Color.BLACK:
				ConstantVariable.theme=R.style.AppTheme_black;
				break;

			case 0xFF009688:
				ConstantVariable.theme=R.style.AppTheme_teal;
				break;
			case 0xFF00bcd4:
				ConstantVariable.theme=R.style.AppTheme_cyan;
				break;
			case 0xFF03a9f4:

				ConstantVariable.theme=R.style.AppTheme_skyblue;
				break;
			case 0xFF2196f3:
				ConstantVariable.theme=R.style.AppTheme_bluee;
				break;
			case 0xFF3f51b5:
				ConstantVariable.theme=R.style.AppTheme_blue;
				break;
			case 0xFF4caf50:
				ConstantVariable.theme=R.style.AppTheme_green;
				break;
			case 0xFF607d8b:
				ConstantVariable.theme=R.style.AppTheme_gray;
				break;
			case 0xFF673ab7:
				ConstantVariable.theme=R.style.AppTheme_violet;
				break;
			case 0xFF795548:
				ConstantVariable.theme=R.style.AppTheme_brown;
				break;
			case 0xFF8bc34a:
				ConstantVariable.theme=R.style.AppTheme_lgreen;
				break;
			case 0xFF9c27b0:
				ConstantVariable.theme=R.style.AppTheme_darpink;
				break;
			case 0xFF9e9e9e:
				ConstantVariable.theme=R.style.AppTheme_grey;
				break;
			case 0xFFcddc39:
				ConstantVariable.theme=R.style.AppTheme_lime;
				break;
			case 0xFFe91e63:
				ConstantVariable.theme=R.style.AppTheme_pink;
				break;
			case 0xFFf44336:
				ConstantVariable.theme=R.style.AppTheme_red;
				break;
			case 0xFFff5722:
				ConstantVariable.theme=R.style.AppTheme_dorange;
				break;
			case 0xFFff9800:
				ConstantVariable.theme=R.style.AppTheme_orange;
				break;
			case 0xFFffc107:
				ConstantVariable.theme=R.style.AppTheme_amber;
				break;
			case 0xFFffeb3b:
				ConstantVariable.theme=R.style.AppTheme_yellow;
				break;
			// Any color not listed, such as one differing only in alpha, falls back to the base
			// AppTheme, so each call always overwrites theme.
			default:
				ConstantVariable.theme=R.style.AppTheme;
		}

	}

}
