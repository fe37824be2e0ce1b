package com.dradavio.distortion;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradavio.distortion.Utils.Utils;

/**
 * Search Activity for artists
 * @see Activity
 */
public class SearchActivity extends Activity{
	/* Views */
	TextView header;// Header for activity
	EditText editText;// edit text for query
	View actionBar;// Custom action bar
	View erase;//Eraser button
	
	ListView resultsList;// list presenting query
	
	/* Static Fields */
	static SearchActivity activity;// activity
	static String query;// search query
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setStatusBarColor(this);
		setContentView(R.layout.search);
		/* Replacing Fonts */
		FontChangeCrawler fontChanger = new FontChangeCrawler(getAssets(),"font.otf");
		/* start fontChange */
		fontChanger.replaceFonts((ViewGroup)this.findViewById(android.R.id.content));
		
		activity = this;
		setupActionBar();
		
		resultsList = (ListView)findViewById(R.id.search_list);
		actionBar = findViewById(R.id.action_bar);
		erase = findViewById(R.id.search_erase);
		header = (TextView)findViewById(R.id.search_list_header);
		editText = (EditText)findViewById(R.id.search_input);
		
		/* TextWatcher for data input */
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				Log.e("MYLOGS",s+", "+s.length()+", "+String.valueOf(count)+", "+String.valueOf(start)+", "+String.valueOf(before));

				// The first character typed into an empty box (length 1, change at position 0)
				// swaps the action bar for the eraser before the first search runs.
				if(start==0 && s.length()==1){// When user starts typing
					actionBar.setVisibility(View.GONE);
					erase.setVisibility(View.VISIBLE);
					/* running AsyncTask for query */
					query = s.toString();
					// Each keystroke starts a new task. setAdapter builds the adapter on the
					// worker thread and posts only the ListView update to the UI thread.
					new AsyncTask<String, Void, Boolean>(){

						@Override
						protected Boolean doInBackground(String... arg0) {
							Log.e("MYLOGS","query: "+query);
							setAdapter(query);
							return true;
						}
						
						/* Executing query */
					}.execute();						
				}
				else if(s.length()==0 && before>=1){// When user is erasing text
					// All text removed (length 0 after deleting at least one character): this
					// restores the action bar and the popular list. setAdapter runs directly on
					// the UI thread here.
					erase.setVisibility(View.GONE);
					actionBar.setVisibility(View.VISIBLE);
					setAdapter("popular");
				}
				else if(s.length()>=1 ){ // Otherwise
					/* running AsyncTask for query */
					query = s.toString();
					new AsyncTask<String, Void, Boolean>(){

						@Override
						protected Boolean doInBackground(String... arg0) {
							Log.e("MYLOGS","query: "+query);
							setAdapter(query);
							return true;
						}
						/* Executing query */
					}.execute();	
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			
			}
		});
		
		//Click Listener for the erase button
		erase.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged with length 0, which restores the action
				// bar and the popular list.
				editText.setText("");
			}
		});
		
		//Opening the selected artist
		resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,long arg3) {
				TextView idView = (TextView)view.findViewById(R.id.artist_id);
				// The hidden artist_id view holds the band id as decimal text, set by
				// SearchAdapter.getView. Text that is not a number makes Long.valueOf throw
				// NumberFormatException.
				Long festivalBandId = Long.valueOf((String) idView.getText());
				Intent festival = new Intent(view.getContext(),FestivalBandActivity.class);
				festival.putExtra("festivalBandId", festivalBandId);
				activity.startActivity(festival);
				activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
		
		/* Setting basic results list and default header */
		setAdapter("popular");
	}
	
	/**
	 * Sets the action bar
	 * @return  void
	 */
	private void setupActionBar() {
		// Custom Action bar
		View parent = findViewById(R.id.parent);
		parent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Goes up to the declared parent, with the reverse of the animation used when
				// opening an artist.
				NavUtils.navigateUpFromSameTask(activity);
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		});
		// Modifying icon color
		ImageView ui = (ImageView)parent.findViewById(R.id.parent_icon);
		Utils.paintDrawable(activity, R.color.button_color, ui);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Points the static reference back at the visible instance, because the listeners and
		// setAdapter go through it.
		activity = this;
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Setting the adapter for ListView
	 * @param  query The query to which results to bring
	 * @return  void
	 */
	public void setAdapter(String query){
		
		final SearchAdapter adapter = new SearchAdapter(activity,query,header);
		// ListView may only be changed on the UI thread, so the callers on worker threads post the
		// swap.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				resultsList.setAdapter(adapter);
			}
		});
	}

}
