/*
 * Gives each subclass test a new server read from the data file and publishes its address in the
 * instagram.url system property, which is cleared after the test. Also provides helpers for
 * waiting, logging in and reading the app's preferences.
 */
package com.lorrovia.social;

import android.content.SharedPreferences;
import android.os.Looper;

import com.lorrovia.social.Utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import instagram.InstagramStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh Instagram stand-in on loopback, with the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    InstagramStandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        // The path is relative, so tests must run from the project root.
        standIn = new InstagramStandIn(new File("stubs/server/instagram/data.txt"));
        System.setProperty("instagram.url", standIn.url());
    }

    @After
    public void stopStandIn() {
        standIn.stop();
        System.clearProperty("instagram.url");
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs tasks posted to the main thread, such as a toast from a finished
            // request; the sleep lets other threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void login() throws Exception {
        assertEquals("true", InstaProcessdvk.login("alice", "wonderland"));
    }

    static SharedPreferences prefs() {
        // The same preferences file the app uses; mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.MyPREFERENCES, 0);
    }
}
