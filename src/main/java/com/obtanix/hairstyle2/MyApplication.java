/*
 * Holds app-wide state in a singleton set in onCreate: ad flags, per-page reward flags, like
 * counts fetched from a server, and which hairstyles this device has liked, kept in shared
 * preferences. Like counts arrive through a background task that reads a JSON array from the likes
 * URL into a concurrent map, then marks them loaded with a timestamp. postLike sends the hairstyle
 * number with a salted MD5 hash and, on HTTP 200, starts a fresh load. Ad requests are built here
 * with a G content rating and an npa extra controlled by setNPA. Preferences must exist before
 * readLiked or saveLiked run.
 */
package com.obtanix.hairstyle2;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.obtanix.hairstyle2.notification.AlarmHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyApplication extends Application {
    private static MyApplication instance;
    private boolean showAds = true;
    private boolean NPA = false;

    /**
     * Volatile so the UI thread sees the flag and time written by the background load.
     */
    private volatile boolean likesLoaded = false;
    private volatile long likesLoadedTime = 0;
    /**
     * One flag per selection page, indexed 0 to PAGES_N - 1; onCreate fills it with false so
     * getRewarded never unboxes a null.
     */
    private Boolean[] rewarded = new Boolean[SelectionActivity.PAGES_N];
    /**
     * Concurrent because the background task writes while the UI reads; a reload replaces counts
     * by key, and keys missing from a newer response keep their old value.
     */
    private Map<Integer, Integer> likes = new ConcurrentHashMap<>();
    private static final String LIKES_SALT = "LIKES_SALT_PLACEHOLDER";
    private SharedPreferences pref;
    private SharedPreferences.Editor prefEditor;
    private AlarmHelper alarmHelper;

    private static String hairstyleHash(int hairstyle) {
        // The salt is followed by the decimal number, so hairstyle 7 hashes the salt plus "7".
        return MD5(LIKES_SALT + Integer.toString(hairstyle));
    }

    private static String MD5(String src) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] mdi = md.digest(src.getBytes());
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < mdi.length; i++) {
                // Masking stops sign extension: byte -1 becomes 255, then 0x1ff, giving "ff"; 0x0a
                // becomes 0x10a, giving "0a".
                int val = mdi[i] & 0xff;
                // two lowercase hex digits per byte, keeping the leading zero
                hexValue.append(Integer.toHexString(val | 0x100).substring(1, 3));
            }
            return hexValue.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when the MD5 algorithm is unavailable.
        return null;
    }

    private void loadLikes() {
        // Each call starts a new task off the UI thread.
        new AsyncTaskParseLikesJson().execute();
    }

    private void initPreferences() {
        pref = getSharedPreferences(getString(R.string.saved_preferences_name), Context.MODE_PRIVATE);
        // The editor is kept and reused by every saveLiked call.
        prefEditor = pref.edit();
    }

    public AlarmHelper getAlarmHelper() {
        return alarmHelper;
    }

    private void initNotification() {
        alarmHelper = new AlarmHelper(MyApplication.this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public boolean isLikesLoaded() {
        return likesLoaded;
    }

    public Map<Integer, Integer> getLikes() {
        return likes;
    }

    public long getLikesLoadedTime() {
        return likesLoadedTime;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so getInstance works for everything created after it.
        instance = this;
        new FlurryAgent.Builder().withLogEnabled(true).build(this, getString(R.string.flurry_api_key));
        Arrays.fill(rewarded, false);
        loadLikes();
        initPreferences();
        initNotification();
    }

    public void postLike(int hairstyle) {
        // Form-encoded body, for example "hairstyle=7&hash=" followed by 32 hex digits.
        new AsyncTaskPostLike("hairstyle=" + Integer.toString(hairstyle) + "&hash=" + hairstyleHash(hairstyle)).execute();
    }

    public AdRequest getAdRequest() {
        Bundle extras = new Bundle();
        // The G rating is always sent; "npa" is added only after setNPA(true).
        extras.putString("max_ad_content_rating", "G");
        if (NPA) {
            Log.d("npa", "1");
            extras.putString("npa", "1");
        } else {
            Log.d("npa", "0");
        }
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .addTestDevice("28AEF954D7142573E9E98D3661467C1E")
                .addTestDevice("A3B1D6C6CB34041E91F36A3DA41831AF")
                .addTestDevice("9F829711F5CE70D10142C62FDAD4FCF7")
                .build();
    }

    public boolean getShowAds() {
        return showAds;
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    public void setNPA(boolean NPA) {
        this.NPA = NPA;
    }

    public boolean getRewarded(int id) {
        // An id outside the page range throws ArrayIndexOutOfBoundsException.
        return rewarded[id];
    }

    public void setRewarded(int id) {
        rewarded[id] = true;
    }

    private String getLikedPrefVar(int hairstyle) {
        return "LIKED_" + Integer.toString(hairstyle);
    }

    public boolean readLiked(int hairstyle) {
        return pref.getBoolean(getLikedPrefVar(hairstyle), false);
    }

    public void saveLiked(int hairstyle) {
        prefEditor.putBoolean(getLikedPrefVar(hairstyle), true);
        // commit writes to disk synchronously before returning.
        prefEditor.commit();
    }

    private class AsyncTaskParseLikesJson extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            try {
                URL url = new URL(getString(R.string.url_likes));
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                StringBuilder builder = new StringBuilder();
                try {
                    while ((line = bufferedReader.readLine()) != null) {
                        // readLine strips line endings, so a newline is appended back after each
                        // line.
                        builder.append(line + "\n");
                    }
                } finally {
                    bufferedReader.close();
                }
                JSONArray jsonArray = new JSONArray(builder.toString());

                // Each element must be an object with integer "hairstyle" and "likes"; if one is
                // malformed, the exception stops the loop, earlier entries stay in the map, and
                // likesLoaded is not set.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    likes.put(jsonObject.getInt("hairstyle"), jsonObject.getInt("likes"));
                }
                likesLoaded = true;
                likesLoadedTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    private class AsyncTaskPostLike extends AsyncTask<String, Void, Void> {
        String postData;

        private AsyncTaskPostLike(String postData) {
            if (postData != null) {
                this.postData = postData;
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... arg0) {
            try {
                URL url = new URL(getString(R.string.url_likes));
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                if (postData != null) {
                    // Fixed-length mode sends the body's byte count as the content length and
                    // streams the body without buffering it.
                    urlConnection.setFixedLengthStreamingMode(postData.getBytes().length);
                    PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
                    out.print(postData);
                    out.close();
                }
                // Counts are reloaded only after a 200 reply, so a rejected like leaves the map
                // unchanged.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    loadLikes();
                }
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
