/*
 * Watches the clipboard for as long as the service lives and runs each post download on its own
 * thread. The listener is registered in onCreate and removed in onDestroy, so copies made while
 * the service is stopped are never seen. The main thread only matches the copied text. The worker
 * thread resolves the media URL through InstaProcessdvk, streams it to a file and reports progress
 * through Utilitydvk, which other code reads back from the shared preferences file.
 */
package com.lorrovia.social;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.lorrovia.social.Utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens to the clipboard. When an Instagram post link is copied, the post's media is downloaded
 * off the main thread into <external storage> + Constants.FOLDER_NAME, with "state" (running, then
 * done) and "percent" telling the job's progress. Other copied text is left alone.
 */
public class ClipServices extends Service {
    private static final Pattern POST_LINK = Pattern.compile("instagram\\.com/(?:p|reel|tv)/([\\w-]+)");
    private ClipboardManager clipboard;

    private final ClipboardManager.OnPrimaryClipChangedListener listener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            ClipData clip = clipboard.getPrimaryClip();
            // Only the first item is read; a missing clip, an empty clip or an item without text
            // is matched as "", which never finds a link, so no download starts.
            CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).getText();
            final Matcher link = POST_LINK.matcher(text == null ? "" : text);
            if (link.find()) {
                // The download needs the network, which Android refuses on the main thread where
                // this listener runs; the Matcher is final so the thread can read group 1 after
                // find() succeeded.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        download(link.group(1));
                    }
                }).start();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The listener field is reused in onDestroy, so the same instance is removed that was
        // added here.
        clipboard.addPrimaryClipChangedListener(listener);
    }

    @Override
    public void onDestroy() {
        clipboard.removePrimaryClipChangedListener(listener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * State and percent are reset before any network call, so a reader sees the job as running
     * while getPostMedia is still waiting.
     */
    private void download(String code) {
        Utilitydvk.addToPref(this, "state", "running");
        Utilitydvk.addToPref(this, "percent", 0);
        try {
            String url = InstaProcessdvk.getPostMedia(code);
            File folder = new File(Environment.getExternalStorageDirectory() + Constants.FOLDER_NAME);
            folder.mkdirs();
            URLConnection conn = new URL(url).openConnection();
            // getContentLength is -1 when the server sends no length; then the percent stays 0
            // until 100 is written at the end.
            long length = conn.getContentLength(), done = 0;
            int percent = 0;
            InputStream in = conn.getInputStream();
            // The file takes the last path segment of the media URL: ".../media/clip.mp4" is saved
            // as "clip.mp4", so the same media copied twice writes the same file.
            OutputStream out = new FileOutputStream(new File(folder, Uri.parse(url).getLastPathSegment()));
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                // Written only when it changes, since each write goes to disk at once.
                if (length > 0 && done * 100 / length != percent) {
                    // With length 20000 and a first read of 8192 bytes, 8192 * 100 / 20000 = 40,
                    // so 40 is stored; further reads inside the same whole percent store nothing.
                    percent = (int) (done * 100 / length);
                    Utilitydvk.addToPref(this, "percent", percent);
                }
            }
            out.close();
            in.close();
            // The 100 is written even when the length was unknown, so a finished job always ends
            // at 100.
            Utilitydvk.addToPref(this, "percent", 100);
            Utilitydvk.addToPref(this, "state", "done");
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, from the JSON lookup to a write, ends the job as failed with the
            // percent set back to 0.
            Utilitydvk.addToPref(this, "state", "failed");
            Utilitydvk.addToPref(this, "percent", 0);
        }
    }
}
