/*
 * Checks the full-screen photo screen under Robolectric. open() starts PhotoActivity with an
 * intent whose url names a file the server serves, and loaded() waits until the activity's bitmap
 * field is set. Tests then click the download, share and repost views and check the saved file,
 * the chooser intents and a tap counter kept in the "myCounterValue" preferences. shared() turns
 * the offered content URI back into a file under the external cache's .data folder so its bytes
 * can be read.
 */
package com.lorrovia.social;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoTest extends StandInTest {

    private PhotoActivity open(String media) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class)
                .putExtra("url", standIn.url() + "/media/102-0/" + media).putExtra("username", "andrew");
        return Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
    }

    private PhotoActivity loaded() throws Exception {
        PhotoActivity photo = open("photo.jpg");
        // A set bitmap means the download finished; if it never is, the wait fails after ten
        // seconds.
        waitFor(() -> photo.bitmap != null);
        return photo;
    }

    private static boolean isJpeg(File file) throws Exception {
        FileInputStream in = new FileInputStream(file);
        // A JPEG starts with the bytes FF D8; the second byte is read only when the first matches.
        boolean jpeg = in.read() == 0xFF && in.read() == 0xD8;
        in.close();
        return jpeg;
    }

    /**
     * The file that a share or repost chooser offers, after checking that it comes through the
     * app's provider (which keeps its roots for the whole run, so one test alone uses it).
     */
    private static File shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.lorrovia.social.provider", uri.getAuthority());
        // Assumes the provider maps the URI's last segment straight onto a file in that folder.
        return new File(RuntimeEnvironment.getApplication().getExternalCacheDir() + "/.data", uri.getLastPathSegment());
    }

    @Test
    public void photoLoadsFullScreen() throws Exception {
        PhotoActivity photo = loaded();
        assertEquals(View.GONE, photo.progressBar.getVisibility());
        assertTrue(photo.imgFull.getDrawable() != null);
    }

    @Test
    public void saveWritesJpegIntoTheAppFolder() throws Exception {
        PhotoActivity photo = loaded();
        photo.txtDownload.performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), photo.getString(R.string.app_name)).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("storysaver\\+\\d{14}\\.jpg"));
        assertTrue(isJpeg(saved[0]));
    }

    @Test
    public void shareOffersJpegThroughTheProviderAndRepostOffersItToInstagram() throws Exception {
        PhotoActivity photo = loaded();
        photo.txtShare.performClick();
        Intent chooser = shadowOf(photo).getNextStartedActivity();
        assertTrue(isJpeg(shared(chooser)));
        // Share leaves the package open to any app, while repost should address Instagram's
        // package.
        assertNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());

        photo.txtRepost.performClick();
        chooser = shadowOf(photo).getNextStartedActivity();
        assertTrue(isJpeg(shared(chooser)));
        assertEquals("com.instagram.android", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        // Each tap adds one to the counter, so share and repost make 2.
        assertEquals(2, photo.getSharedPreferences("myCounterValue", 0).getInt("counterValue", 0));
    }

    @Test
    public void tapsBeforeTheImageLoadsWaitAndStillCount() throws Exception {
        // missing.jpg gets a 404, so the bitmap is never set and every tap takes the not-loaded
        // path.
        PhotoActivity photo = open("missing.jpg");
        photo.txtDownload.performClick();
        assertEquals(photo.getString(R.string.wait_loading), ShadowToast.getTextOfLatestToast());
        photo.txtShare.performClick();
        photo.txtRepost.performClick();
        assertNull(shadowOf(photo).getNextStartedActivity());
        assertEquals(3, photo.getSharedPreferences("myCounterValue", 0).getInt("counterValue", 0));
        // A new activity reads the same count, so the counter lives in preferences, not in the
        // activity.
        assertEquals(3, open("missing.jpg").getSharedPreferences("myCounterValue", 0).getInt("counterValue", 0));
    }
}
