/*
 * Shows a festival edition's bands in a grid, sorted by popularity, and opens a band's detail
 * screen when one is tapped. onCreate opens Realm and resolves the festival and its edition id.
 * onActivityCreated queries the FestivalBand rows that have a band id, sorts them and hands them
 * to ShowsListAdapter. The click listener maps a grid position back into the same sorted list. An
 * empty result hides the grid and shows a no-bands message instead.
 */
package com.dradavio.distortion;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.dradavio.distortion.Realm.Festival;
import com.dradavio.distortion.Realm.FestivalBand;
import com.dradavio.distortion.Utils.Utils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

public class PerformancesFragment extends Fragment{
    /**
     * Opened in onCreate and closed in onDestroy; the bands read through it can't be used after
     * that.
     */
    Realm realm;
    /**
     * Sorted list behind both the grid adapter and the click handler, so grid positions index into
     * it directly.
     */
    RealmList<FestivalBand> bands;
    GridView gv;
    long festivalId;
    int fEditionId;
    Festival festival;

    static PerformancesFragment newInstance(long festivalId) {
        PerformancesFragment f = new PerformancesFragment();
        Bundle args = new Bundle();
        args.putLong("festivalId", festivalId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        festivalId = getArguments().getLong("festivalId");
        festival = realm.where(Festival.class).equalTo("id", festivalId).findFirst();
        fEditionId = Utils.checkForFestivalEdition(festival);
    }

    @Override
    public void onDestroy() {
        realm.close();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.performances_fragment, container, false);
        gv = (GridView) v.findViewById(R.id.shows_grid);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches bands because the adapter was built from this same list.
                FestivalBand band = bands.get(position);
                long fId = band.getId();

                Intent festivalBand = new Intent(getActivity(), FestivalBandActivity.class);
                festivalBand.putExtra("festivalBandId", fId);
                festivalBand.putExtra("caller", "FestivalActivity");
                getActivity().startActivity(festivalBand);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);

            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only bands of this festival's current edition that have a band_id.
        RealmResults<FestivalBand> r = realm.where(FestivalBand.class).equalTo("festival_id",festivalId).isNotNull("band_id").equalTo("festival_edition_id",fEditionId).findAll();
        // The matches are copied into a standalone RealmList, which is then replaced by the
        // popularity-sorted list that Utils returns.
        bands = new RealmList<>();
        bands.addAll(r.subList(0,r.size()));
        bands = Utils.sortFestivalBandsByPopularity(bands);
        if (bands.size() > 0 ) {
            gv.setAdapter(new ShowsListAdapter(getActivity(), bands));
        } else{
            // The no_bands view is found through the grid's parent, which must be a
            // RelativeLayout.
            gv.setVisibility(View.GONE);
            ((RelativeLayout)gv.getParent()).findViewById(R.id.no_bands).setVisibility(View.VISIBLE);

        }

        // Fonts are replaced after the grid or the empty-state view is set up.
        FontChangeCrawler fontChanger = new FontChangeCrawler(getActivity().getAssets(), "font.otf");
        fontChanger.replaceFonts((ViewGroup)this.getView());
    }

}
