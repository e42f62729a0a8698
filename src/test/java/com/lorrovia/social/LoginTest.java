/*
 * Checks the login screen under Robolectric against the server StandInTest starts for each test.
 * logIn() fills both fields, clicks the login view and pumps the main looper until a toast
 * appears, then returns its text. Results are read from three places: the preferences from
 * prefs(), InstaProcessdvk's static session getters, and the next intent the activity started. The
 * web login test drives LoginWithFB's WebViewClient by hand with URLs and cookies.
 */
package com.lorrovia.social;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends StandInTest {
    LoginActivity activity;
    EditText username, password;

    @Before
    public void open() {
        activity = Robolectric.setupActivity(LoginActivity.class);
        username = (EditText) activity.findViewById(R.id.edt_username);
        password = (EditText) activity.findViewById(R.id.edt_password);
    }

    private String logIn(String user, String pass) throws Exception {
        // Clearing old toasts makes waitFor wait for this attempt's toast; otherwise an earlier
        // toast would end the wait at once.
        ShadowToast.reset();
        username.setText(user);
        password.setText(pass);
        activity.findViewById(R.id.txt_login).performClick();
        // The login's answer arrives after the click returns, so the main looper is pumped until
        // the toast shows.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Only for explicit intents: an intent with no component gives a null getComponent(), and this
     * throws NullPointerException.
     */
    private static String startedClass(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void rightPasswordStoresSessionAndOpensHome() throws Exception {
        assertEquals("Login successful", logIn("alice", "wonderland"));
        // A successful login should store the flag "true", the user id and the session values, and
        // the cookie string under "cooki" must carry the same session id.
        assertEquals("true", prefs().getString("value", ""));
        assertEquals("101", prefs().getString("userid", ""));
        assertEquals(InstaProcessdvk.getSessionid(), prefs().getString("sessionid", ""));
        assertEquals(InstaProcessdvk.getCsrf(), prefs().getString("csrf", ""));
        assertTrue(prefs().getString("cooki", "").contains("sessionid=" + InstaProcessdvk.getSessionid()));
        assertFalse(InstaProcessdvk.getSessionid().isEmpty());
        assertEquals(UserListdvk.class.getName(), startedClass(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void failedLoginsEachGiveTheirOwnToast() throws Exception {
        // For alice the server answers "user":true with a wrong password, and for nobody
        // "user":false, so the two messages differ.
        assertEquals("Incorrect Username / Password", logIn("alice", "rabbit"));
        assertEquals("User not found", logIn("nobody", "rabbit"));
        // One toast, not two, because logIn resets the toast list before the second attempt.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", prefs().getString("value", ""));
    }

    @Test
    public void unreachableServerGivesProblemToast() throws Exception {
        // With the server stopped the request cannot connect; contains() allows further text
        // around the message.
        standIn.stop();
        assertTrue(logIn("alice", "wonderland").contains("Problem occured!"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void blankFieldsAndNoNetworkStartNoLogin() throws Exception {
        // A username of only a space counts as blank and gets a field error.
        username.setText(" ");
        activity.findViewById(R.id.txt_login).performClick();
        assertEquals("Enter username", username.getError().toString());
        username.setText("alice");
        activity.findViewById(R.id.txt_login).performClick();
        assertEquals("Enter password", password.getError().toString());

        // With no active network the field checks pass, and the answer is a toast rather than a
        // field error.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        password.setText("wonderland");
        activity.findViewById(R.id.txt_login).performClick();
        assertEquals(activity.getString(R.string.internet_problem), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savedSessionOpensHomeAtLaunch() {
        // These are the keys and values a successful login leaves.
        prefs().edit().putString("value", "true").putString("cooki", "csrftoken=c1; sessionid=s1; ds_user_id=102")
                .putString("csrf", "c1").putString("userid", "102").putString("sessionid", "s1").commit();
        // Relaunched because the saved session is checked at launch; the new activity should
        // finish at once and load the stored values into InstaProcessdvk.
        LoginActivity relaunched = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(relaunched.isFinishing());
        assertEquals(UserListdvk.class.getName(), startedClass(shadowOf(relaunched).getNextStartedActivity()));
        assertEquals("csrftoken=c1; sessionid=s1; ds_user_id=102", InstaProcessdvk.getCookies());
        assertEquals("c1", InstaProcessdvk.getCsrf());
        assertEquals("102", InstaProcessdvk.getDs_user_id());
        assertEquals("s1", InstaProcessdvk.getSessionid());
    }

    @Test
    public void webPageLoginStoresThePagesSession() {
        activity.findViewById(R.id.txt_login_fb).performClick();
        assertEquals(LoginWithFB.class.getName(), startedClass(shadowOf(activity).getNextStartedActivity()));
        LoginWithFB page = Robolectric.setupActivity(LoginWithFB.class);
        WebView web = (WebView) page.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A store link should open the market: scheme instead, and the oauth dialog URL should
        // send the view to Instagram's login page.
        client.shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=com.instagram.android");
        assertEquals("market://details?id=com.instagram.android", shadowOf(page).getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(web, "https://m.facebook.com/v2.2/dialog/oauth?channel=1");
        assertEquals("https://www.instagram.com/accounts/login/", shadowOf(web).getLastLoadedUrl());

        String url = "https://www.instagram.com/accounts/login/";
        CookieManager.getInstance().setCookie(url, "csrftoken=c2");
        client.shouldOverrideUrlLoading(web, url);
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());

        // CookieManager adds these to the cookie already set for the URL, so the next check sees
        // csrftoken, sessionid and ds_user_id together and stores all three.
        CookieManager.getInstance().setCookie(url, "sessionid=s2");
        CookieManager.getInstance().setCookie(url, "ds_user_id=103");
        client.shouldOverrideUrlLoading(web, url);
        assertEquals(UserListdvk.class.getName(), startedClass(shadowOf(page).getNextStartedActivity()));
        assertEquals("true", prefs().getString("value", ""));
        assertEquals("s2", prefs().getString("sessionid", ""));
        assertEquals("103", prefs().getString("userid", ""));
        assertEquals("c2", prefs().getString("csrf", ""));
        assertEquals("s2", InstaProcessdvk.getSessionid());
    }

    @Test
    public void titleAndFieldsShowTheirFonts() {
        TextView title = (TextView) activity.findViewById(R.id.title_txt);
        // Robolectric's typeface shadow records the asset path a typeface was made from, and these
        // checks compare that path.
        assertEquals("billabong.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
        assertEquals("shruti.ttf", shadowOf(username.getTypeface()).getFontDescription().getFamilyName());
        TextView login = (TextView) activity.findViewById(R.id.txt_login);
        assertEquals("shruti.ttf", shadowOf(login.getTypeface()).getFontDescription().getFamilyName());
    }
}
