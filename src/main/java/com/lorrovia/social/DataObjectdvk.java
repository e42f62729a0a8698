/*
 * Holds one user as built by InstaProcessdvk.users; the user id carries the "pk" value that
 * StoryActivities later passes to getStories.
 */
package com.lorrovia.social;

/**
 * One user of a list: user name, user id and profile picture URL.
 */
public class DataObjectdvk {
    private String mUsername, mUserid, mProfilePic;

    public DataObjectdvk(String username, String userid, String profilePic) {
        mUsername = username;
        mUserid = userid;
        mProfilePic = profilePic;
    }

    public String getmUsername() {
        return mUsername;
    }

    public String getmUserid() {
        return mUserid;
    }

    public String getmProfilePic() {
        return mProfilePic;
    }
}
