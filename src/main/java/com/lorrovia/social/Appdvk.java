/*
 * Application class that starts ClipServices, installs a crash handler and holds process-wide
 * singletons. The crash handler records a failed state in preferences and then delegates to the
 * platform's previous default handler. A Volley RequestQueue and an FBhelper are each built lazily
 * on first request and then reused. The static accessors return null until onCreate has run.
 */
package com.lorrovia.social;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class Appdvk extends MultiDexApplication{
    private static Appdvk mInstance;
    private static Appdvk myApp;
    private RequestQueue mRequestQueue;
    public static final String TAG = "TAG";
    private FBhelper fBhelper;
    /**
     * Captured before the replacement is installed, so the custom handler can still hand crashes
     * to the platform's handler.
     */
    private Thread.UncaughtExceptionHandler androidDefaultUEH;

    @Override
    public void onCreate() {
        super.onCreate();

        //Start Clipboard Listner Service
        startService(new Intent(this, ClipServices.class));

        // Setup handler for uncaught exceptions.
        androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();

        // The handler field is assigned during construction, so it is already non-null when
        // onCreate reaches this call.
        Thread.setDefaultUncaughtExceptionHandler(handler);

        // getInstance and getApp both return this object, but only from this point on.
        mInstance = this;
        myApp=this;
    }

    public static synchronized Appdvk getInstance() {
        return mInstance;
    }
    public static Appdvk getApp(){
        return myApp;
    }

    /**
     * Synchronized so two threads calling this first cannot create two queues.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());

        return mRequestQueue;
    }

    public synchronized <T> void addToRequestQueue(Request<T> req, String tag) {

        // A null or empty tag falls back to TAG, so every request carries a tag that can be used
        // to cancel them as a group.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public synchronized <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
    /**
     * Custom uncaught exception handler: marks the running job as failed
     * and then hands the exception to the default handler.
     */
    private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Context ctx = getApplicationContext();
            if (ctx != null) {
                // The preferences are written before delegating, because the default handler
                // normally ends the process.
                Utilitydvk.addToPref(ctx,"state","failed");
                Utilitydvk.addToPref(ctx,"percent",0);
            }

            // re-throw critical exception further to the os (important)
            androidDefaultUEH.uncaughtException(thread, ex);
        }
    };

    @Override
    public void onTerminate() {
        super.onTerminate();
        Toast.makeText(getApplicationContext(), "app terminated", Toast.LENGTH_LONG).show();
    }


    /**
     * Built once from the application context and shared, so LoginWithFB and any other caller get
     * the same helper.
     */
    public  synchronized FBhelper getHelper(){
        if(fBhelper==null) {
            fBhelper = new FBhelper(getApplicationContext());
        }
        return fBhelper;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext so classes in secondary dex files load before
        // onCreate runs.
        MultiDex.install(this);
    }
}
