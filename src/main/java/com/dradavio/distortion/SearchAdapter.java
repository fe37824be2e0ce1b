package com.dradavio.distortion;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavio.distortion.Realm.FestivalBand;
import com.dradavio.distortion.Realm.Performance;
import com.dradavio.distortion.Utils.Utils;
import com.squareup.picasso.Picasso;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

/**
 * Search Adapter for artists
 * @see BaseAdapter
 */
public class SearchAdapter extends BaseAdapter{
	/* Fields */
	private Activity activity;
	
	/* Views */
	private static LayoutInflater inflater = null;
	private FontChangeCrawler fontChanger;
	private TextView header;
	
	/* Data */
	private RealmList<FestivalBand> artists;
	
	/**
	 * The query "popular" is a reserved value. It loads every band with a festival, sorted by
	 * popularity, so typing the word "popular" shows that list instead of a name search.
	 */
	public SearchAdapter(Activity a,final String query,TextView header_) {
		activity = a;
		header = header_;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fontChanger = new FontChangeCrawler(activity.getAssets(),"font.otf");
		
	
		// The Realm load and the header text run on the UI thread. The Realm instance is opened
		// and closed inside this one runnable.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Realm realm = Realm.getDefaultInstance();
				artists = new RealmList<FestivalBand>();
				/* If header asks for popular artists */
				if(query.equals("popular")){
					/* pulling popular artists */
					RealmResults<FestivalBand> list = realm.where(FestivalBand.class).isNotNull("festival").findAll();
					
					// subList(0, size) passes every result. An empty result gives an empty list
					// and no rows.
					artists.addAll(list.subList(0, list.size()));
					artists=Utils.sortFestivalBandsByPopularity(artists);
	
					header.setText("Most Popular Artists");
					
				}
				/* Otherwise pull results from query */
				else{
					/* pulling artists that contains query string */
					RealmResults<FestivalBand> list = realm.where(FestivalBand.class)
			                .isNotNull("festival")
			                .contains("name", query,Case.INSENSITIVE)
			                .findAll();

					// Name matching ignores case and only keeps bands with a festival set.
					artists.addAll(list.subList(0, list.size()));
					
					// For example, 3 matches gives "3 Artists Found". No matches gives "0 Artists
					// Found".
					String txt = String.valueOf(artists.size())+" Artists Found";
					header.setText(txt);
				}
				realm.close();
			}
		});

		
	}
	
	@Override
	public int getCount() {
		return artists.size();
	}

	@Override
	public Object getItem(int position) {
		// The position serves as both item and id, so ids are not stable when the data changes.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * ViewHolder receiving the data from Realm and inflating layout.
	 * Holder design pattern.
	 * @param  position Position in list
	 * @param  convertView View to be replaced
	 * @param  parent Parent view for convertView
	 * @return  Inflated View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/* Setting the correct View */
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_item, null);
			// Fonts are replaced once per inflated row. Recycled rows keep them.
			fontChanger.replaceFonts((ViewGroup)convertView);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.sec_title = (TextView) convertView.findViewById(R.id.sec_title);
			holder.artist_id = (TextView) convertView.findViewById(R.id.artist_id);
			convertView.setTag(holder);

		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		/* Pulling information */
		FestivalBand f = artists.get(position);
		String name = f.getName();
		String stageName = "";
		// The second line shows the stage name of the first performance. It stays empty when there
		// are no performances or no stage.
		if(f.realmGet$performances().size()>0) {
			Performance p = f.realmGet$performances().get(0);
			if(p.realmGet$stage()!=null) {
				stageName = p.realmGet$stage().getName();
			}

		}
		String cover = Utils.getImageUrl(f);// Getting an image url
		String id = String.valueOf(f.getId());
		
		
		holder.title.setText(name);
		holder.sec_title.setText(stageName);
		// SearchActivity's click handler reads this text to open the band.
		holder.artist_id.setText(id);
		
		
		/* Settings image */
		Picasso.with(activity).cancelRequest(holder.cover);
		if(cover==null || cover.equals("")) {// If there is no image, placeholder shown
			Drawable placeholder = activity.getResources().getDrawable(R.drawable.placeholder_magazine);
			holder.cover.setImageDrawable(placeholder);
		}
		else {// otherwise Picasso retrieves it from server
			Picasso.with(activity)
			       .load(cover)
			       .placeholder(R.drawable.placeholder_magazine)
			       .into(holder.cover);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
	    TextView title;
	    TextView sec_title;
	    TextView artist_id;
	    ImageView cover;
	    
	    
	}


		

	
}
