/*
 * Feeds an expandable list of a lineup. Group rows come from a list of StageRow entries typed
 * "stage", "stage_event" or "theme". Children are the performances of a "stage" row, looked up by
 * stage id in the map. The other two row types report no children. Group views are inflated anew
 * on every call, while child views reuse convertView. Group backgrounds alternate between a light
 * and a dark colour by position.
 */
package com.dradavio.distortion;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dradavio.distortion.Realm.FestivalBand;
import com.dradavio.distortion.Realm.LineupTheme;
import com.dradavio.distortion.Realm.Performance;
import com.dradavio.distortion.Realm.Stage;
import com.dradavio.distortion.Realm.StageEvent;
import com.dradavio.distortion.Utils.Utils;

import java.util.HashMap;
import java.util.List;

public class LineupAdapter extends BaseExpandableListAdapter {

    /**
     * getStage() holds a Stage for "stage" and "stage_event" rows and a LineupTheme for "theme"
     * rows. The casts below depend on that pairing.
     */
    private List<LineupFragment.DayFragment.StageRow> stages;
    /**
     * Keyed by stage id. Every "stage" row needs an entry, because getChildrenCount and getChild
     * call methods on the looked-up list directly.
     */
    private HashMap<Long, List<Performance>> performances;
    private Activity activity;
    private FontChangeCrawler fontChanger;

    public LineupAdapter(Activity act, List<LineupFragment.DayFragment.StageRow> stages,
                         HashMap<Long,List<Performance>> performances) {
        this.activity = act;
        this.stages = stages;
        this.performances = performances;
        fontChanger = new FontChangeCrawler(act.getAssets(), "font.otf");
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return this.performances.get(((Stage) stages.get(listPosition)
                .getStage()).getId()).get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Ids are just positions, which matches hasStableIds returning false.
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        Performance p = (Performance) getChild(listPosition, expandedListPosition);
        FestivalBand fb = p.realmGet$festivalBand();

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Fonts are replaced only on fresh inflation, because a recycled row keeps the fonts
            // it was given.
            convertView = layoutInflater.inflate(R.layout.lineup_performance_list_item, null);
            fontChanger.replaceFonts((ViewGroup)convertView);
        }
        if(fb != null) {
            TextView name = (TextView) convertView.findViewById(R.id.performance_name);
            name.setText(fb.getName());

            TextView time = (TextView) convertView.findViewById(R.id.time);
            time.setText(Utils.getTime(p.getTime()));
        } else {
            // A recycled row keeps the last band's texts unless they are cleared.
            ((TextView) convertView.findViewById(R.id.performance_name)).setText("");
            ((TextView) convertView.findViewById(R.id.time)).setText("");
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {

        // Only "stage" rows expand; "stage_event" and "theme" rows report zero children.
        if (stages.get(listPosition).getType().equals("stage")){
            return this.performances.get(((Stage) stages.get(listPosition)
                    .getStage()).getId()).size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.stages.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.stages.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {


        LineupFragment.DayFragment.StageRow stageRow = (LineupFragment.DayFragment.StageRow) getGroup(listPosition);
        LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String rowType = stageRow.getType();

        if(rowType.equals("stage")){
            Stage stage = (Stage)stageRow.getStage();
            // Each call inflates a new layout and ignores convertView. A recycled view could
            // belong to another of the three row types and lack the ids looked up here.
            convertView = layoutInflater.inflate(R.layout.lineup_stage_list_item, null);
            fontChanger.replaceFonts((ViewGroup)convertView);

            View v = convertView.findViewById(R.id.stage_back);
            addColor(listPosition, v);

            TextView stageName = (TextView) convertView.findViewById(R.id.stage_name);
            stageName.setText(stage.getName());
        } else if (rowType.equals("stage_event")){
            Stage stage = (Stage)stageRow.getStage();
            convertView = layoutInflater.inflate(R.layout.lineup_stage_event_list_item, null);
            fontChanger.replaceFonts((ViewGroup)convertView);

            View v = convertView.findViewById(R.id.stage_event_back);
            addColor(listPosition, v);

            TextView stageName = (TextView) convertView.findViewById(R.id.stage_name);
            stageName.setText(stage.getName());

            TextView stageShortDesc = (TextView)convertView.findViewById(R.id.stage_sub_text);
            // A null or empty description hides the subtitle. The view is new, so no visibility
            // needs resetting for the other branch.
            if(stage.getShort_description() == null ||
                    stage.getShort_description().equals("")) {
                stageShortDesc.setVisibility(View.GONE);
            } else {
                stageShortDesc.setText(stage.getShort_description());
            }

            TextView timeOut = (TextView)convertView.findViewById(R.id.time);
            StageEvent stageEvent = stage.realmGet$stageEvent();
            // A "stage_event" row needs a linked StageEvent, whose opening and closing times are
            // formatted together by Utils.getLineupEventTime.
            timeOut.setText(Utils.getLineupEventTime(stageEvent.getOpeningTime(), stageEvent.getClosingTime()));
        } else if (rowType.equals("theme")){
            LineupTheme theme = (LineupTheme)stageRow.getStage();
            convertView = layoutInflater.inflate(R.layout.lineup_theme_list_item, null);
            fontChanger.replaceFonts((ViewGroup)convertView);

            TextView stageName = (TextView) convertView.findViewById(R.id.lineup_theme_label);

            View v = convertView.findViewById(R.id.lineup_theme_back);
            // mutate gives this view its own drawable, so setting the colour does not change other
            // rows that share the same background resource.
            GradientDrawable gradientDrawable = (GradientDrawable)v.getBackground().mutate();
            gradientDrawable.setColor(Color.parseColor("#"+theme.getColor_hex()));

            stageName.setText(theme.getName().toUpperCase());
        }
        // A row of any other type returns convertView exactly as it was passed in.
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    private void addColor(int position, View convertView) {
        // Odd positions get the darker colour and even ones the lighter. For example, positions 0,
        // 1 and 2 come out lighter, darker, lighter. Theme rows also take up positions, so they
        // shift the pattern of the rows after them.
        if (position % 2 == 1) {
            int c = activity.getResources().getColor(R.color.darker_lineup_color);
            convertView.setBackgroundColor(c);
        } else {
            int c = activity.getResources().getColor(R.color.lighter_lineup_color);
            convertView.setBackgroundColor(c);
        }
    }

}
