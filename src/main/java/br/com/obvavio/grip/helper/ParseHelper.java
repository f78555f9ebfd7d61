/*
 * Application object that lives as long as the process and holds what the screens share. onCreate
 * registers the Jurisdiction subclass, starts Parse from string resources with the local datastore
 * on, and turns on automatic users. Lists store the tapped file here before opening FileActivity,
 * and the section loaders keep their last rows, adapters and state flags here so they can be shown
 * again on a reload.
 */
package br.com.obvavio.grip.helper;

import android.app.Application;
import android.widget.ArrayAdapter;

import br.com.obvavio.grip.R;
import br.com.obvavio.grip.push.Jurisdiction;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.List;

/**
 * Application of the app: starts Parse from the settings in strings.xml, hands out the analytics
 * trackers, and keeps what the screens share: the file in view and the cached lists of the
 * sections.
 */
public class ParseHelper extends Application {

    /**
     * Only one tracker kind exists; it is the key into mTrackers.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Trackers created so far, at most one per TrackerName; filled lazily by getTracker.
     */
    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * The file being viewed; a list sets it just before starting FileActivity, which reads it. It
     * may be null, and BrowseTest checks that a null file then loads nothing.
     */
    private ParseObject fileParseObject;

    private boolean stateJurisdiction;
    private boolean stateModel;
    /**
     * In BrowseTest, clearing this flag makes the next favourites load go to the server again, and
     * a failed load leaves it clear, so the load after it reaches the server.
     */
    private boolean stateFavorite;
    /**
     * Like the other state flags, only stored and returned here; the code that sets and reads it
     * decides when the offline notice shows.
     */
    private boolean stateOfflineMessage;

    /**
     * Cached adapters and rows of the jurisdiction and favourite sections, kept across fragment
     * recreation because the Application outlives the screens.
     */
    private ArrayAdapter<String> jurisdictionDataAdapter;
    private List<ParseObject> jurisdictionListData;
    private ArrayAdapter<String> favoriteDataAdapter;
    private List<ParseObject> favoriteListData;

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered before Parse.initialize so queries on the class return Jurisdiction
        // instances; BrowseTest relies on this when it calls getName on query results.
        ParseObject.registerSubclass(Jurisdiction.class);
        // Application id, client key and server URL all come from string resources, so the same
        // code can point at another Parse Server.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                // fromLocalDatastore needs the local datastore.
                .enableLocalDataStore()
                .build());
        // Every screen reads the current user without a null check.
        ParseUser.enableAutomaticUser();
    }

    /**
     * synchronized so two threads asking at the same time cannot both create a tracker for the
     * same key.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            // The first call for a key creates a tracker named after app_name; later calls return
            // that same instance.
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.app_name)));
        }
        return mTrackers.get(trackerId);
    }

    public ParseObject getFileParseObject() {
        return fileParseObject;
    }

    public void setFileParseObject(ParseObject fileParseObject) {
        this.fileParseObject = fileParseObject;
    }

    public boolean getStateJurisdiction() {
        return stateJurisdiction;
    }

    public void setStateJurisdiction(boolean stateJurisdiction) {
        this.stateJurisdiction = stateJurisdiction;
    }

    public boolean getStateModel() {
        return stateModel;
    }

    public boolean getStateFavorite() {
        return stateFavorite;
    }

    public void setStateFavorite(boolean stateFavorite) {
        this.stateFavorite = stateFavorite;
    }

    public boolean getStateOfflineMessage() {
        return stateOfflineMessage;
    }

    public void setStateOfflineMessage(boolean stateOfflineMessage) {
        this.stateOfflineMessage = stateOfflineMessage;
    }

    public ArrayAdapter<String> getJurisdictionDataAdapter() {
        return jurisdictionDataAdapter;
    }

    public void setJurisdictionDataAdapter(ArrayAdapter<String> jurisdictionDataAdapter) {
        this.jurisdictionDataAdapter = jurisdictionDataAdapter;
    }

    public List<ParseObject> getJurisdictionListData() {
        return jurisdictionListData;
    }

    public void setJurisdictionListData(List<ParseObject> jurisdictionListData) {
        this.jurisdictionListData = jurisdictionListData;
    }

    public ArrayAdapter<String> getFavoriteDataAdapter() {
        return favoriteDataAdapter;
    }

    public void setFavoriteDataAdapter(ArrayAdapter<String> favoriteDataAdapter) {
        this.favoriteDataAdapter = favoriteDataAdapter;
    }

    public List<ParseObject> getFavoriteListData() {
        return favoriteListData;
    }

    public void setFavoriteListData(List<ParseObject> favoriteListData) {
        this.favoriteListData = favoriteListData;
    }
}
