/*
 * Lets the user type a username in the action-bar search view, fetches matching accounts off the
 * main thread, and lists them; tapping a row opens StoryActivities with that account's username
 * and id. The query text is copied into username_search on every keystroke, and a search runs only
 * on submit or the done action, and only when that text is non-empty. searchUserList is the same
 * list object the UserListAdapter shows, so GetUserList refills it in place and then notifies the
 * adapter. viewLinear holds the big profile image and acts as an overlay that the back key and row
 * taps close first.
 */
package com.lorrovia.social;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SearchUserActivitydvk extends AppCompatActivity {
    TextView txtUsername;
    ImageView imgUserBig;
    RelativeLayout viewLinear;
    UserListAdapter mAdapter;
    RecyclerView mRecyclerView;
    LinearLayoutManager mLayoutManager;
    /**
     * Shared by reference with the adapter built in initView; it must be changed in place, never
     * reassigned, or the adapter keeps showing the old list.
     */
    ArrayList<DataObjectdvk> searchUserList = new ArrayList<>();
    ProgressBar progressbar;
    Toolbar mToolbar;
    /**
     * Starts empty, so the length checks skip any search made before typing.
     */
    String username_search ="";
    SearchView searchViewAndroidActionBar;
    MenuItem searchViewItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        initView();
    }

    private void initView()
    {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtUsername = findViewById(R.id.txt_username);
        imgUserBig = findViewById(R.id.img_user_profile);
        viewLinear=findViewById(R.id.activity_main);
        progressbar = findViewById(R.id.progressbar);
        mRecyclerView = findViewById(R.id.recycler_view_user_list);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new UserListAdapter(SearchUserActivitydvk.this, searchUserList,imgUserBig,viewLinear,txtUsername);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume rather than onCreate, so it is set again each time the activity
        // returns to the foreground; position indexes searchUserList directly.
        mAdapter.setOnItemClickListener(new UserListAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {

                // Closes the profile overlay before leaving, so it is not still open when the user
                // returns from the story screen.
                if (imgUserBig.isShown()) {
                    viewLinear.setVisibility(View.GONE);
                }
                Intent i=new Intent(SearchUserActivitydvk.this,StoryActivities.class);
                i.putExtra("username",searchUserList.get(position).getmUsername());
                i.putExtra("userid",searchUserList.get(position).getmUserid());

                startActivity(i);
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        searchViewItem = menu.findItem(R.id.action_search);
        // Expanded at once so the search field is open as soon as the menu is built; collapsing it
        // later goes through SearchViewHandle.
        searchViewItem.expandActionView();
        searchViewAndroidActionBar = (SearchView) MenuItemCompat.getActionView(searchViewItem);
        searchViewAndroidActionBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchViewAndroidActionBar.clearFocus();
                if(username_search.length()>0){
                    new GetUserList().execute();
                }
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                username_search =newText;
                // Returning false leaves the search view's default handling in place; only the
                // text is recorded here.
                return false;
            }
        });
        MenuItemCompat.setOnActionExpandListener(searchViewItem, new SearchViewHandle());
        return true;
    }

    /**
     * Expand returns true to allow it; collapse returns false, which keeps the search view from
     * collapsing and instead goes through onBackPressed, closing the overlay or leaving the
     * screen.
     */
    class SearchViewHandle implements MenuItemCompat.OnActionExpandListener {

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            Log.e("SearchActivity", "Search Hide");
            onBackPressed();
            return false;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_done:
                if(username_search.length()>0){
                    searchViewAndroidActionBar.clearFocus();
                    new GetUserList().execute();
                }

                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }
    @Override
    public void onBackPressed() {

        // Back first closes the profile overlay when it is showing; only a press while it is
        // hidden leaves the screen.
        if (imgUserBig.isShown()) {
            viewLinear.setVisibility(View.GONE);
        } else  {
            super.onBackPressed();
        }
    }
    private class GetUserList extends AsyncTask<String, String, String> {

        /**
         * Starts empty, so a search that throws leaves zero results.
         */
        List<DataObjectdvk> found = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String ... args) {
            try {

                // The results wait here, so that the list the adapter shows only changes on the
                // main thread. If searchUser throws, none are found, and onPostExecute then shows
                // the no-results toast.
                found = InstaProcessdvk.searchUser(username_search);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            progressbar.setVisibility(View.GONE);
            // Replaces all previous results rather than appending to them.
            searchUserList.clear();
            searchUserList.addAll(found);
            mAdapter.notifyDataSetChanged();

            if(searchUserList.size()==0){

                Prefrerence.showToast(SearchUserActivitydvk.this, getString(R.string.no_story),Toast.LENGTH_LONG);
            }
        }
    }
}
