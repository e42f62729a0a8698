/*
 * Every call goes through request, which sends the static session and merges each Set-Cookie the
 * server returns back into it, so later calls carry cookies from earlier ones. A session comes
 * from login or extractsetcookifb; the feed and search methods expect one to be set first. get
 * turns a JSON "fail" status into an IOException, so callers see a refusal and a network error the
 * same way. The state is static and unsynchronized, shared by every screen and thread that uses
 * it.
 */
package com.lorrovia.social;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Instagram's web API as the screens use it. The session (cookies, csrf token, user id and session
 * id) is held statically and sent with every request. The address is the system property
 * "instagram.url", Instagram's own when it is unset.
 */
public class InstaProcessdvk {
    /**
     * All four start as "", so a request before any login sends empty Cookie and X-CSRFToken
     * headers instead of none.
     */
    private static String cookies = "", csrf = "", ds_user_id = "", sessionid = "";
    /**
     * A story video's thumbnail URL, as listed by getStories, mapped to the video's URL.
     */
    public static HashMap<String, String> videoMap = new HashMap<>();

    public static void setCookies(String cookies) {
        InstaProcessdvk.cookies = cookies;
    }

    public static String getCookies() {
        return cookies;
    }

    /**
     * With a context, the token is also stored under "csrf", where LoginActivity reads it back.
     */
    public static void setCsrf(String csrf, Context context) {
        InstaProcessdvk.csrf = csrf;
        // Preference order is value then key, so this stores the token under "csrf".
        if (context != null)
            Prefrerence.setStringPreference(context, csrf, "csrf");
    }

    public static String getCsrf() {
        return csrf;
    }

    public static void setDs_user_id(String ds_user_id) {
        InstaProcessdvk.ds_user_id = ds_user_id;
    }

    public static String getDs_user_id() {
        return ds_user_id;
    }

    public static void setSessionId(String sessionid) {
        InstaProcessdvk.sessionid = sessionid;
    }

    public static String getSessionid() {
        return sessionid;
    }

    /**
     * Answers "true" when authenticated (the session is then set), "false" for a wrong password,
     * "1.3" when there is no such user, and the server's message for any other answer.
     */
    public static String login(String username, String password) throws IOException, JSONException {
        // The old cookies are dropped so that the first request starts a fresh session rather than
        // sending the previous one.
        cookies = "";
        // Fetching the login page only serves to receive the csrftoken cookie, which keepCookie
        // merges into the cookies field.
        request("/accounts/login/", null);
        csrf = cookieValue(cookies, "csrftoken");
        // The POST sends the new token in X-CSRFToken; both fields are URL-encoded, so a password
        // with '&' or '=' stays one field.
        JSONObject resp = new JSONObject(request("/accounts/login/ajax/", "username=" + URLEncoder.encode(username, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8")));
        if (resp.optBoolean("authenticated")) {
            // The token is read again because a successful login can set a new csrftoken cookie
            // that replaces the one from the page.
            csrf = cookieValue(cookies, "csrftoken");
            ds_user_id = cookieValue(cookies, "ds_user_id");
            sessionid = cookieValue(cookies, "sessionid");
            return "true";
        }
        // When there is no "user" field, the message is returned, or the whole JSON text when
        // there is no message either.
        if (!resp.has("user"))
            return resp.optString("message", resp.toString());
        // "user" true means the account exists, so the password was wrong; a non-boolean value
        // throws JSONException.
        return resp.getBoolean("user") ? "false" : "1.3";
    }

    public static List<DataObjectdvk> searchUser(String name) throws IOException, JSONException {
        // The query is URL-encoded, so a name with spaces or '&' stays one parameter.
        return users(get("/web/search/topsearch/?query=" + URLEncoder.encode(name, "UTF-8")).getJSONArray("users"));
    }

    /**
     * The followed users that have stories.
     */
    public static List<DataObjectdvk> getStoryTray() throws IOException, JSONException {
        return users(get("/api/v1/feed/reels_tray/").getJSONArray("tray"));
    }

    /**
     * A user's story items: a photo is its image URL; a video is its thumbnail's URL, which
     * videoMap maps to the video's URL.
     */
    public static ArrayList<String> getStories(String userid) throws IOException, JSONException {
        // The user id goes into the path as it is, unencoded.
        JSONArray items = get("/api/v1/feed/user/" + userid + "/reel_media/").getJSONArray("items");
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // The first candidate is taken for both photos and videos, so for a video the list
            // holds the thumbnail and the video URL is only found through videoMap.
            String image = item.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url");
            if (item.has("video_versions"))
                videoMap.put(image, item.getJSONArray("video_versions").getJSONObject(0).getString("url"));
            list.add(image);
        }
        return list;
    }

    /**
     * The media URL of the post whose link holds the given code: the video of a video, else the
     * image.
     */
    public static String getPostMedia(String code) throws IOException, JSONException {
        // A post without "graphql" or "shortcode_media" throws JSONException, which ClipServices
        // reports as a failed job.
        JSONObject media = get("/p/" + code + "/?__a=1").getJSONObject("graphql").getJSONObject("shortcode_media");
        return media.getBoolean("is_video") ? media.getString("video_url") : media.getString("display_url");
    }

    /**
     * Takes the web page's cookie string into the session and stores it as a password login does.
     */
    public static void extractsetcookifb(String cookie, Context context) {
        cookies = cookie;
        // Through setCsrf, so the token is also stored under "csrf" with the other values below.
        setCsrf(cookieValue(cookie, "csrftoken"), context);
        ds_user_id = cookieValue(cookie, "ds_user_id");
        sessionid = cookieValue(cookie, "sessionid");
        // Stored under "cooki", "userid" and "sessionid"; a null context makes these calls fail
        // after the static fields are already set.
        Prefrerence.setStringPreference(context, cookies, "cooki");
        Prefrerence.setStringPreference(context, ds_user_id, "userid");
        Prefrerence.setStringPreference(context, sessionid, "sessionid");
    }

    /**
     * The value of one cookie in a "name=value; name=value" string, or "" when it is absent.
     */
    static String cookieValue(String cookies, String name) {
        if (cookies != null)
            for (String cookie : cookies.split(";")) {
                cookie = cookie.trim();
                // The "=" in the prefix keeps a name from matching a longer one: looking up
                // "sessionid" does not match "sessionid_x=1".
                if (cookie.startsWith(name + "="))
                    return cookie.substring(name.length() + 1);
            }
        return "";
    }

    /**
     * The users of entries that each hold one under "user", as the search and the tray answer.
     */
    private static List<DataObjectdvk> users(JSONArray entries) throws JSONException {
        List<DataObjectdvk> list = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            // A missing "user", "username", "pk" or "profile_pic_url" throws JSONException, so one
            // bad entry fails the whole list.
            JSONObject user = entries.getJSONObject(i).getJSONObject("user");
            list.add(new DataObjectdvk(user.getString("username"), user.getString("pk"), user.getString("profile_pic_url")));
        }
        return list;
    }

    /**
     * A GET whose refusal ("status": "fail") is thrown with the server's message.
     */
    private static JSONObject get(String path) throws IOException, JSONException {
        JSONObject resp = new JSONObject(request(path, null));
        // Only the exact status "fail" throws; a missing status counts as success.
        if ("fail".equals(resp.optString("status")))
            throw new IOException(resp.optString("message"));
        return resp;
    }

    /**
     * Sends the session with a GET, or a POST of the form when there is one, keeps the cookies
     * that the server sets, and answers the body, of an error too.
     */
    private static String request(String path, String form) throws IOException {
        // Read on every call, so changing the property redirects all later requests.
        String base = System.getProperty("instagram.url", "https://www.instagram.com");
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        // The session goes in headers on every request, and the Referer is the base address with a
        // trailing "/".
        conn.setRequestProperty("Cookie", cookies);
        conn.setRequestProperty("X-CSRFToken", csrf);
        conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
        conn.setRequestProperty("Referer", base + "/");
        if (form != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        // For codes of 400 and above the error stream is read, so the server's JSON answer still
        // reaches login and get.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        // Starts at 1 because HttpURLConnection gives index 0 to the status line with a null key,
        // which would end the loop at once.
        for (int i = 1; conn.getHeaderFieldKey(i) != null; i++)
            if (conn.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie"))
                keepCookie(conn.getHeaderField(i).split(";")[0]);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            body.write(buffer, 0, n);
        in.close();
        return body.toString("UTF-8");
    }

    private static void keepCookie(String pair) {
        // The name keeps its '=' so that replacing "csrftoken=" does not drop a cookie whose name
        // merely starts with "csrftoken".
        String name = pair.substring(0, pair.indexOf('=') + 1);
        StringBuilder jar = new StringBuilder(pair);
        // The new pair goes first and any older value of the same name is left out: "csrftoken=a;
        // mid=b" with "csrftoken=c" gives "csrftoken=c; mid=b".
        for (String cookie : cookies.split("; "))
            if (!cookie.isEmpty() && !cookie.startsWith(name))
                jar.append("; ").append(cookie);
        cookies = jar.toString();
    }
}
