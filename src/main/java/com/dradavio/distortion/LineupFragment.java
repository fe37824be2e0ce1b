/*
 * Builds a festival's lineup screen: a strip of day tabs kept in step with a ViewPager whose pages
 * are DayFragments listing each day's stages and performances. LineupFragment loads the festival
 * and its edition id in onCreate. In onActivityCreated it queries the days by date, hands them to
 * DayPagerAdapter and inflates one tab per day, tagged with its page index so that tab clicks and
 * page swipes highlight the same tab. DayFragment reads the static edition id that LineupFragment
 * sets, so a LineupFragment must run onCreate first. Each day page puts theme header rows above
 * their stages and orders each stage's performances by time across midnight.
 */
package com.dradavio.distortion;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradavio.distortion.Realm.Day;
import com.dradavio.distortion.Realm.Festival;
import com.dradavio.distortion.Realm.LineupTheme;
import com.dradavio.distortion.Realm.Performance;
import com.dradavio.distortion.Realm.Stage;
import com.dradavio.distortion.Utils.Utils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class LineupFragment extends Fragment {
    private ViewPager mPager;
    private LinearLayout daysList;
    /**
     * Static so that DayFragment can filter stages by it; it holds the value from whichever
     * LineupFragment ran onCreate last.
     */
    static int fEditionId;
    /**
     * Opened in onCreate and closed in onDestroy; festival and the Day objects read through it
     * can't be used after it closes.
     */
    private Realm realm;
    private long festivalId;
    static Festival festival;

    /**
     * The festival id travels in the arguments Bundle so it is still there when the system
     * recreates the fragment.
     */
    static LineupFragment newInstance(long festivalId) {
        LineupFragment f = new LineupFragment();
        Bundle args = new Bundle();
        args.putLong("festivalId", festivalId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        festivalId =  getArguments().getLong("festivalId");
        // Static like fEditionId; onActivityCreated reads its id to filter the days.
        festival = realm.where(Festival.class).equalTo("id",festivalId).findFirst();
        fEditionId = Utils.checkForFestivalEdition(festival);
    }

    @Override
    public void onDestroy() {
        realm.close();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("INFLATING","VIEW");
        View v = inflater.inflate(R.layout.lineup_fragment, container, false);
        daysList = (LinearLayout) v.findViewById(R.id.daysList);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Days of this festival and edition, earliest first; this order sets both the page order
        // and the tab order.
        final RealmResults<Day> days = realm.where(Day.class)
                .equalTo("festival_edition_id",fEditionId)
                .equalTo("festival_id", festival.getId()
                ).findAllSorted("date", Sort.ASCENDING);

        DayPagerAdapter adapter = new DayPagerAdapter(getFragmentManager(),festivalId,days);
        // The pager is looked up in the activity's view tree, not in this fragment's own layout.
        mPager = (ViewPager) getActivity().findViewById(R.id.pager);
        mPager.setAdapter(adapter);

        // With an empty days list, getPerformanceCount builds a query with no condition and counts
        // every Performance, so the days.size() check sends that case to the no-lineup branch.
        // Days that exist but have no performances land there too.
        if (getPerformanceCount(days) > 0 && days.size() > 0){
            for (int i=0;i<days.size();i++){
                Day day = days.get(i);
                LinearLayout v = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.lineup_day_tab_item, null);
                Calendar d = Calendar.getInstance();
                d.setTime(day.getDate());
                TextView monthDay = (TextView) v.findViewById(R.id.day_tab_month);
                TextView weekDay = (TextView) v.findViewById(R.id.day_tab_week);
                monthDay.setText(String.valueOf(d.get(Calendar.DAY_OF_MONTH)));
                weekDay.setText(Utils.getDayOfWeekMin(d.get(Calendar.DAY_OF_WEEK)-1));
                // The tag is the tab's pager index; the click listener and getViewByPosition read
                // it back to link tabs and pages.
                v.setTag(i);
                // The pager opens on page 0, so the first tab starts highlighted.
                if (i==0){
                    int c = getResources().getColor(R.color.button_color);
                    monthDay.setTextColor(c);
                    monthDay.setBackground(getResources().getDrawable (R.drawable.circle_red));
                    weekDay.setTextColor(c);
                }
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v instanceof LinearLayout) {
                            Integer position = (Integer) v.getTag();
                            // When the page changes, this also fires onPageSelected below, which
                            // repaints the same tab.
                            mPager.setCurrentItem(position);
                            // Clears every tab before painting the tapped one, so only one tab
                            // stays highlighted.
                            resetTabSelection(daysList);
                            TextView monthDay = (TextView) v.findViewById(R.id.day_tab_month);
                            TextView weekDay = (TextView) v.findViewById(R.id.day_tab_week);
                            int c = getResources().getColor(R.color.button_color);
                            monthDay.setTextColor(c);
                            monthDay.setBackground(getResources().getDrawable (R.drawable.circle_red));
                            weekDay.setTextColor(c);
                        }
                    }
                });
                daysList.addView(v);
            }

            // Keeps the highlight in step when the user swipes between pages instead of tapping a
            // tab.
            mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    resetTabSelection(daysList);
                    // Finds the tab by its tag rather than by child index.
                    LinearLayout v = (LinearLayout) getViewByPosition(position, daysList);
                    TextView monthDay = (TextView) v.findViewById(R.id.day_tab_month);
                    TextView weekDay = (TextView) v.findViewById(R.id.day_tab_week);
                    int c = getResources().getColor(R.color.button_color);
                    monthDay.setTextColor(c);
                    monthDay.setBackground(getResources().getDrawable (R.drawable.circle_red));
                    weekDay.setTextColor(c);
                }
            });
        } else {
            // With no lineup, the tab strip and the pager are hidden and the no_lineup message is
            // shown in their place.
            getView().findViewById(R.id.days_list_container).setVisibility(View.GONE);
            getView().findViewById(R.id.pager).setVisibility(View.GONE);
            getView().findViewById(R.id.no_lineup).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one equalTo per day and joins them with or(): days with ids 4 and 7 give day_id == 4 OR
     * day_id == 7. With no days the query has no condition and matches every performance.
     */
    public int getPerformanceCount(RealmResults<Day> days){
        RealmQuery q = realm.where(Performance.class);
        for (int i=0;i< days.size();i++){
            Day d = days.get(i);
            if (i > 0){
                q = q.or();
            }
            q = q.equalTo("day_id",d.getId());
        }
        RealmResults results = q.findAll();
        return results.size();
    }

    /**
     * Returns the child whose tag equals pos, or null when none matches; every child needs an
     * Integer tag, since unboxing a missing tag throws.
     */
    public View getViewByPosition(int pos, LinearLayout layout) {
        final int count = layout.getChildCount();
        View v = null;
        for (int i = 0; i<count;i++){
            final View aux = layout.getChildAt(i);
            if ( (int) aux.getTag() == pos){
                v = aux;
                break;
            }
        }
        return v;
    }

    /**
     * Paints every tab as unselected (black text, white circle); each child must be a LinearLayout
     * inflated from lineup_day_tab_item.
     */
    public void resetTabSelection(LinearLayout layout){
        final int count = layout.getChildCount();
        for (int i=0;i<count;i++) {
            LinearLayout v = (LinearLayout) layout.getChildAt(i);
            TextView monthDay = (TextView) v.findViewById(R.id.day_tab_month);
            TextView weekDay = (TextView) v.findViewById(R.id.day_tab_week);
            monthDay.setTextColor(getResources().getColor(R.color.black));
            monthDay.setBackground(getResources().getDrawable(R.drawable.circle_white));
            weekDay.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Creates a DayFragment for a day when the pager asks for it; FragmentStatePagerAdapter may
     * destroy off-screen pages and rebuild them later through getItem.
     */
    public static class DayPagerAdapter extends FragmentStatePagerAdapter {
        long festivalId;
        RealmResults<Day> days;
        int numDays;

        public DayPagerAdapter(FragmentManager fm,long festivalId, RealmResults<Day> days) {
            super(fm);
            this.festivalId =festivalId;
            this.days = days;
            // The count is taken once here, while getItem reads days each time it runs.
            this.numDays = days.size();
        }

        @Override
        public int getCount() {
            return numDays;
        }

        @Override
        public Fragment getItem(int position) {
            // Only the ids go to the new fragment, which reloads its Day through its own Realm
            // instance.
            long dayId = days.get(position).getId();
            return DayFragment.newInstance(dayId,festivalId);
        }
    }

    /**
     * One pager page: the day's stages as groups of an ExpandableListView, with each stage's
     * performances as its children.
     */
    public static class DayFragment extends Fragment {
        /**
         * Theme id of the newest header row. A header is added only when a stage's theme differs
         * from it, so stages in a row that share a theme share one header. It starts null, so the
         * first themed stage always gets a header.
         */
        Long lastThemeId;
        long festivalId;
        private long dayId;
        /**
         * Stage id to that stage's ordered performances; only "stage" rows get an entry, and child
         * clicks index into these lists.
         */
        private HashMap<Long, List<Performance>> performances;
        Realm realm;
        Day day;
        View v;
        public Activity activity;
        TextView noArtists;
        ExpandableListView l;
        /**
         * Group rows in display order: "theme" rows hold a LineupTheme, and "stage" and
         * "stage_event" rows hold a Stage.
         */
        private List<StageRow> stages;
        ProgressBar progressbar;

        static DayFragment newInstance(long dayId, long festivalId) {
            DayFragment f = new DayFragment();
            Bundle args = new Bundle();
            args.putLong("dayId", dayId);
            args.putLong("festivalId",festivalId);
            f.setArguments(args);
            return f;
        }



        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            festivalId = getArguments().getLong("festivalId");
            dayId = getArguments().getLong("dayId");
            activity = getActivity();
            realm = Realm.getDefaultInstance();
            day = realm.where(Day.class).equalTo("id", dayId).findFirst();
            stages = new ArrayList<>();
            performances = new HashMap<>();
            Log.e("MYLOGS","onCreate "+day.getDate());
            Log.e("MYLOGS","openingTime "+day.getOpening_time().toString());
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            v = inflater.inflate(R.layout.lineup_day_fragment, container, false);
            l = (ExpandableListView) v.findViewById(R.id.lineup_day_list);
            progressbar = (ProgressBar) v.findViewById(R.id.lineup_day_progress);
            noArtists = (TextView) v.findViewById(R.id.lineup_day_no_artist_text);

            l.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // The Stage cast and the map lookup hold only for rows that carry a Stage with
                    // an entry in performances; childPosition indexes the list that
                    // getStagePerformances built for it.
                    StageRow row = stages.get(groupPosition);
                    Stage stage = (Stage) row.getStage();
                    Performance p = performances.get(stage.getId()).get(childPosition);
                    Intent intent = new Intent(activity,FestivalBandActivity.class);
                    intent.putExtra("festivalBandId", p.getFestival_band_id());
                    activity.startActivity(intent);
                    return false;
                }
            });


            l.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    String rowType = stages.get(groupPosition).getType();
                    Log.e("MYLOGS", "Row type: "+rowType);
                    // A stage_event row opens the event's detail screen when expanded, instead of
                    // showing children.
                    if (rowType.equals("stage_event")) {
                        Stage stage = (Stage) stages.get(groupPosition).getStage();
                        Intent intent = new Intent(activity, FestivalBandActivity.class);
                        intent.putExtra("stageEventId", stage.realmGet$stageEvent().getId());
                        activity.startActivity(intent);
                    }
                }
            });
            l.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning true consumes the click, so groups open and close only through
                    // these calls; expandGroup still fires the expand listener above and animates
                    // because of the true flag.
                    if (l.isGroupExpanded(groupPosition)) {
                        l.collapseGroup(groupPosition);
                    } else {
                        l.expandGroup(groupPosition, true);
                    }
                    return true;
                }
            });
            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Here sts is only checked for emptiness; the rows themselves are built from the
            // themes below.
            RealmResults<Stage> sts = realm.where(Stage.class)
                    .equalTo("festival_id", festivalId)
                    .equalTo("festival_edition_id",fEditionId)
                    .findAllSorted("lineup_theme_id", Sort.DESCENDING);

            if (sts.size() == 0){
                // With no stages for this edition, only the no-artists text is faded in.
                Utils.crossFade(activity,noArtists,null);
            } else {
                RealmResults<LineupTheme> themes = realm.where(LineupTheme.class).equalTo("festival_id", festivalId).findAllSorted("popularity", Sort.DESCENDING);
                // Themes by descending popularity, and each theme's stages by popularity then
                // short description. Only stages reached through one of this festival's themes
                // become rows.
                for (LineupTheme theme : themes) {
                    List<Stage> tStages = theme.realmGet$stages().sort("popularity", Sort.DESCENDING, "short_description", Sort.ASCENDING);
                    for (Stage s : tStages) {
                        // A stage whose event falls on this day becomes a single stage_event row
                        // with no performances. Any other stage is listed only if it has
                        // performances on this day; otherwise it is skipped and logged.
                        if (s.realmGet$stageEvent() != null && s.realmGet$stageEvent().getDay_id() == dayId){
                            // Adds a theme header before the first stage of each new theme.
                            if (s.realmGet$lineupTheme() != null  && !s.realmGet$lineupTheme().getId().equals(lastThemeId)){
                                lastThemeId = s.getLineup_theme_id();
                                stages.add(new StageRow("theme",s.realmGet$lineupTheme()));
                            }
                            stages.add(new StageRow("stage_event",s));
                        } else {
                            List<Performance> items = getStagePerformances(s);
                            if (items.size() > 0){
                                if (s.realmGet$lineupTheme() != null  && !s.realmGet$lineupTheme().getId().equals(lastThemeId)){
                                    lastThemeId = s.getLineup_theme_id();
                                    stages.add(new StageRow("theme",s.realmGet$lineupTheme()));
                                }
                                stages.add(new StageRow("stage",s));
                                performances.put(s.getId(),items);
                            } else {
                                Log.e("MYLOGS","Empty stage: "+s.getName());
                            }

                        }
                    }
                }


                // All rows exist by now; the adapter is attached and the groups expanded inside
                // this runnable.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("MYLOGS","finished building day "+day.getDate());
                        if (stages.size() >0) {
                            LineupAdapter adapter = new LineupAdapter(activity, stages, performances);
                            l.setAdapter(adapter);
                            // Only "stage" rows are expanded here, because expanding a stage_event
                            // row would start FestivalBandActivity through the expand listener.
                            for (int i=0; i < adapter.getGroupCount(); i++){
                                StageRow r = (StageRow) adapter.getGroup(i);
                                if (r.getType().equals("stage")) {
                                    l.expandGroup(i);
                                }
                            }
                            progressbar.setVisibility(View.GONE);
                            l.setVisibility(View.VISIBLE);
                            v.findViewById(R.id.lineup_day_list_container).setVisibility(View.VISIBLE);
                        } else {
                            l.setVisibility(View.GONE);
                            progressbar.setVisibility(View.GONE);
                            noArtists.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }
            // Fonts are replaced after the views are set up, whichever branch ran.
            FontChangeCrawler fontChanger = new FontChangeCrawler(getActivity().getAssets(), "font.otf");
            fontChanger.replaceFonts((ViewGroup)getView());
        }

        /**
         * One group row: a type string plus the Realm object it shows, a LineupTheme for "theme"
         * and a Stage otherwise.
         */
        public class StageRow{
            private String type;
            private Object stage;

            public StageRow(String type,Object stage){
                this.type = type;
                this.stage = stage;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public Object getStage() {
                return stage;
            }

            public void setStage(Object stage) {
                this.stage = stage;
            }
        }

        /**
         * Returns the stage's performances for this day in running order: first times at or after
         * the day's opening time, ascending; then times before opening but not after closing,
         * ascending; then performances with no time, in query order.
         */
        private List<Performance> getStagePerformances(Stage s) {
            long stageId = s.getId();
            List<Performance> results = new ArrayList<>();
            List<Performance> performances = new ArrayList<>();
            List<Performance> performancesAfterMidnight =    new ArrayList<>();
            List<Performance> performancesWithNullTime  = new ArrayList<>();

            RealmResults<Performance> prfrms =     realm.where(Performance.class)
                    .equalTo("stage_id", stageId)
                    .equalTo("day_id", dayId)
                    .greaterThanOrEqualTo("time",day.getOpening_time())
                    .findAllSorted("time", Sort.ASCENDING);

            // addAll copies the matches into a plain list.
            performances.addAll(prfrms.subList(0,prfrms.size()));

            // For example, with an opening time of 18:00 and a closing time of 02:00 on the same
            // date part, a 01:00 slot passes both bounds and lands here. A 04:00 slot fails this
            // query and the first one, so it is not listed.
            RealmResults<Performance> prfrmsAfterMidnight =    realm.where(Performance.class)
                    .equalTo("stage_id", stageId)
                    .equalTo("day_id", dayId)
                    .lessThanOrEqualTo("time", day.getClosing_time())
                    .lessThan("time",day.getOpening_time())
                    .findAllSorted("time", Sort.ASCENDING);
            performancesAfterMidnight.addAll(prfrmsAfterMidnight.subList(0, prfrmsAfterMidnight.size()));

            RealmResults<Performance> prfrmsWithNullTime =    realm.where(Performance.class)
                    .equalTo("stage_id", stageId)
                    .equalTo("day_id", dayId)
                    .isNull("time")
                    .findAll();
            performancesWithNullTime.addAll(prfrmsWithNullTime.subList(0, prfrmsWithNullTime.size()));

            // The order of these appends fixes the display order: evening, then after midnight,
            // then untimed.
            if (performances.size() > 0 || performancesAfterMidnight.size() > 0 || performancesWithNullTime.size() >0) {
                if (performances.size() > 0) {
                    for (Performance band : performances) {
                        results.add(band);
                    }
                }
                if (performancesAfterMidnight.size() > 0) {
                    for (Performance band : performancesAfterMidnight) {
                        results.add(band);
                    }
                }
                if (performancesWithNullTime.size() > 0) {
                    for (Performance band : performancesWithNullTime) {
                        results.add(band);
                    }
                }
            }
            return results;
        }

        @Override
        public void onDestroy() {
            Log.e("MYLOGS", "destroying day "+ dayId);

            // After this the Day and Performance objects held in the fields can no longer be used.
            realm.close();
            super.onDestroy();
        }

        @Override
        public void onResume() {
            Log.e("MYLOGS", "onResume  "+ dayId);

            super.onResume();
        }
    }
}
