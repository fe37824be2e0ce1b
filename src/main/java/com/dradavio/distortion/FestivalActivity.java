/*
 * Shows one festival's screen. In onCreate, network availability and a stored "lastDownloaded"
 * timestamp decide what happens: a full SyncTask download behind a splash view, an incremental
 * download with ?last_downloaded, or no download. initViews then reads the Festival with id 177
 * from the default Realm and shows InfoFragment. Three tabs swap fragments into R.id.container,
 * and resetTabSelection repaints all three as passive before the clicked one is highlighted. The
 * lineup and artists tabs only get click listeners from enableLineupButton and
 * enableArtistsButton, which run after a sync finishes or from addTabs. One Realm, opened in
 * onCreate and closed in onDestroy, serves every query.
 */
package com.dradavio.distortion;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradavio.distortion.Realm.Day;
import com.dradavio.distortion.Realm.Festival;
import com.dradavio.distortion.Realm.FestivalBand;
import com.dradavio.distortion.Realm.Performance;
import com.dradavio.distortion.Utils.Utils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

public class FestivalActivity extends Activity {

    /**
     * Festival read in initViews; isLineupAvailable and isArtistsAvailable filter on its id, so
     * they need initViews to have set it first.
     */
    private Festival f;
    /**
     * The same object as this, kept so anonymous listeners and SyncTask subclasses can reach the
     * activity.
     */
    private FestivalActivity activity;
    private Realm realm;
    /**
     * The InfoFragment that onActivityResult forwards results to; the lineup and artists tabs do
     * not replace this field, so it keeps pointing at the last InfoFragment.
     */
    private InfoFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarColor(this);
        setContentView(R.layout.festival);

        activity = this;

        // Swaps fonts across the whole content view using the font.otf asset; it runs after
        // setContentView so the views exist.
        final FontChangeCrawler fontChanger = new FontChangeCrawler(getAssets(), "font.otf");
        fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));



        // When redoDB is unset, lastDownloaded is cleared and redoDB is set to "false", so the
        // next branch treats this run as a first download; later runs skip this reset while redoDB
        // stays set.
        String redoDB = Utils.getPreference(activity, "redoDB");
        if (redoDB == null) {
            Utils.changePreferences(activity, "lastDownloaded", null);
            Utils.changePreferences(activity, "redoDB", "false");
        }

        String lastDownloaded = Utils.getPreference(activity, "lastDownloaded");
        // The update branch appends the last sync timestamp to this URL as a query parameter.
        String url = "https://www.festival-app.example/festivals/" + String.valueOf(177) + ".json";

        realm = Realm.getDefaultInstance();

        // There are four cases: online without a timestamp runs a full download; online with one
        // shows stored data and fetches changes; offline with one shows stored data; offline
        // without one sends the user home.
        if (Utils.isNetworkAvailable(activity)) {
            if (lastDownloaded == null) {
                // FIRST DOWNLOAD
                Log.e("MYLOGS", "GET Festival: " + url);
                // Content stays hidden behind the splash until the download is written, because
                // initViews reads the Festival from Realm and would find nothing before that.
                findViewById(R.id.festival_content).setVisibility(View.GONE);
                findViewById(R.id.build_splash).setVisibility(View.VISIBLE);

                new SyncTask(activity) {
                    @Override
                    protected void onPostExecute(Boolean result) {
                        Log.e("MYLOGS", "GET Festival onPostExecute");
                        // netException and syncTimestamp come from SyncTask; the timestamp is
                        // saved only on success, so a failed first download leaves lastDownloaded
                        // null and the next launch tries a full download again.
                        if (netException == null) {
                            Log.e("MYLOGS", "CREATING Festival Timestamp: " + syncTimestamp);
                            Utils.changePreferences(activity, "lastDownloaded", syncTimestamp);
                            initViews();
                            findViewById(R.id.festival_content).setVisibility(View.VISIBLE);
                            findViewById(R.id.build_splash).setVisibility(View.GONE);

                            // After a full download both tabs are enabled without checking whether
                            // Realm holds lineup or artist rows.
                            FestivalActivity mActivity = ((FestivalActivity)activity);
                            mActivity.enableLineupButton();
                            mActivity.enableArtistsButton();

                        } else {
                            // On failure there is nothing stored to show, so a toast is shown and
                            // the home screen is started.
                            String message = "Houve um problema na ligação com o servidor, por favor tente mais tarde.";
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        }
                    }
                }.execute(url);

            } else {
                // Stored data is shown before the update request, so the screen does not wait on
                // the network.
                initViews();
                url = url + "?last_downloaded=" + lastDownloaded;
                Log.e("MYLOGS", "GET UPDATE: " + url);
                new SyncTask(activity) {
                    @Override
                    protected void onPostExecute(Boolean result) {
                        Log.e("MYLOGS", "UPDATE Festival onPostExecute");
                        // On failure the old timestamp is kept, so the next update again asks for
                        // changes since the last good sync.
                        if (netException == null) {
                            Log.e("MYLOGS", "UPDATING Festival Timestamp: " + syncTimestamp);
                            Utils.changePreferences(activity, "lastDownloaded", syncTimestamp);
                        }

                        if (activity.getClass() == FestivalActivity.class) {
                            FestivalActivity mActivity = ((FestivalActivity) activity);
                            mActivity.enableLineupButton();
                            mActivity.enableArtistsButton();
                        }
                    }
                }.execute(url);
            }
        } else {
            // A lastDownloaded holding the string "false" is also treated as never downloaded.
            if ( lastDownloaded == null || lastDownloaded.equals("false") ) {

                String message = "É necessária uma ligação à Internet para usar a aplicação pela primeira vez.";
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                initViews();
            }
        }

    }

    public void initViews() {

        // setTitle reads the name of the found Festival, so this record must already be in Realm
        // when initViews is called.
        f = realm.where(Festival.class).equalTo("id", 177).findFirst();
        setTitle(f.getName());

        // addTabs runs after f is set because its availability checks filter on f.getId().
        addTabs();

        setupActionBar();

        // Info is the starting tab, so its highlighted drawable is set directly below without
        // calling resetTabSelection.
        fragment = InfoFragment.newInstance(177L);

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
        Drawable d = ContextCompat.getDrawable(activity, R.drawable.info_corners2);
        findViewById(R.id.info_tab).setBackground(d);


    }

    @Override
    protected void onDestroy() {
        // Closes the Realm opened in onCreate; Realm objects such as f are no longer usable after
        // this.
        realm.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the right_in/left_out pair used when opening UserActivity.
        overridePendingTransition(R.anim.left_in,R.anim.right_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MYLOGS", "onActivityResult() called with: " + "requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        super.onActivityResult(requestCode, resultCode, data);

        // fragment stays null until initViews or the info tab sets it, so results arriving earlier
        // are not forwarded.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setupActionBar() {

        final View v = findViewById(R.id.actionBar);
        TextView titleTV = (TextView) v.findViewById(R.id.action_title);
        // The bar title comes from a string resource, not from the festival name set by setTitle.
        titleTV.setText(getResources().getString(R.string.menu_title));

        final View userButton = v.findViewById(R.id.menu_user_button);
        userButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent userIntent = new Intent(activity, UserActivity.class);
                startActivity(userIntent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        ImageView userIcon = (ImageView) userButton.findViewById(R.id.user_icon);
        Utils.paintDrawable(activity, R.color.button_color, userIcon);




        final View searchButton = findViewById(R.id.menu_search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, SearchActivity.class);
                startActivity(i);
            }
        });
        ImageView searchIcon = (ImageView) searchButton.findViewById(R.id.search_icon);
        Utils.paintDrawable(activity, R.color.button_color, searchIcon);


    }

    public void addTabs() {

        TextView info = (TextView) findViewById(R.id.info_tab);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabSelection();
                Drawable d = ContextCompat.getDrawable(activity, R.drawable.info_corners2);
                findViewById(R.id.info_tab).setBackground(d);

                fragment = InfoFragment.newInstance(177L);
                FragmentManager manager = getFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
                ft.replace(R.id.container, fragment);
                ft.commit();
            }
        });

        // A tab is enabled here when Realm already has its data, or when offline, since no sync
        // will run to enable it later; online with no data, it stays without a listener until a
        // SyncTask callback enables it.
        if (isArtistsAvailable() || !Utils.isNetworkAvailable(activity) ) {
            enableArtistsButton();
        }

        if (isLineupAvailable() || !Utils.isNetworkAvailable(activity) ) {
            enableLineupButton();
        }
    }

    private boolean isLineupAvailable() {
        // Lineup counts as available only if some Day of this festival and of
        // LineupFragment.fEditionId has at least one Performance.
        RealmResults<Day> days = realm.where(Day.class)
                .equalTo("festival_edition_id", LineupFragment.fEditionId)
                .equalTo("festival_id", f.getId())
                .findAllSorted("date", Sort.ASCENDING);

        // The size check comes first, so getPerformanceCount is never called with no days, which
        // would count every Performance.
        return days.size() > 0 && getPerformanceCount(days) > 0;
    }
    private boolean isArtistsAvailable() {
        RealmResults<FestivalBand> fBands = realm.where(FestivalBand.class)
                .equalTo("festival_edition_id", LineupFragment.fEditionId)
                .equalTo("festival_id", f.getId())
                .findAll();

        return fBands.size() > 0;
    }

    /**
     * This builds "day_id == d1 OR day_id == d2 ..." over the given days. With no days, no
     * condition is added, so every Performance is counted; isLineupAvailable asks only with days.
     */
    private int getPerformanceCount(RealmResults<Day> days) {

        // or() is added before every condition but the first, so n days give n equalTo conditions
        // joined by n-1 or() calls; for three days that is two or() calls.
        RealmQuery<Performance> query = realm.where(Performance.class);

        Day d;
        for (int i = 0; i < days.size(); i++) {
            d = days.get(i);
            if ( i > 0 )
                query = query.or();

            query = query.equalTo("day_id", d.getId());
        }

        RealmResults<Performance> results = query.findAll();
        return results.size();
    }

    public void enableLineupButton() {

        final TextView lineup = (TextView) findViewById(R.id.lineup_tab);
        // White text marks the tab as usable; the listener is attached only here, so before this
        // runs a click on the tab does nothing.
        lineup.setTextColor(activity.getResources().getColor(R.color.white));
        lineup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabSelection();
                Drawable d = getResources().getDrawable( R.drawable.lineup_corners2);
                findViewById(R.id.lineup_tab).setBackground(d);

                // This local fragment shadows the field, so onActivityResult keeps forwarding to
                // the last InfoFragment while the lineup is shown.
                LineupFragment fragment = LineupFragment.newInstance(177L);
                FragmentManager manager = getFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
                ft.replace(R.id.container, fragment);
                ft.commit();
            }
        });

    }
    public void enableArtistsButton() {

        final TextView artists = (TextView) findViewById(R.id.bands_tab);
        artists.setTextColor(activity.getResources().getColor(R.color.white));



        artists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabSelection();
                int c = getResources().getColor(R.color.button_color);
                // The artists tab is highlighted with a flat color rather than a drawable;
                // resetTabSelection restores it with button_passive_color.
                findViewById(R.id.bands_tab).setBackgroundColor(c);


                PerformancesFragment fragment = PerformancesFragment.newInstance(177L);
                FragmentManager manager = getFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
                ft.replace(R.id.container, fragment);
                ft.commit();

            }
        });

    }


    /**
     * Every tab listener calls this before highlighting its own tab, so only the clicked tab ends
     * up highlighted.
     */
    public void resetTabSelection() {
        Drawable infoDrawable = activity.getResources().getDrawable( R.drawable.info_corners);
        findViewById(R.id.info_tab).setBackground(infoDrawable);

        int c = getResources().getColor(R.color.button_passive_color);
        findViewById(R.id.bands_tab).setBackgroundColor(c);

        Drawable lineupDrawable = activity.getResources().getDrawable( R.drawable.lineup_corners);
        findViewById(R.id.lineup_tab).setBackground(lineupDrawable);

    }

}
