/*
 * Shows the user screen: favorited festival bands and stage events, whose ids are read from
 * SharedPreferences and looked up in Realm, plus a Facebook login/logout toggle and a share
 * button. onCreate sets up the views, creates the CallbackManager that LoginManager reports to,
 * and builds the favorites list. onActivityResult hands results to that manager so the login
 * callback fires. After login a Graph request stores the profile picture URL and name through
 * Utils, and onCreate reads them back whenever a token exists. The Realm instance and token
 * tracker opened during setup are released in onDestroy.
 */
package com.dradavio.distortion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.dradavio.distortion.Realm.Day;
import com.dradavio.distortion.Realm.FestivalBand;
import com.dradavio.distortion.Realm.Performance;
import com.dradavio.distortion.Realm.Stage;
import com.dradavio.distortion.Realm.StageEvent;
import com.dradavio.distortion.Utils.Utils;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserActivity extends Activity {

	/**
	 * Registered with LoginManager in setUpFacebookLogin and fed by onActivityResult; both must
	 * use this same instance for login results to arrive.
	 */
	private CallbackManager callbackManager;

	private ShareDialog shareDialog;
	private FontChangeCrawler fontChanger;
	/**
	 * Holds this activity so the anonymous listeners below can reach it.
	 */
	private Activity activity;
	/**
	 * Opened in onCreate and closed in onDestroy; the RealmResults read in listFavorites are only
	 * usable while it is open.
	 */
	private Realm realm;
	/**
	 * The favorites list; the remove buttons use its child count to decide when to show the empty
	 * label.
	 */
	LinearLayout container;
	/**
	 * Assigned in setUpFacebookLogin, which onCreate runs, and stopped in onDestroy.
	 */
	private AccessTokenTracker accessTokenTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setStatusBarColor(this);
		activity = this;
		// Must be open before listFavorites runs its queries further down.
		realm = Realm.getDefaultInstance();
		setContentView(R.layout.user);

		fontChanger = new FontChangeCrawler(getAssets(), "font.otf");
		// Only covers views present now; rows added later by addFavorite and addStageFavorite get
		// their own replaceFonts call.
		fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));

		setupActionBar();

		// Created before setUpFacebookLogin registers the login callback with it.
		callbackManager = CallbackManager.Factory.create();
		setUpFacebookLogin(activity, callbackManager);

		setUpInvite();

		listFavorites();
		// The cached picture and name are restored only while a current access token exists.
		if (isLoggedIn()) {
			String profilePicture = Utils.getPreference(activity, "profile_picture");
			setProfilePicture(profilePicture);
			String profileName = Utils.getPreference(activity, "profile_name");
			setProfileName(profileName);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stops token callbacks before the Realm is closed and the activity goes away.
		accessTokenTracker.stopTracking();
		realm.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("MYLOGS", "onActivityResult() called with: " + "requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
		// Without this forwarding the FacebookCallback registered in setUpFacebookLogin never gets
		// onSuccess, onCancel or onError.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private void setupActionBar() {
		// The dialog created here is the one the share button in setUpInvite shows, so this must
		// run before any share click.
		shareDialog = new ShareDialog(this);
		TextView titleTV = (TextView) findViewById(R.id.user_action_bar).findViewById(R.id.action_title);
		titleTV.setText(this.getResources().getString(R.string.menu_title));
		View parent = findViewById(R.id.parent);
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NavUtils.navigateUpFromSameTask(activity);
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		});
		ImageView ui = (ImageView) parent.findViewById(R.id.parent_icon);
		Utils.paintDrawable(activity, R.color.button_color, ui);
	}

	/**
	 * Returns only the entries of the "user_favorites" file whose value is true; for {"12": true,
	 * "15": false} the result holds only "12". Each value in that file must be a Boolean, since
	 * the cast is only checked when getValue is read.
	 */
	private List<Map.Entry<String, Boolean>> getFavorites() {
		List<Map.Entry<String, Boolean>> results = new ArrayList<>();
		SharedPreferences favs = activity.getBaseContext().getSharedPreferences("user_favorites", Context.MODE_PRIVATE);
		Map<String, Boolean> map = (Map<String, Boolean>) favs.getAll();
		Iterator<Map.Entry<String, Boolean>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Boolean> e = it.next();
			if (e.getValue()) {
				results.add(e);
			}
		}
		return results;
	}

	/**
	 * Same filter as getFavorites, applied to the "user_favorites_events" file that holds stage
	 * event ids.
	 */
	private List<Map.Entry<String, Boolean>> getStageEventFavorites() {
		List<Map.Entry<String, Boolean>> results = new ArrayList<>();
		SharedPreferences favs = activity.getBaseContext().getSharedPreferences("user_favorites_events", Context.MODE_PRIVATE);
		Map<String, Boolean> map = (Map<String, Boolean>) favs.getAll();
		Iterator<Map.Entry<String, Boolean>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Boolean> e = it.next();
			if (e.getValue()) {
				results.add(e);
			}
		}
		return results;
	}


	private void listFavorites() {
		container = (LinearLayout) findViewById(R.id.favorites_list);
		// Clearing first keeps a repeated call from duplicating rows.
		container.removeAllViews();

		RealmQuery<FestivalBand> query = realm.where(FestivalBand.class);
		RealmQuery<StageEvent> queryEvents = realm.where(StageEvent.class);
		List<Map.Entry<String, Boolean>> favorites = getFavorites();
		List<Map.Entry<String, Boolean>> favEvents = getStageEventFavorites();
		// With no favorites of either kind the list is hidden and the empty label keeps its
		// visibility.
		if (favorites.size() == 0 && favEvents.size() == 0) {
			container.setVisibility(View.GONE);
		} else {
			findViewById(R.id.empty_favorites_label).setVisibility(View.GONE);
			int i;
			// Builds one OR query from the keys; keys "12" and "15" give equalTo(id,
			// 12).or().equalTo(id, 15). Each key must parse as a long, or Long.valueOf throws
			// NumberFormatException.
			if (favorites.size() > 0) {
				for (i = 0; i < favorites.size(); i++) {
					// or() is placed only between conditions, never before the first.
					if (i > 0) {
						query = query.or();
					}
					query = query.equalTo("id", Long.valueOf(favorites.get(i).getKey()));
				}
				// Bands are listed by name, A to Z; the events below keep the order findAll
				// returns.
				RealmResults<FestivalBand> fBands = query.findAllSorted("name", Sort.ASCENDING);
				for (i = 0; i < fBands.size(); i++) {
					FestivalBand fBand = fBands.get(i);
					// Bands with no performances are skipped because addFavorite reads performance
					// 0.
					if (fBand.realmGet$performances().size() > 0) {
						addFavorite(fBand);
					}
				}
			}
			if (favEvents.size() > 0) {
				for (i = 0; i < favEvents.size(); i++) {
					if (i > 0) {
						queryEvents = queryEvents.or();
					}
					queryEvents = queryEvents.equalTo("id", Long.valueOf(favEvents.get(i).getKey()));
				}
				RealmResults<StageEvent> events = queryEvents.findAll();
				for (i = 0; i < events.size(); i++) {
					StageEvent stageEvent = events.get(i);
					addStageFavorite(stageEvent);
				}
			}
		}
	}

	/**
	 * Inflates one favorite row for a band, filling stage, hour and date from its first
	 * performance, and wires open and remove actions.
	 */
	private void addFavorite(final FestivalBand fBand) {
		LayoutInflater inflater = (LayoutInflater) getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout fav = (LinearLayout) inflater.inflate(R.layout.user_favorite, null);
		fontChanger.replaceFonts(fav);
		Performance performance = fBand.realmGet$performances().get(0);
		final long fBandId = fBand.getId();
		SquareImageView image = (SquareImageView) fav.findViewById(R.id.user_favorite_image);
		// Image fallback order: the band's own photo, then the linked band's photo_url, then the
		// static placeholder; null and empty strings both count as missing.
		if (fBand.getPhoto() != null && !fBand.getPhoto().equals("")) {
			Picasso.with(activity).load(fBand.getPhoto()).placeholder(R.drawable.placeholder_magazine).into(image);
		} else if (fBand.realmGet$band() != null && fBand.realmGet$band().getPhoto_url() != null && !fBand.realmGet$band().getPhoto_url().equals("")) {
			Picasso.with(activity).load(fBand.realmGet$band().getPhoto_url()).placeholder(R.drawable.placeholder_magazine).into(image);
		} else {
			Drawable placeholder = getResources().getDrawable(R.drawable.placeholder_magazine);
			image.setImageDrawable(placeholder);
		}
		TextView name = (TextView) fav.findViewById(R.id.user_favorite_name);
		name.setText(fBand.getName());

		TextView stage = (TextView) fav.findViewById(R.id.user_favorite_stage);
		// Shows the empty_stage text when the first performance has no stage.
		if (performance.realmGet$stage() != null) {
			stage.setText(fBand.realmGet$performances().get(0).realmGet$stage().getName());
		} else {
			stage.setText(getResources().getString(R.string.empty_stage));
		}
		TextView hour = (TextView) fav.findViewById(R.id.user_favorite_hour);
		hour.setText(Utils.getTime(performance.getTime()));

		TextView date = (TextView) fav.findViewById(R.id.user_favorite_date);
		String d = "";
		// The date stays blank without a day; Utils.getDaysStrFestItem takes a list, given here
		// with one element.
		if (performance.realmGet$day() != null) {
			List<Day> days = new ArrayList<>();
			days.add(performance.realmGet$day());
			d = Utils.getDaysStrFestItem(days);
		}
		date.setText(d);

		fav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, FestivalBandActivity.class);
				// The id is captured as a long before the listener, so the click never reads the
				// Realm object.
				intent.putExtra("festivalBandId", fBandId);
				intent.putExtra("caller", "UserActivity");
				activity.startActivity(intent);
			}
		});

		View favoriteButton = fav.findViewById(R.id.user_favorite_button);
		ImageView favoriteIcon = (ImageView) favoriteButton.findViewById(R.id.user_favorite_button_image);
		Utils.paintDrawable(activity, R.color.button_color, favoriteIcon);
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the key, not setting it false, drops the favorite; apply writes
				// asynchronously. The row is then removed, and after the last row the empty label
				// returns.
				SharedPreferences.Editor edit = getSharedPreferences("user_favorites", Context.MODE_PRIVATE).edit();
				edit.remove(String.valueOf(fBandId));
				edit.apply();
				container.removeView(fav);
				if (container.getChildCount() == 0) {
					container.setVisibility(View.GONE);
					findViewById(R.id.empty_favorites_label).setVisibility(View.VISIBLE);
				}
			}
		});
		container.addView(fav);
	}

	/**
	 * Builds a row in the same layout for a stage event: the stage's name as title and its short
	 * description as subtitle. The stage is read without a null check, so each favorited event
	 * needs one.
	 */
	private void addStageFavorite(final StageEvent stageEvent) {
		LayoutInflater inflater = (LayoutInflater) getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout fav = (LinearLayout) inflater.inflate(R.layout.user_favorite, null);
		fontChanger.replaceFonts(fav);
		Stage stage = stageEvent.realmGet$stage();
		final long stageEventId = stageEvent.getId();
		SquareImageView image = (SquareImageView) fav.findViewById(R.id.user_favorite_image);
		// Uses the event photo when it is non-null and non-empty, else the placeholder.
		if(stageEvent.getPhotoUrl() != null && !stageEvent.getPhotoUrl().equals("")){
			Picasso.with(activity).load(stageEvent.getPhotoUrl()).placeholder(R.drawable.placeholder_magazine).into(image);
		}else {
			Drawable placeholder = getResources().getDrawable(R.drawable.placeholder_magazine);
			image.setImageDrawable(placeholder);
		}
		TextView name = (TextView) fav.findViewById(R.id.user_favorite_name);
		name.setText(stage.getName());
		TextView subTitle = (TextView) fav.findViewById(R.id.user_favorite_stage);
		subTitle.setText(stage.getShort_description());
		TextView hour = (TextView) fav.findViewById(R.id.user_favorite_hour);
		hour.setText(Utils.getTime(stageEvent.getOpeningTime()));

		TextView date = (TextView) fav.findViewById(R.id.user_favorite_date);
		String d = "";
		if (stageEvent.realmGet$day() != null) {
			List<Day> days = new ArrayList<>();
			days.add(stageEvent.realmGet$day());
			d = Utils.getDaysStrFestItem(days);
		}
		date.setText(d);

		fav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, FestivalBandActivity.class);
				// Only the event id is passed here, with no caller extra as in band rows; the id
				// is read from the Realm object at click time.
				intent.putExtra("stageEventId", stageEvent.getId());
				activity.startActivity(intent);
			}
		});

		View favoriteButton = fav.findViewById(R.id.user_favorite_button);
		ImageView favoriteIcon = (ImageView) favoriteButton.findViewById(R.id.user_favorite_button_image);
		Utils.paintDrawable(activity, R.color.button_color, favoriteIcon);
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same removal as band rows, but against the events preferences file.
				SharedPreferences.Editor edit = getSharedPreferences("user_favorites_events", Context.MODE_PRIVATE).edit();
				edit.remove(String.valueOf(stageEventId));
				edit.apply();
				container.removeView(fav);
				if (container.getChildCount() == 0) {
					container.setVisibility(View.GONE);
					findViewById(R.id.empty_favorites_label).setVisibility(View.VISIBLE);
				}
			}
		});
		container.addView(fav);
	}

	/**
	 * Tints the share icon white and opens the Facebook share dialog with a fixed title,
	 * description, store link and image.
	 */
	private void setUpInvite() {
		View v = findViewById(R.id.share_button);
		ImageView fbIcon = (ImageView) v.findViewById(R.id.share_icon_image);
		Utils.paintDrawable(this, R.color.white, fbIcon);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("MYLOGS", "Sharing");
				// When the dialog cannot show link content the click does nothing.
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					ShareLinkContent linkContent = new ShareLinkContent.Builder()
							.setContentTitle("DISTORTION Festival")
							.setContentDescription(
									"Check out DISTORTION Festival App.")
							.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.dradavio.distortion_new&hl=en"))
							.setImageUrl(Uri.parse("https://cdn.example/share_image.jpg"))
							.build();
					shareDialog.show(linkContent);
				}
			}
		});
	}

	/**
	 * Makes the custom button toggle login and logout, registers the login result callback, and
	 * creates the tracker that resets the profile view on logout.
	 */
	private void setUpFacebookLogin(final Activity activity, CallbackManager callbackManager) {

		RelativeLayout loginButton = (RelativeLayout) activity.findViewById(R.id.facebook_login_button);
		ImageView fbIcon = (ImageView) loginButton.findViewById(R.id.facebook_letter_icon_image);
		Utils.paintDrawable(this, R.color.white, fbIcon);
		// The label is set from the login state at setup time; later changes come from the
		// callbacks below.
		if (isLoggedIn()) {
			((TextView) activity.findViewById(R.id.facebook_login_label)).setText(R.string.user_logout_facebook_label);
		}
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isLoggedIn()) {
					// Asks for these read permissions on login; a token being present is the only
					// test for choosing login or logout.
					LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile", "user_location", "user_friends", "user_events", "user_likes", "user_actions.music"));
				} else {
					LoginManager.getInstance().logOut();
				}

			}
		});
		/*
		* When user press "OK" AFTER Facebook approval, you can get basic information from here
		* */
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						AccessToken token = loginResult.getAccessToken();
						// The token is passed along, but the Graph request is built from the
						// current access token.
						getFBUserProfilePicture(token);
						((TextView) activity.findViewById(R.id.facebook_login_label)).setText(R.string.user_logout_facebook_label);
					}

					@Override
					public void onCancel() {
						Log.e("MYLOGS", "Login Cancel");
					}

					@Override
					public void onError(FacebookException exception) {
						Log.e("MYLOGS", "Login Error");
						exception.printStackTrace();
					}
				});

		// The SDK tracker starts tracking when constructed; it reacts only when the new token is
		// null, resetting picture, label and name.
		accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(
					AccessToken oldAccessToken,
					AccessToken currentAccessToken) {

				if (currentAccessToken == null) {
					//User logged out
					setProfilePicture(null);
					((TextView) activity.findViewById(R.id.facebook_login_label)).setText(R.string.user_login_facebook_label);
					// The empty string clears the label, unlike null, which setProfileName
					// ignores.
					setProfileName("");
				}
			}
		};
	}

	/**
	 * True whenever any current token exists; its expiry is not checked here.
	 */
	private boolean isLoggedIn() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null;
	}

	private void getFBUserProfilePicture(AccessToken accessToken) {
		Bundle params = new Bundle();
		// Requests id, name, cover and a large picture; only picture and name are read back.
		params.putString("fields", "id,name,cover,picture.type(large)");
		new GraphRequest(AccessToken.getCurrentAccessToken(), "me", params, HttpMethod.GET,
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						// A null response is skipped; a missing field or null JSON body raises an
						// exception that is caught and printed.
						if (response != null) {
							try {
								JSONObject data = response.getJSONObject();
								// Picture URL and name are stored and shown only when the response
								// has a picture; a missing name then aborts before anything is
								// shown.
								if (data.has("picture")) {
									String profilePicUrl = data.getJSONObject("picture").getJSONObject("data").getString("url");
									Utils.changePreferences(activity, "profile_picture", profilePicUrl);
									String name = data.getString("name");
									Utils.changePreferences(activity, "profile_name", name);

									Log.e("MYLOGS", "Facebook Profile Pick Url: " + profilePicUrl);
									setProfilePicture(profilePicUrl);
									setProfileName(name);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}).executeAsync();
	}

	private void setProfilePicture(String profilePicUrl) {
		CircularImageView cover = (CircularImageView) findViewById(R.id.user_login_image);
		// A null URL loads the default user image; otherwise that image is the placeholder while
		// the URL loads.
		if (profilePicUrl != null) {
			Picasso.with(activity).load(profilePicUrl).placeholder(R.drawable.user_default_image).into(cover);
		} else {
			Picasso.with(activity).load(R.drawable.user_default_image).into(cover);
		}
	}

	private void setProfileName(String profileName) {
		TextView tv = (TextView) findViewById(R.id.user_login_label);
		// A null name leaves the label's current text in place.
		if (profileName != null) {
			tv.setText(profileName);
		}
	}
}
