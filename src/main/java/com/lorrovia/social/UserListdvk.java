/*
 * Builds the theme, the list and the overlay, then loads the followed users with stories off the
 * main thread. userList is shared with the adapter, so the background result is added to it and
 * the adapter is told to redraw. The click listener reads the same list to build the intent that
 * opens StoryActivities. Back first closes the big-picture overlay and only then leaves.
 */
package com.lorrovia.social;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorrovia.social.Utils.ConstantVariable;
import com.lorrovia.social.Utils.Methodsdvk;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen that both logins open: the followed users that have stories. A tap opens their
 * stories; the search action opens SearchUserActivitydvk.
 */
public class UserListdvk extends AppCompatActivity {
    /**
     * Filled once by GetStoryTray and read by both the adapter and the click listener.
     */
    ArrayList<DataObjectdvk> userList = new ArrayList<>();
    UserListAdapter mAdapter;
    ImageView imgUserBig;
    RelativeLayout viewLinear;
    ProgressBar progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before any view is made.
        new Methodsdvk().setColorTheme();
        // setTheme must come before super.onCreate and setContentView, or the views are built with
        // the manifest theme; Methodsdvk fills ConstantVariable.theme first.
        setTheme(ConstantVariable.theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        setSupportActionBar(findViewById(R.id.toolbar));
        imgUserBig = findViewById(R.id.img_user_profile);
        viewLinear = findViewById(R.id.activity_main);
        progressbar = findViewById(R.id.progressbar);
        RecyclerView mRecyclerView = findViewById(R.id.recycler_view_user_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The overlay views go to the adapter, so a picture tap in any row fills the same overlay.
        mAdapter = new UserListAdapter(this, userList, imgUserBig, viewLinear, findViewById(R.id.txt_username));
        mAdapter.setOnItemClickListener(new UserListAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                Intent i = new Intent(UserListdvk.this, StoryActivities.class);
                // The position indexes userList, which holds the same rows the adapter shows.
                i.putExtra("username", userList.get(position).getmUsername());
                i.putExtra("userid", userList.get(position).getmUserid());
                startActivity(i);
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        new GetStoryTray().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item uses the id R.id.action_search that onOptionsItemSelected checks for.
        menu.add(Menu.NONE, R.id.action_search, Menu.NONE, "Search").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_search)
            return super.onOptionsItemSelected(item);
        startActivity(new Intent(this, SearchUserActivitydvk.class));
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        return true;
    }

    @Override
    public void onBackPressed() {
        // With the large picture shown, back only hides it.
        if (imgUserBig.isShown()) {
            // isShown is true only while the image and every ancestor are visible, so after this
            // the next Back finishes the screen.
            viewLinear.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private class GetStoryTray extends AsyncTask<String, String, List<DataObjectdvk>> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background step, so the bar shows while the tray
            // loads.
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<DataObjectdvk> doInBackground(String... params) {
            try {
                // Any failure is logged and gives an empty list, shown with the same toast as an
                // empty tray.
                return InstaProcessdvk.getStoryTray();
            } catch (Exception e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<DataObjectdvk> users) {
            progressbar.setVisibility(View.GONE);
            // Rows are appended, not replaced; the task runs once per onCreate.
            userList.addAll(users);
            mAdapter.notifyDataSetChanged();
            if (users.isEmpty())
                Prefrerence.showToast(UserListdvk.this, getString(R.string.no_story), Toast.LENGTH_LONG);
        }
    }
}
