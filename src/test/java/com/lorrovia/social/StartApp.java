/*
 * Finds the launcher activity the manifest names, starts it through Robolectric with the launch
 * intent, and prints the visible view tree, one line per view, indented by depth.
 */
package com.lorrovia.social;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the app's launcher activity under Robolectric, with the manifest's
 * Application, against the Instagram stand-in; prints what the screen shows. Not one of the tests.
 */
public class StartApp extends StandInTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass fails with ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Application " + app.getClass().getName() + ", Instagram stand-in at " + standIn.url());
        System.out.println("Screen of " + launcher.getName() + ":");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        String line = view.getClass().getSimpleName();
        // Ids whose top byte is 0x7f belong to the app's own resources; framework and generated
        // ids are left unnamed, as the app's resources hold no entry for them.
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f)
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        // EditText is tested first because it is also a TextView; fields show their hint, other
        // text views their text.
        if (view instanceof EditText)
            line += " hint \"" + ((EditText) view).getHint() + "\"";
        else if (view instanceof TextView)
            line += " \"" + ((TextView) view).getText() + "\"";
        // A view with no typeface set is printed without a font.
        if (view instanceof TextView && ((TextView) view).getTypeface() != null)
            line += " font " + shadowOf(((TextView) view).getTypeface()).getFontDescription().getFamilyName();
        System.out.println(indent + line);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
