/*
 * Shows a detail screen for either a festival band or a stage event, picked by which id extra the
 * launching intent carries. onCreate loads that record from a Realm opened on the UI thread, then
 * fills the action bar, biography or description, cover image, date and stage label, and favorite
 * toggle, each of which branches on isStageEvent. When the local record lacks videos, a biography
 * or a long description and the network is up, an AsyncTask writes downloaded JSON into Realm on a
 * background thread. Its onPostExecute refreshes the UI Realm and reads the record again before
 * showing it. Band videos play as embedded YouTube pages in WebViews that are paused in onPause,
 * and favorites live in SharedPreferences.
 */
package com.dradavio.distortion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.dradavio.distortion.Realm.BandBiography;
import com.dradavio.distortion.Realm.Day;
import com.dradavio.distortion.Realm.FestivalBand;
import com.dradavio.distortion.Realm.StageEvent;
import com.dradavio.distortion.Realm.Video;
import com.dradavio.distortion.Utils.Utils;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FestivalBandActivity extends YouTubeBaseActivity{

	/**
	 * Every WebView made by initializeVideos, kept so pauseVideos can reach them; it is only
	 * allocated for bands, which is why onPause skips pausing for stage events.
	 */
	private ArrayList<WebView> videoViews;

	/**
	 * Same object as this, used by the anonymous listeners and tasks where this would mean the
	 * inner class.
	 */
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Live Realm objects from the UI-thread Realm; only the one matching isStageEvent is set, and
	 * the other stays null.
	 */
	private FestivalBand fBand;
	private StageEvent stageEvent;

	private boolean isStageEvent;

	/**
	 * Opened in onCreate and closed in onDestroy, so fBand and stageEvent can only be read between
	 * those calls.
	 */
	private Realm realm;

	private ShareDialog shareDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.festival_band);
		FontChangeCrawler fontChanger = new FontChangeCrawler(getAssets(), "font.otf");
		fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
		realm = Realm.getDefaultInstance();
		Utils.setStatusBarColor(this);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		shareDialog = new ShareDialog(this);

		// Both extras default to 0, which means "absent"; the band id is tested first, so when
		// both are present the screen shows the band.
		final long festivalBandId = getIntent().getLongExtra("festivalBandId", 0);
		final long stageEventId = getIntent().getLongExtra("stageEventId", 0);

		if (festivalBandId != 0){
			isStageEvent = false;

			fBand = realm.where(FestivalBand.class)
					.equalTo("id", festivalBandId)
					.findFirst();
			// Created before initVideos runs, because initializeVideos adds to this list.
			videoViews = new ArrayList<WebView>();
			Log.e("FestivalBand", "ID: " + fBand.getId() + ", Name:" + fBand.getName());
			initVideos();
		}else if (stageEventId != 0){
			isStageEvent = true;

			stageEvent = realm.where(StageEvent.class)
					.equalTo("id", stageEventId)
					.findFirst();
		}

		// These run after the record is loaded and isStageEvent is set, since every one of them
		// reads those fields.
		setupActionBar();
		initBio();
		initCover();
		initLabel();
		setUpFavorite();

		View festFooter = findViewById(R.id.dradavio_footer);
		// The footer opens a fixed web page in whatever app handles ACTION_VIEW for that URI.
		festFooter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse("https://www.app-vendor.example");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!isStageEvent){
			pauseVideos();
		}
	}

	@Override
	public void onDestroy() {
		realm.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after the activity finishes, so the back transition slides in from the left
		// instead of using the default animation.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	public void initCover() {
		ImageView cover = (ImageView) activity.findViewById(R.id.cover);
		String url;
		// Bands get their image URL from Utils, while stage events use the photo URL stored on the
		// event; a null URL shows the placeholder without loading anything.
		if (!isStageEvent){
			url = Utils.getImageUrl(fBand);
		}else{
			url = stageEvent.getPhotoUrl();
		}
		if (url != null) {
			Picasso.with(this)
					.load(url)
					.placeholder(R.drawable.festival_band_placeholder)
					.into(cover);
		} else {
			//No Image
			Drawable placeholder = getResources().getDrawable(R.drawable.festival_band_placeholder);
			cover.setImageDrawable(placeholder);
		}
	}

	public void initLabel(){
		String name;
		String subTitle;
		String dayWeek="";
		String dayMonth="";


		if (!isStageEvent){
			// Only the first performance is used, both for the date and for the stage name further
			// down.
			if (fBand.realmGet$performances().size() > 0 && fBand.realmGet$performances().get(0).realmGet$day() != null){
				Day day = fBand.realmGet$performances().get(0).realmGet$day();

				Calendar c = Calendar.getInstance();
				c.setTime(day.getDate());
				// Calendar numbers days Sunday=1 to Saturday=7, so subtracting 1 gives an index
				// from 0 to 6; a Saturday gives 7-1=6.
				dayWeek = Utils.getDayOfWeek(c.get(Calendar.DAY_OF_WEEK)-1);
				dayMonth = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
			}

			name = fBand.getName();
			// Stays as the subtitle unless the first performance has a stage; only the raw name
			// "MAIN_STAGE" is reworded, and other names show as stored.
			subTitle = "No Stage Assigned";

			if (fBand.realmGet$performances().size() > 0 && fBand.realmGet$performances().get(0).realmGet$stage() != null){
				String stageName = fBand.realmGet$performances().get(0).realmGet$stage().getName();
				if (stageName.equals("MAIN_STAGE")){
					stageName = "Main Stage";
				}
				subTitle = stageName;
			}
		}else{
			// Unlike bands, a stage event is read with no null check on its day or stage, so both
			// are expected to exist.
			Day day = stageEvent.realmGet$day();

			Calendar c = Calendar.getInstance();
			c.setTime(day.getDate());
			dayWeek = Utils.getDayOfWeek(c.get(Calendar.DAY_OF_WEEK)-1);
			dayMonth = String.valueOf(c.get(Calendar.DAY_OF_MONTH));

			name = stageEvent.realmGet$stage().getName();
			if (stageEvent.realmGet$stage().getShort_description() != null){
				subTitle = stageEvent.realmGet$stage().getShort_description();
			}else{
				subTitle = "";
			}
		}

		TextView dm = (TextView) findViewById(R.id.day_month);
		TextView dw = (TextView) findViewById(R.id.day_week);
		// dayMonth is empty only for a band with no dated first performance, and then the whole
		// date block is hidden.
		if (!dayMonth.equals("")){
			dm.setText(dayMonth);
			dw.setText(dayWeek);
		}else{
			findViewById(R.id.date_of_per).setVisibility(View.GONE);
		}
		TextView nameTV = (TextView) findViewById(R.id.show_name);
		nameTV.setText(name);
		TextView stageTV = (TextView) findViewById(R.id.stage);
		stageTV.setText(subTitle);
	}

	private void initVideos() {
		Log.e("MYLOGS", "Init Videos");
		// With no network nothing is loaded and the video container keeps its layout contents;
		// stored videos are only shown when online.
		if (Utils.isNetworkAvailable(activity)) {
			List<Video> videos = getVideoList(fBand);
			if (videos.size() > 0) {
				initializeVideos(videos);
			} else {
				//Network is online, get data from server
				new VideoSyncTask() {
					@Override
					protected void onPostExecute(Boolean success) {
						Log.e("MYLOGS", "Videos onPostExecute");
						// A screen closed before the fetch returned has closed its Realm, and has
						// nothing left to show.
						if (isDestroyed()) return;
						// refresh makes the UI-thread Realm see the rows the background task
						// committed, so the lists read next include the new videos.
						realm.refresh();
						List<Video> videos = getVideoList(fBand);
						if (videos.size() > 0) {
							initializeVideos(videos);
						}
					}
				}.execute("https://www.app-vendor.example/festival-bands/" + fBand.getId() + "/videos.json");
			}
		}
	}

	private void initBio(){
		Log.e("MYLOGS", "initBio");
		String bandBio;
		// Biography sources in order: the stored one if online and present, otherwise a download,
		// and when offline only the stored one with a fallback text.
		if (!isStageEvent){
			if (Utils.isNetworkAvailable(activity)) {
				BandBiography bb = getBandBiography(fBand);
				if (bb != null) {
					setBio(bb.getBiography());
				} else {
					//Network is online, get data from server
					new BioSyncTask() {
						@Override
						protected void onPostExecute(Boolean success) {
							Log.e("MYLOGS", "bio onPostExecute");
							if (isDestroyed()) return;
							realm.refresh();
							BandBiography bb = getBandBiography(fBand);
							String bandBio = "No biography available";
							if (bb != null) {
								bandBio = bb.getBiography();
							}
							setBio(bandBio);
						}
					}.execute("https://www.app-vendor.example/festival-bands/" + fBand.getId() + "/band-biographies.json");
				}
			} else {
				BandBiography bb = getBandBiography(fBand);
				bandBio = "No biography available";
				if (bb != null) {
					bandBio = bb.getBiography();
				}
				setBio(bandBio);
			}
		}else{
			if (Utils.isNetworkAvailable(activity)) {
				// An empty long description counts as missing, like null, so it triggers a
				// download when online or the fallback text when offline.
				if (stageEvent.getLong_description() != null && !stageEvent.getLong_description().equals("")){
					setBio(stageEvent.getLong_description());
				}else {
					//Network is online, get data from server
					new StageEventTask() {
						@Override
						protected void onPostExecute(Boolean success) {
							Log.e("MYLOGS", "stageEvent onPostExecute");
							if (isDestroyed()) return;
							realm.refresh();
							String longDescription = "There is no description for this event";
							if (stageEvent.getLong_description() != null && !stageEvent.getLong_description().equals("")) {
								longDescription = stageEvent.getLong_description();
							}
							setBio(longDescription);
						}
					}.execute("https://www.app-vendor.example/stage-events/" + stageEvent.getId() + ".json");
				}
			} else {
				String longDescription = "There is no description for this event";
				if (stageEvent.getLong_description() != null && !stageEvent.getLong_description().equals("")) {
					longDescription = stageEvent.getLong_description();
				}
				setBio(longDescription);
			}
		}
	}

	private void setUpFavorite(){
		// Two icons are kept in the layout and exactly one is visible at a time to show the
		// favorite state.
		final ImageView favorite = (ImageView) findViewById(R.id.favorite_icon);
		Utils.paintDrawable(activity, R.color.button_color, favorite);
		final ImageView notFavorite = (ImageView) findViewById(R.id.not_favorite_icon);
		Utils.paintDrawable(activity, R.color.button_color, notFavorite);

		boolean isFavorite;
		if (!isStageEvent){
			// Band and event favorites are kept in separate preference files, keyed by the record
			// id as a string, so a band and an event with the same id don't clash.
			isFavorite = getSharedPreferences("user_favorites", Context.MODE_PRIVATE).getBoolean(String.valueOf(fBand.getId()), false);
		}else{
			isFavorite = getSharedPreferences("user_favorites_events", Context.MODE_PRIVATE).getBoolean(String.valueOf(stageEvent.getId()), false);
		}

		if (isFavorite){
			favorite.setVisibility(View.VISIBLE);
			notFavorite.setVisibility(View.GONE);
		}else{
			favorite.setVisibility(View.GONE);
			notFavorite.setVisibility(View.VISIBLE);
		}

		View favoriteContainer = findViewById(R.id.user_favorite_button);
		favoriteContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The current state is read again from preferences on each click rather than from
				// the icons, so the toggle follows the stored value.
				boolean isFavorite;
				SharedPreferences.Editor edit;
				if (!isStageEvent) {
					isFavorite = getSharedPreferences("user_favorites", Context.MODE_PRIVATE).getBoolean(String.valueOf(fBand.getId()), false);
					edit = getSharedPreferences("user_favorites", Context.MODE_PRIVATE).edit();
				}else{
					isFavorite = getSharedPreferences("user_favorites_events", Context.MODE_PRIVATE).getBoolean(String.valueOf(stageEvent.getId()), false);
					edit = getSharedPreferences("user_favorites_events", Context.MODE_PRIVATE).edit();
				}
				if (isFavorite) {
					favorite.setVisibility(View.GONE);
					notFavorite.setVisibility(View.VISIBLE);
					if (!isStageEvent) {
						// Unfavoriting removes the key instead of storing false; a missing key
						// reads as false through the default above.
						edit.remove(String.valueOf(fBand.getId()));
					}else{
						edit.remove(String.valueOf(stageEvent.getId()));
					}
				} else {
					favorite.setVisibility(View.VISIBLE);
					notFavorite.setVisibility(View.GONE);
					if (!isStageEvent) {
						edit.putBoolean(String.valueOf(fBand.getId()), true);
					}else{
						edit.putBoolean(String.valueOf(stageEvent.getId()), true);
					}
				}
				// apply writes asynchronously; the icons have already been switched, so the screen
				// updates before the write finishes.
				edit.apply();
			}
		});
	}

	void pauseVideos() {
		for (WebView view : videoViews) {
			try {
				// Calls WebView.onPause with no arguments through reflection; any exception is
				// printed and the loop goes on with the next view.
				Class.forName("android.webkit.WebView")
						.getMethod("onPause", (Class[]) null)
						.invoke(view, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void initializeVideos(List<Video> videos){
		LinearLayout container = (LinearLayout) findViewById(R.id.thumbnail_container);
		// The container is emptied first so a second call doesn't stack thumbnails; videoViews,
		// however, only grows.
		container.removeAllViews();
		for (int i = 0; i < videos.size(); i++) {
			final Video video = videos.get(i);

			// Inflated with no parent and then added, so each item is its own FrameLayout holding
			// a WebView and a progress overlay.
			FrameLayout vid = (FrameLayout) inflater.inflate(R.layout.video_webview_item, null);

			final WebView webView = (WebView) vid.findViewById(R.id.mWebView);

			final RelativeLayout bar = (RelativeLayout) vid.findViewById(R.id.video_progress);

			container.addView(vid);
			videoViews.add(webView);

			webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

			WebSettings webSettings = webView.getSettings();
			// JavaScript is enabled so the embedded page's scripts can run the player.
			webSettings.setJavaScriptEnabled(true);
			webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			// LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one, before going to
			// the network.
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webView.getSettings().setAppCacheEnabled(true);
			// Each page is a black, full-width iframe 230 pixels tall that points at the video's
			// YouTube embed URL with fs=1 and the fullscreen attributes set.
			String frameVideo = "<html><body style=\"background-color:black;padding:0;margin:0\"><iframe style=\"background-color:black\" width=\"100%\" height=\"230\" src=\"https://www.youtube.com/embed/" + video.getYoutube_id() +
					"?fs=1\" frameborder=\"0\" allowfullscreen=\"allowfullscreen\" mozallowfullscreen=\"mozallowfullscreen\" msallowfullscreen=\"msallowfullscreen\" oallowfullscreen=\"oallowfullscreen\" webkitallowfullscreen=\"webkitallowfullscreen\"></iframe></body></html>";
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					view.setVisibility(View.VISIBLE);
					bar.setVisibility(View.GONE);
				}
			});
			webView.loadData(frameVideo, "text/html", "utf-8");
		}
	}

	public void setBio(String bandBio){

		ExpandableTextView expTv1 = (ExpandableTextView) findViewById(R.id.expand_text_view);
		TextView tv = (TextView) expTv1.findViewById(R.id.expandable_text);
		// The HTML is parsed twice. The first pass decodes escaped markup to text and the second
		// renders it. Example: "&lt;b&gt;Hi&lt;/b&gt;" becomes "<b>Hi</b>", which then shows a
		// bold "Hi".
		String band = Html.fromHtml(bandBio).toString();
		expTv1.setText(Html.fromHtml(band));
		// Lets links in the rendered HTML be tapped inside the expandable text.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void setupActionBar(){
		View v = findViewById(R.id.action_bar);

		View parent = v.findViewById(R.id.parent);
		ImageView ui = (ImageView) parent.findViewById(R.id.parent_icon);
		Utils.paintDrawable(activity, R.color.button_color, ui);

		parent.findViewById(R.id.parent)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Launched from FestivalActivity, the up button pops back within the same
						// task; any other caller, or none, starts a new FestivalActivity for the
						// record's festival.
						String caller = getIntent().getStringExtra("caller");
						if (caller != null && caller.equals("FestivalActivity")){
						//Normal user behavior
						NavUtils.navigateUpFromSameTask(activity);
						overridePendingTransition(R.anim.left_in, R.anim.right_out);
					}else{
						Intent upIntent = new Intent(activity, FestivalActivity.class);

						if (!isStageEvent){
						upIntent.putExtra("festivalId", fBand.getFestival_id());
					}else{
						upIntent.putExtra("festivalId", stageEvent.realmGet$stage().getFestival_id());
					}
						startActivity(upIntent);
						overridePendingTransition(R.anim.left_in, R.anim.right_out);
					}
					}
				});
	}

	/**
	 * Joins the festival-specific biographies with the band-level ones and takes the first, so a
	 * festival-specific biography wins when both exist; returns null when the band link is null or
	 * both lists are empty.
	 */
	public BandBiography getBandBiography(FestivalBand festivalBand){
		BandBiography biography = null;

		if(festivalBand.realmGet$band() != null) {
			if (festivalBand.realmGet$bandBiographies() != null || festivalBand.realmGet$band().realmGet$bandBiographies() != null) {

				List<BandBiography> bbList = new ArrayList<>();
				bbList.addAll(festivalBand.realmGet$bandBiographies());
				bbList.addAll(festivalBand.realmGet$band().realmGet$bandBiographies());

				if (bbList.size() > 0) {
					biography = bbList.get(0);
				}

			}
		}
		return biography;
	}

	/**
	 * Festival-band videos come first and band-level videos follow; when the band link is null the
	 * result is empty, even if the festival band has videos of its own.
	 */
	public List<Video> getVideoList(FestivalBand festivalBand){
		List<Video> videoList = new ArrayList<>();

		if(festivalBand.realmGet$band() != null) {
			videoList.addAll(festivalBand.realmGet$videos());
			videoList.addAll(festivalBand.realmGet$band().realmGet$videos());
		}
		return videoList;
	}

	/**
	 * Each task opens its own Realm on the worker thread and closes it afterward, because Realm
	 * instances can't be shared across threads.
	 */
	private class VideoSyncTask extends AsyncTask<String, Void, Boolean>{
		Exception netException;

		@Override
		protected Boolean doInBackground(final String...args) {
			Realm realm = Realm.getDefaultInstance();
			Log.e("VIDEO URL", args[0]);
			// All records are written in one transaction, and the exception is caught inside it,
			// so rows added before a failure are still committed.
			realm.executeTransaction(new Realm.Transaction() {
				@Override
				public void execute(Realm realm) {
					try {
						Log.e("MYLOGS", "video doInBackground query");

						// The response must be an object holding a "videos" array; each entry is
						// inserted or updated in Realm by Video.addOrUpdateVideo.
						JSONArray videos = Utils.getJSONObjectfromURL(args[0]).getJSONArray("videos");

						for(int i=0; i<videos.length(); i++){
							JSONObject video = videos.getJSONObject(i);
							Video.addOrUpdateVideo(video, realm);
						}
					}catch (Exception e) {
						e.printStackTrace();
						netException = e;
					}
				}

			});
			Log.e("MYLOGS", "video doInBackground end");
			realm.close();
			// The result is always null; the onPostExecute overrides above ignore it and read
			// Realm again instead.
			return null;
		}
	}

	private class StageEventTask extends AsyncTask<String, Void, Boolean>{
		Exception netException;

		@Override
		protected Boolean doInBackground(final String...args) {
			Log.e("MYLOGS", "StageEvent URL: " + args[0]);
			Realm realm = Realm.getDefaultInstance();
			realm.executeTransaction(new Realm.Transaction() {
				@Override
				public void execute(Realm realm) {
					try {
						Log.e("MYLOGS", "StageEvent doInBackground query");

						// Expects a "stage_events" array, even though the URL names a single
						// event; every entry in it is inserted or updated.
						JSONArray stageEvents = Utils.getJSONObjectfromURL(args[0]).getJSONArray("stage_events");
						Log.e("MYLOGS", "StageEvent JSON: " + stageEvents.toString());

						for(int i=0; i<stageEvents.length(); i++){
							JSONObject stageEventObj = stageEvents.getJSONObject(i);
							StageEvent.addOrUpdateStageEvent(stageEventObj, realm);
						}
					}catch (Exception e) {
						e.printStackTrace();
						netException = e;
					}
				}

			});
			Log.e("MYLOGS", "StageEvent doInBackground end");
			realm.close();
			return null;
		}
	}

	private class BioSyncTask extends AsyncTask<String, Void, Boolean>{
		Exception netException;

		@Override
		protected Boolean doInBackground(final String...args) {
			Realm realm = Realm.getDefaultInstance();
			Log.e("MYLOGS", "BIO URL: " + args[0]);
			realm.executeTransaction(new Realm.Transaction() {
				@Override
				public void execute(Realm realm) {
					try {
						Log.e("MYLOGS", "bio doInBackground query");

						// Expects a "band_biographies" array; each entry goes through
						// BandBiography.addOrUpdateBandBiography, which getBandBiography later
						// reads.
						JSONArray bandBiographies = Utils.getJSONObjectfromURL(args[0]).getJSONArray("band_biographies");
						Log.e("MYLOGS", "BIO JSON: " + bandBiographies.toString());

						for(int i=0; i<bandBiographies.length(); i++){
							JSONObject bandBiography = bandBiographies.getJSONObject(i);
							BandBiography.addOrUpdateBandBiography(bandBiography, realm);
						}
					}catch (Exception e) {
						e.printStackTrace();
						netException = e;
					}
				}

			});
			Log.e("MYLOGS", "bio doInBackground end");
			realm.close();
			return null;
		}
	}
}
