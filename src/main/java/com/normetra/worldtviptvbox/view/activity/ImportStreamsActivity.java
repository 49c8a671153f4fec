/*
 * Runs the import on a background thread. Back on the UI thread it either opens the dashboard or
 * shows a could-not-connect toast, and it finishes in both cases. importStreams builds the player
 * API and XMLTV URLs from the saved server and credentials, then fetches and parses each list into
 * model objects. It then writes them through IptvDatabaseHelper and records the update in the
 * status rows through recordUpdate. The static helpers get, objects, text, number and guide do the
 * fetching and parsing.
 */
package com.normetra.worldtviptvbox.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Xml;
import android.widget.Toast;

import com.normetra.worldtviptvbox.R;
import com.normetra.worldtviptvbox.api.ApiRequest;
import com.normetra.worldtviptvbox.database.AccountUtils;
import com.normetra.worldtviptvbox.database.IptvDatabaseHelper;
import com.normetra.worldtviptvbox.database.UpdateStatus;
import com.normetra.worldtviptvbox.miscelleneious.common.AppUtils;
import com.normetra.worldtviptvbox.model.api.LiveCategory;
import com.normetra.worldtviptvbox.model.api.LiveStream;
import com.normetra.worldtviptvbox.model.api.MovieCategory;
import com.normetra.worldtviptvbox.model.api.VodStream;
import com.normetra.worldtviptvbox.model.epg.EpgEntry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Loads the live and movie categories, the live and movie streams and the XMLTV guide of the
 * logged-in account into IptvDatabaseHelper, then opens the dashboard. The "import" extra limits
 * a reload to "channels" (categories and streams) or "epg" (the guide).
 */
public class ImportStreamsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_streams);
        final Context context = this;
        final String part = getIntent().getStringExtra("import");
        // Network and database work run off the UI thread; runOnUiThread brings the boolean result
        // back so startActivity and Toast run on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                final boolean imported = importStreams(part);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (imported) {
                            startActivity(new Intent(context, NewDashboardActivity.class));
                        } else {
                            Toast.makeText(context, getResources().getString(R.string.could_not_connect), Toast.LENGTH_SHORT).show();
                        }
                        // Called after both outcomes, so this screen leaves the back stack whether
                        // or not the import worked.
                        finish();
                    }
                });
            }
        }).start();
    }

    /** Everything is fetched first, so a failed request stores nothing. */
    private boolean importStreams(String part) {
        SharedPreferences loginPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        // The server and the credentials come from two separate preference files; any missing
        // value defaults to an empty string.
        String serverUrl = getSharedPreferences("loginPrefsserverurl", MODE_PRIVATE).getString("serverUrlMAG", "");
        String username = loginPrefs.getString("username", ""), password = loginPrefs.getString("password", "");
        try {
            // The trailing &action= lets each list request append only its action name, for
            // example api + "get_live_streams".
            String api = ApiRequest.accountUrl(serverUrl, "player_api.php", username, password) + "&action=";
            String guideUrl = ApiRequest.accountUrl(serverUrl, "xmltv.php", username, password);
            IptvDatabaseHelper store = new IptvDatabaseHelper(this);
            // Any part other than "epg", including null when the extra is absent, takes this
            // branch. The guide is also fetched here unless part is "channels", so null means a
            // full import.
            if (!"epg".equals(part)) {
                List<LiveCategory> liveCategories = new ArrayList<>();
                // objects throws if the reply is not a JSON array of objects. The catch below
                // turns that into false before anything has been inserted.
                for (JSONObject o : objects(get(api + "get_live_categories"))) {
                    LiveCategory category = new LiveCategory();
                    category.setCategoryId(text(o, "category_id"));
                    category.setCategoryName(text(o, "category_name"));
                    // number and text give null for absent or JSON-null keys, so the model keeps
                    // null instead of 0 or an empty string.
                    category.setParentId(number(o, "parent_id"));
                    liveCategories.add(category);
                }
                List<LiveStream> liveStreams = new ArrayList<>();
                for (JSONObject o : objects(get(api + "get_live_streams"))) {
                    LiveStream stream = new LiveStream();
                    stream.setNum(number(o, "num"));
                    stream.setName(text(o, "name"));
                    stream.setStreamType(text(o, "stream_type"));
                    stream.setStreamId(number(o, "stream_id"));
                    stream.setStreamIcon(text(o, "stream_icon"));
                    stream.setEpgChannelId(text(o, "epg_channel_id"));
                    stream.setAdded(text(o, "added"));
                    stream.setCategoryId(text(o, "category_id"));
                    stream.setCustomSid(text(o, "custom_sid"));
                    stream.setTvArchive(number(o, "tv_archive"));
                    stream.setDirectSource(text(o, "direct_source"));
                    stream.setTvArchiveDuration(number(o, "tv_archive_duration"));
                    liveStreams.add(stream);
                }
                List<MovieCategory> movieCategories = new ArrayList<>();
                for (JSONObject o : objects(get(api + "get_vod_categories"))) {
                    MovieCategory category = new MovieCategory();
                    category.setCategoryId(text(o, "category_id"));
                    category.setCategoryName(text(o, "category_name"));
                    category.setParentId(number(o, "parent_id"));
                    movieCategories.add(category);
                }
                List<VodStream> vodStreams = new ArrayList<>();
                for (JSONObject o : objects(get(api + "get_vod_streams"))) {
                    VodStream stream = new VodStream();
                    stream.setNum(number(o, "num"));
                    stream.setName(text(o, "name"));
                    stream.setStreamType(text(o, "stream_type"));
                    stream.setStreamId(number(o, "stream_id"));
                    stream.setStreamIcon(text(o, "stream_icon"));
                    stream.setAdded(text(o, "added"));
                    stream.setCategoryId(text(o, "category_id"));
                    stream.setCustomSid(text(o, "custom_sid"));
                    stream.setDirectSource(text(o, "direct_source"));
                    stream.setSeriesNo(number(o, "series_no"));
                    stream.setContainerExtension(text(o, "container_extension"));
                    vodStreams.add(stream);
                }
                // In a full import the guide is parsed here, before the first insert, so a failed
                // guide request also stores nothing. null marks a channels-only reload.
                List<EpgEntry> guide = "channels".equals(part) ? null : guide(get(guideUrl));
                // Categories go in before their streams, or every stream is filed under -2 / -3.
                store.insertLiveCategories(liveCategories);
                store.insertLiveStreams(liveStreams);
                store.insertMovieCategories(movieCategories);
                store.insertVodStreams(vodStreams);
                // The channels status row is written only after all four inserts have returned.
                recordUpdate(store, "channels");
                // A channels-only reload returns here and leaves the epg status row as it was.
                if (guide == null)
                    return true;
                store.insertEpg(guide);
            } else {
                // An epg-only reload fetches and stores the guide without touching the channel
                // lists.
                store.insertEpg(guide(get(guideUrl)));
            }
            // Reached by both the full import and the epg-only reload.
            recordUpdate(store, "epg");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Marks the list as updated now for the current account, adding its status row the first time. */
    private void recordUpdate(IptvDatabaseHelper store, String category) {
        // The status row is keyed by category and by the current account's user id, stored as text
        // in the categoryId field.
        String userId = String.valueOf(AccountUtils.getUserId(this));
        // The Date's toString text goes through AppUtils.formatTimestamp, and that result is what
        // is stored.
        String date = AppUtils.formatTimestamp(new Date().toString());
        // A false return is taken to mean no row matched. The first update for this account and
        // category therefore inserts a row with the same values.
        if (!store.updateStatusStateAndDate(category, userId, "completed", date)) {
            UpdateStatus status = new UpdateStatus();
            status.setState("completed");
            status.setLastUpdatedDate(date);
            status.setCategory(category);
            status.setCategoryId(userId);
            store.insertUpdateStatus(status);
        }
    }

    private static String get(String url) throws Exception {
        // No extra request data is passed; any exception from fetch propagates to importStreams'
        // catch.
        return ApiRequest.fetch(new URL(url), null);
    }

    private static List<JSONObject> objects(String json) throws Exception {
        // JSONArray rejects text that is not an array, and getJSONObject throws for any element
        // that is not an object, so one bad element fails the whole list.
        JSONArray array = new JSONArray(json);
        List<JSONObject> objects = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            objects.add(array.getJSONObject(i));
        return objects;
    }

    private static String text(JSONObject o, String name) {
        // isNull is true both for a missing key and for an explicit JSON null, giving null in
        // either case. Other values come back as text, for example 5 becomes "5".
        return o.isNull(name) ? null : o.optString(name);
    }

    private static Integer number(JSONObject o, String name) {
        // optInt turns a numeric string such as "12" into 12 and anything it cannot parse into 0.
        // Only absent or null keys give null.
        return o.isNull(name) ? null : o.optInt(name);
    }

    /** The programmes of an XMLTV document. */
    private static List<EpgEntry> guide(String xml) throws Exception {
        List<EpgEntry> guide = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        EpgEntry entry = null;
        // A single pass over the parser events; events that are not start tags are skipped.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG)
                continue;
            // Each programme start tag creates a new entry and adds it to the list at once, so the
            // title and desc tags that follow fill the entry opened last.
            if (parser.getName().equals("programme")) {
                entry = new EpgEntry();
                entry.setStart(parser.getAttributeValue(null, "start"));
                entry.setStop(parser.getAttributeValue(null, "stop"));
                entry.setChannelId(parser.getAttributeValue(null, "channel"));
                guide.add(entry);
            } else if (parser.getName().equals("title")) {
                // nextText reads the element's text and moves to its end tag, so the loop resumes
                // after that element.
                entry.setTitle(parser.nextText());
            } else if (parser.getName().equals("desc")) {
                entry.setDescription(parser.nextText());
            }
        }
        // Entries come out in document order.
        return guide;
    }
}
