/*
 * Activity that runs Instagram's web signup/login inside a WebView and turns the resulting cookies
 * into a session. startWebview takes the shared FBhelper from Appdvk, calls createCookiManger,
 * configures the WebView and loads the signup page. WebCrome swaps a progress bar and the page by
 * load progress. WebViewClass sends every navigation through handleUrl, which runs one of three
 * cases. A Play Store Instagram link opens the market app. The Facebook OAuth dialog is redirected
 * to the Instagram login page. Any other URL is loaded, and its cookie is checked by FBhelper. A
 * cookie that passes is handed to InstaProcessdvk, the "value" flag is stored and the user list
 * opens.
 */
package com.lorrovia.social;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

 public class LoginWithFB extends Activity {
    private WebView mWebview;
    private ProgressBar progressBar;
    String TAG="LoginWithFB";
    /**
     * Built at field initialization with this activity, so it can reach progressBar and mWebview
     * once initView has run.
     */
    private WebCrome WebCromeClass=new WebCrome(this);
    private FBhelper fBhelper;


    private void initView() {
        mWebview=findViewById(R.id.webView);
        progressBar=findViewById(R.id.progressBar);

    }





    @SuppressLint("SetJavaScriptEnabled")
    private void startWebview() {
        // Must be set before any navigation, because handleUrl reads fBhelper through the activity
        // reference.
        fBhelper=Appdvk.getApp().getHelper();
        fBhelper.createCookiManger(this);

        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        // Third-party cookies and mixed-content mode are set only on API 21+, the level where
        // these WebView methods appear.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebview,true);
            mWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // setSavePassword is called only below API 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            mWebview.getSettings().setSavePassword(false);
        mWebview.setWebViewClient(new WebViewClass(this));
        mWebview.setWebChromeClient(WebCromeClass);
        mWebview.loadUrl("https://www.instagram.com/accounts/signup/");


    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login_with_fb);
        initView();
        startWebview();

    }

     @Override
     protected void onDestroy() {
         ((ViewGroup)mWebview.getParent()).removeView(mWebview);
         mWebview.destroy();
         super.onDestroy();
     }

     private class WebCrome extends WebChromeClient {

        LoginWithFB authWithFacebookActivity=null;
         private WebCrome(LoginWithFB authWithFacebookActivity) {
             this.authWithFacebookActivity=authWithFacebookActivity;
         }

         @Override
         @SuppressLint("WrongConstant")
         public void onProgressChanged(WebView webView, int newProgress) {
             super.onProgressChanged(webView, newProgress);
             // Example: progress 40 shows the spinner and hides the page; at 100 the page is shown
             // and the spinner hidden.
             if (newProgress < 100) {
                 authWithFacebookActivity.progressBar.setVisibility(View.VISIBLE);
                 authWithFacebookActivity.mWebview.setVisibility(View.GONE);
             } else {
                 authWithFacebookActivity.progressBar.setVisibility(View.GONE);
                 authWithFacebookActivity.mWebview.setVisibility(View.VISIBLE);
             }

         }
     }

     private class WebViewClass extends WebViewClient {
         LoginWithFB authWithFacebookActivity;

         private WebViewClass(LoginWithFB authWithFacebookActivity) {
             this.authWithFacebookActivity = authWithFacebookActivity;
         }

         @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
         private boolean handleUrl(WebView webView, String url) {
             // The Play Store web link is rewritten to the market scheme and opened outside the
             // WebView. NEW_TASK lets it run as a separate task.
             if (url.contains("play.google.com/store/apps/details?id=com.instagram.android")) {
                 Log.e(TAG,"first_if");
                 Intent intent = new Intent(Intent.ACTION_VIEW);
                 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 intent.setData(Uri.parse("market://details?id=com.instagram.android"));
                 LoginWithFB.this.startActivity(intent);

                 Log.e(TAG,"play.google.com/store/apps/details?id=com.instagram.android");
             } else {
                 // The Facebook OAuth dialog is replaced by the Instagram login page. Returning
                 // true keeps the WebView from going on with the original request.
                 if (url.contains("https://m.facebook.com/v2.2/dialog/oauth?channel")) {
                     webView.loadUrl("https://www.instagram.com/accounts/login/");
                     return true;
                 } else {
                     // loadUrl starts loading without waiting, so the cookie read next is whatever
                     // the cookie manager already holds for this URL.
                     webView.loadUrl(url);
                     String cookie = CookieManager.getInstance().getCookie(url);
                     Log.e(TAG, "cookie:" + cookie);

                     if (authWithFacebookActivity.fBhelper.valadateCooki(cookie)) {

                         InstaProcessdvk.extractsetcookifb(cookie, LoginWithFB.this);
                         webView.stopLoading();
                         Log.e(TAG, "success");

                         Prefrerence.setStringPreference(LoginWithFB.this,"true","value");
                         finish();
                         Intent intent = new Intent(authWithFacebookActivity.getApplicationContext(), UserListdvk.class);
                         finish();
                         LoginWithFB.this.startActivity(intent);
                         overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                     }

                 }

             }


             // Every path returns true, so the WebView never follows a link on its own; all
             // loading goes through the loadUrl calls above.
             return true;
         }

         @Override
         public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
             // Errors are only logged; the WebView stays on whatever it last showed.
             Log.e(TAG, "onReceivedError");
         }

         @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
         @Override
         public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
             // Lollipop and later supply a request object; its URL string goes to the same
             // handleUrl as the older overload.
             return handleUrl(webView, webResourceRequest.getUrl().toString());
         }


             /**
              * This overload serves devices below Lollipop. Both overloads share handleUrl.
              */
             @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
             @Deprecated
         @Override
         public boolean shouldOverrideUrlLoading(WebView webView, String url) {
             return handleUrl(webView, url);
         }
     }
}
