/*
 * Turns a list of festival bands into grid rows showing each band's name, the day and stage of its
 * first performance, and a cover image. The constructor stores the caller's list without copying
 * it, and getView reads it by position each time a row is drawn. Row views are reused through a
 * ViewHolder kept in each view's tag, so every field is overwritten on each bind. Images load
 * through Picasso, and a rounded-corner Picasso transformation is also defined here.
 */
package com.dradavio.distortion;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavio.distortion.Realm.Day;
import com.dradavio.distortion.Realm.FestivalBand;
import com.dradavio.distortion.Utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows List Adapter for artists
 * @see BaseAdapter
 */
public class ShowsListAdapter extends BaseAdapter{
	/* Fields */
	private Activity activity;
	
	/* Views */
	private static LayoutInflater inflater = null;
	/**
	 * One crawler per adapter, applied once to each newly inflated row so recycled rows keep the
	 * custom font.
	 */
	private FontChangeCrawler fontChanger;
	
	/* Data */
	private List<FestivalBand> bands;
	
	public ShowsListAdapter(Activity a,List<FestivalBand> list) {
		activity = a;
	
		// The inflater is static, so every new adapter replaces the one shared by all instances
		// with one from its own activity.
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		fontChanger = new FontChangeCrawler(activity.getAssets(),"font.otf");
		bands = list;
	}
	
	@Override
	public int getCount() {
		return bands.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the band, so callers must index the list themselves.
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
		/* Pulling information */
		FestivalBand f= bands.get(position);
		/* Setting the correct View */
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shows_grid_item, null);
			// Fonts are replaced only when the row is first inflated, because reused rows already
			// carry them.
			fontChanger.replaceFonts((ViewGroup)convertView);
			holder = new ViewHolder();
			holder.fullName = (TextView) convertView.findViewById(R.id.name);
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.stage = (TextView) convertView.findViewById(R.id.stage);
			
			convertView.setTag(holder);

		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		/* Extracting the data from bands */
		holder.fullName.setText(f.getName());

		// Only the first performance's day is used, wrapped in a one-element list to match what
		// the days formatter takes.
		List<Day> days = new ArrayList<Day>();
		String d ="";
		if(f.realmGet$performances().size()>0 && f.realmGet$performances().get(0).realmGet$day()!=null) {
			days.add(f.realmGet$performances().get(0).realmGet$day());
			d = Utils.getDaysStrFestItem(days);
		}
		// An empty string, from no performances or no day, hides the date view entirely instead of
		// showing a blank line.
		if(!d.equals("")) {
			holder.date.setText(d);
			holder.date.setVisibility(View.VISIBLE);
		}
		else {
			holder.date.setVisibility(View.GONE);
		}
		
		// Stays as this default unless the first performance has a stage; "MAIN_STAGE" becomes
		// "Main Stage" and any other stage name is shown unchanged.
		String stage ="No Stage Assigned";
		if(f.realmGet$performances().size()>0 && f.realmGet$performances().get(0).realmGet$stage()!=null) {
			String s = f.realmGet$performances().get(0).realmGet$stage().getName();
			if(s.equals("MAIN_STAGE")) {
				s = "Main Stage";
			}
			stage = s;
		}
		holder.stage.setText(stage);
		
		/* Setting image */
		
		Picasso.with(activity).cancelRequest(holder.cover);
		// The pending load on a reused row is cancelled above so an older image cannot land on
		// this band; the source is then the festival photo, else the band's photo, else the
		// placeholder drawn directly.
		if(f.getPhoto()==null || f.getPhoto().equals("")) {// If there is no festival photo, fall back to the band photo
			if(f.realmGet$band()==null || f.realmGet$band().getPhoto_url()==null || f.realmGet$band().getPhoto_url().equals("")) {
				Drawable placeholder = activity.getResources().getDrawable(R.drawable.placeholder_magazine);
				holder.cover.setImageDrawable(placeholder);
			}
			else {
				Picasso.with(activity)
			       .load(f.realmGet$band().getPhoto_url())
			       .placeholder(R.drawable.placeholder_magazine)
			       .error(R.drawable.placeholder_magazine)
			       .into(holder.cover);
			}
		}
		else {// otherwise Picasso retrieves it from server
			Picasso.with(activity)
			       .load(f.getPhoto())
			       .placeholder(R.drawable.placeholder_magazine)
			       .error(R.drawable.placeholder_magazine)
			       .into(holder.cover);
		}	
	
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView fullName;
		TextView date;
		TextView stage;
		
		ImageView cover;
	   
	}


	public class RoundedTransformation implements Transformation {
	    private final int radius;
		private final int margin;

	    // radius is the corner radius in pixels
	    // margin is the inset from the bitmap edges in pixels
	    public RoundedTransformation(final int radius, final int margin) {
	        this.radius = radius;
	        this.margin = margin;
	    }

	    @Override
	    public Bitmap transform(final Bitmap source) {
	        final Paint paint = new Paint();
	        paint.setAntiAlias(true);
	        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

	        // The output is always a new ARGB_8888 bitmap the size of the source, so corners and
	        // margins outside the rounded rectangle stay transparent.
	        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(output);
	        // With a 100x100 source and margin 2, the drawn rectangle spans 2 to 98 on each axis,
	        // filled from the source through the clamped shader.
	        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);

	        // The new bitmap always differs from the source, so the source is recycled, as Picasso
	        // expects when a transformation returns a different bitmap.
	        if (source != output) {
	            source.recycle();
	        }

	        return output;
	    }

	    @Override
	    public String key() {
	        // Picasso caches by this key, so radius 8 and margin 2 give "rounded(radius=8,
	        // margin=2)", and different settings never share a cached result.
	        return "rounded(radius=" + radius + ", margin=" + margin + ")";
	    }
	}
		

	
}
