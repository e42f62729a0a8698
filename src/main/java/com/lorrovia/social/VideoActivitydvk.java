/*
 * Plays the URL passed in the "url" extra, the video URL that the story grid sends rather than the
 * thumbnail's.
 */
package com.lorrovia.social;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

/**
 * Plays the story video at extra "url".
 */
public class VideoActivitydvk extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        // Playback is asked for at once; the view starts once the stream is prepared.
        videoView.start();
    }
}
