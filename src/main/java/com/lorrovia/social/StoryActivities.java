/*
 * Reads the user id and name from the starting intent, shows the name as the title and loads that
 * user's stories off the main thread. The adapter is only attached once the list arrives, so the
 * grid stays empty until then.
 */
package com.lorrovia.social;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The stories of the user of extras "userid" and "username", fetched in the background and shown
 * in a grid through NewStoryAdapterdvk.
 */
public class StoryActivities extends AppCompatActivity {
    GridView gridStory;
    String strUsername, strUserid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);
        strUsername = getIntent().getStringExtra("username");
        strUserid = getIntent().getStringExtra("userid");
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(strUsername);
        gridStory = findViewById(R.id.grid_story);
        // Runs after the views are found, because onPostExecute uses gridStory.
        new GetStories().execute();
    }

    private class GetStories extends AsyncTask<String, String, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            try {
                // Uses the static session, so without a login the request fails and ends in the
                // empty list below.
                return InstaProcessdvk.getStories(strUserid);
            } catch (Exception e) {
                e.printStackTrace();
                // A failure and a user without stories both give an empty list, so the screen
                // shows the same toast for either.
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<String> stories) {
            // The adapter is still attached when the list is empty, so the grid is cleared rather
            // than left as it was.
            if (stories.isEmpty())
                Prefrerence.showToast(StoryActivities.this, getString(R.string.no_story), Toast.LENGTH_LONG);
            gridStory.setAdapter(new NewStoryAdapterdvk(StoryActivities.this, stories, strUsername));
        }
    }
}
