/*
 * Mutable static state shared app-wide: navigation click flags, plus a chosen color and the theme
 * style derived from it.
 */
package com.lorrovia.social.Utils;

import com.lorrovia.social.R;

import java.io.Serializable;

public class ConstantVariable implements Serializable {

    public static int nav_clicked = 0;
    public static Boolean isNavClicked = false;
    public static Boolean isToggle=true;
    public static int color= -14606047;
    public static int theme=R.style.AppTheme;
}
