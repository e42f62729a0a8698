/*
 * Drives the home, search, story and video screens against the server at standIn.url() after
 * login, waiting for background tasks with waitFor. The home test also checks that the colour
 * picked in ConstantVariable.color reaches the theme. ConstantVariable.color is static, so each
 * test's change is undone in restoreColour. Expected rows, ids and URLs are the server's fixed
 * answers, so they change if its data changes.
 */
package com.lorrovia.social;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorrovia.social.Utils.ConstantVariable;
import com.lorrovia.social.Utils.Methodsdvk;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends StandInTest {

    /**
     * Saved when the test object is made, so each test starts from the value in effect before it.
     */
    private final int colour = ConstantVariable.color;

    @After
    public void restoreColour() {
        ConstantVariable.color = colour;
    }

    private static String name(RecyclerView list, int row) throws Exception {
        // Waits until the row is laid out, not only until the adapter has data.
        waitFor(() -> list.getChildCount() > row);
        return ((TextView) list.getChildAt(row).findViewById(R.id.txt_name)).getText().toString();
    }

    private static void assertOpensStories(Intent intent, String username, String userid) {
        assertEquals(StoryActivities.class.getName(), intent.getComponent().getClassName());
        assertEquals(username, intent.getStringExtra("username"));
        assertEquals(userid, intent.getStringExtra("userid"));
    }

    private static StoryActivities openStories(String username, String userid) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StoryActivities.class)
                .putExtra("username", username).putExtra("userid", userid);
        return Robolectric.buildActivity(StoryActivities.class, open).setup().get();
    }

    @Test
    public void homeListsFollowedUsersWithStoriesInTheColourTheme() throws Exception {
        login();
        // Set before the activity starts, since UserListdvk picks its theme in onCreate.
        ConstantVariable.color = 0xFF009688;
        UserListdvk home = Robolectric.setupActivity(UserListdvk.class);
        TypedValue primary = new TypedValue();
        home.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // colorPrimary resolving to the same value shows setTheme ran with the teal theme.
        assertEquals(0xFF009688, primary.data);

        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view_user_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("andrew", name(list, 0));
        assertEquals("daniel", name(list, 1));
        list.getChildAt(1).performClick();
        // The second row must open the stories of that row's user, with its user id "103".
        assertOpensStories(shadowOf(home).getNextStartedActivity(), "daniel", "103");

        shadowOf(home).clickMenuItem(R.id.action_search);
        assertEquals(SearchUserActivitydvk.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeWithoutSessionListsNobody() throws Exception {
        // Without a session the tray request brings no users, so the list stays empty and the
        // no-story toast is shown.
        InstaProcessdvk.setSessionId("");
        InstaProcessdvk.setCookies("");
        UserListdvk home = Robolectric.setupActivity(UserListdvk.class);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(home.getString(R.string.no_story), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.recycler_view_user_list)).getAdapter().getItemCount());
    }

    @Test
    public void searchListsMatchingUsersAndShowsTheirPicture() throws Exception {
        login();
        SearchUserActivitydvk search = Robolectric.setupActivity(SearchUserActivitydvk.class);
        search.searchViewAndroidActionBar.setQuery("an", true);
        RecyclerView list = search.mRecyclerView;
        waitFor(() -> list.getAdapter().getItemCount() > 0 && search.progressbar.getVisibility() == View.GONE);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("andrew", name(list, 0));
        assertEquals("daniel", name(list, 1));

        list.getChildAt(0).findViewById(R.id.img_user).performClick();
        // A picture tap shows the overlay and puts the tapped user's name in it.
        assertTrue(search.imgUserBig.isShown());
        assertEquals("andrew", search.txtUsername.getText().toString());
        search.onBackPressed();
        assertFalse(search.imgUserBig.isShown());
        // Back with the overlay shown only hides it and must not finish the screen.
        assertFalse(search.isFinishing());

        // The next search runs its background step at once; until its results are posted, a tap
        // on a row shown still opens that row's user.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        search.searchViewAndroidActionBar.setQuery("zzz", true);
        list.getChildAt(0).performClick();
        // The tap still opens the first user of the earlier results, with user id "102".
        assertOpensStories(shadowOf(search).getNextStartedActivity(), "andrew", "102");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(search.getString(R.string.no_story), ShadowToast.getTextOfLatestToast());
        // The new search, with no results, shows the toast and leaves the list empty.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void storiesOpenPhotosAndPlayVideos() throws Exception {
        login();
        StoryActivities stories = openStories("andrew", "102");
        assertEquals("andrew", stories.getTitle());
        GridView grid = (GridView) stories.findViewById(R.id.grid_story);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());

        View photo = grid.getAdapter().getView(0, null, grid);
        // A photo item hides the video marker, and a tap opens PhotoActivity with the photo URL
        // and the user name.
        assertEquals(View.GONE, photo.findViewById(R.id.img_video).getVisibility());
        photo.findViewById(R.id.img_story).performClick();
        Intent photoIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photoIntent.getComponent().getClassName());
        assertEquals(standIn.url() + "/media/102-0/photo.jpg", photoIntent.getStringExtra("url"));
        assertEquals("andrew", photoIntent.getStringExtra("username"));

        View video = grid.getAdapter().getView(1, null, grid);
        // A video item shows the marker, and a tap must send the video URL that videoMap holds,
        // not the thumbnail's.
        assertEquals(View.VISIBLE, video.findViewById(R.id.img_video).getVisibility());
        video.findViewById(R.id.img_story).performClick();
        Intent videoIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoActivitydvk.class.getName(), videoIntent.getComponent().getClassName());
        assertEquals(standIn.url() + "/media/102-1/clip.mp4", videoIntent.getStringExtra("url"));

        VideoActivitydvk player = Robolectric.buildActivity(VideoActivitydvk.class, videoIntent).setup().get();
        ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(standIn.url() + "/media/102-1/clip.mp4", videoView.getVideoURIString());
        // The player must load the passed URL and be started.
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
    }

    @Test
    public void userWithoutStoriesGivesNoStoryToast() throws Exception {
        login();
        // User id "104" has no story items, so an empty list arrives and the toast follows.
        StoryActivities stories = openStories("bob", "104");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(stories.getString(R.string.no_story), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void colourPicksItsThemeAndAnyOtherTheDefault() {
        ConstantVariable.color = 0xFF009688;
        new Methodsdvk().setColorTheme();
        // Only a known colour selects its own theme; any other colour falls back to AppTheme.
        assertEquals(R.style.AppTheme_teal, ConstantVariable.theme);
        ConstantVariable.color = 0xFF123456;
        new Methodsdvk().setColorTheme();
        assertEquals(R.style.AppTheme, ConstantVariable.theme);
    }
}
