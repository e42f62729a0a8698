/*
 * Checks the application object and the clipboard download against the server at standIn.url().
 * The tests cover the instance accessors, the start of ClipServices, the crash handler that marks
 * a running job as failed and passes the error on, tagging on the shared request queue, and a full
 * clipboard download with its progress values. Preferences are read through prefs, and waitFor
 * polls until background threads or queues have finished.
 */
package com.lorrovia.social;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;

import com.android.volley.toolbox.StringRequest;
import com.lorrovia.social.Utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class AppTest extends StandInTest {
    Appdvk app = (Appdvk) RuntimeEnvironment.getApplication();

    @Test
    public void startSetsCrashHandlerAndStartsClipService() {
        // getInstance and getApp must both return the running application.
        assertSame(app, Appdvk.getInstance());
        assertSame(app, Appdvk.getApp());
        assertEquals(ClipServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The default handler must be a class nested in Appdvk, which shows onCreate installed its
        // own handler.
        assertEquals(Appdvk.class, Thread.getDefaultUncaughtExceptionHandler().getClass().getEnclosingClass());
    }

    @Test
    public void crashMarksRunningJobFailedThenReachesEarlierHandler() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> reached = new ArrayList<>();
        // A recording handler is set first, so the one onCreate installs wraps it as the earlier
        // handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reached.add(e));
        app.onCreate();
        // A running job at 40 percent is what the handler must turn into failed and 0.
        Utilitydvk.addToPref(app, "state", "running");
        Utilitydvk.addToPref(app, "percent", 40);
        RuntimeException crash = new RuntimeException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // The original handler is restored before the asserts, so a failing assert cannot leave
        // the recorder installed for later tests.
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals("failed", prefs().getString("state", ""));
        assertEquals(0, prefs().getInt("percent", -1));
        assertEquals(1, reached.size());
        // The same throwable must reach the earlier handler exactly once.
        assertSame(crash, reached.get(0));
    }

    @Test
    public void requestsGoOnTheSharedQueueWithTheirTags() throws Exception {
        final List<String> answers = new ArrayList<>();
        StringRequest tagged = new StringRequest(standIn.url() + "/accounts/login/", answers::add, null);
        StringRequest untagged = new StringRequest(standIn.url() + "/accounts/login/", answers::add, null);
        app.addToRequestQueue(tagged, "login");
        // An empty tag must make the request take Appdvk.TAG.
        app.addToRequestQueue(untagged, "");
        waitFor(() -> answers.size() == 2);
        // Both requests are answered, showing that both reached the queue.
        assertEquals(Arrays.asList("{\"status\":\"ok\"}", "{\"status\":\"ok\"}"), answers);
        assertEquals("login", tagged.getTag());
        assertEquals(Appdvk.TAG, untagged.getTag());
    }

    @Test
    public void copiedPostLinkIsSavedAndOtherTextIsNot() throws Exception {
        login();
        // create registers the clipboard listener; the session from login is what getPostMedia
        // sends.
        Robolectric.buildService(ClipServices.class).create();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        File folder = new File(Environment.getExternalStorageDirectory() + Constants.FOLDER_NAME);

        clipboard.setPrimaryClip(ClipData.newPlainText("", "a caption, no link"));
        // Text without a post link must start nothing: no folder and no state.
        assertFalse(folder.exists());
        assertEquals("", prefs().getString("state", ""));

        // The code is taken up to the next '/', so the "?igshid=1" after it does not change which
        // post is fetched.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://www.instagram.com/p/BvIdEoCoDe/?igshid=1"));
        waitFor(() -> "done".equals(prefs().getString("state", "")));
        assertEquals(100, prefs().getInt("percent", -1));
        // The saved file must equal the served media byte for byte, named after the last segment
        // of the media URL.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/instagram/media/clip.mp4").toPath()),
                Files.readAllBytes(new File(folder, "clip.mp4").toPath()));

        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://www.instagram.com/p/NoSuchPost/"));
        waitFor(() -> "failed".equals(prefs().getString("state", "")));
        // An unknown post ends as failed with percent 0.
        assertEquals(0, prefs().getInt("percent", -1));
    }
}
