/*
 * Shows one festival's info screen. It reads the festival and its days for the current edition
 * from the local Realm database, then sets up a ticket button, footer links and a map. Which map
 * appears depends on the data and the device: an interactive map with stage markers tinted per
 * theme, a static map image when Play services are missing, or nothing when there are no
 * coordinates or no network. Lifecycle callbacks reach the embedded map view only after
 * mapInitalized is set. A location client is built in onCreate, connected from the my-location
 * button, and disconnected in onStop.
 */
package com.dradavio.distortion;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradavio.distortion.Realm.Day;
import com.dradavio.distortion.Realm.Festival;
import com.dradavio.distortion.Realm.Stage;
import com.dradavio.distortion.Utils.CustomMapView;
import com.dradavio.distortion.Utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class InfoFragment extends Fragment {



    /**
     * Read from the fragment arguments in onCreate. It is used both to find the festival record
     * and to query its stages for the map markers.
     */
    private long festivalId;
    /**
     * Opened in onCreate and closed in onDestroy. Realm objects read through it, such as festival,
     * are used by the click listeners and become invalid once it is closed.
     */
    private Realm realm;
    private Festival festival;
    LayoutInflater inflater;
    private CustomMapView mapView;
    private GoogleMap mMap;
    private LocationManager locationManager;
    View v;
    /**
     * Plain copy of this edition's days, sorted by date with the earliest first.
     */
    List<Day> days;
    FestivalActivity activity;
    Fragment frag;
    /**
     * Edition chosen by Utils.checkForFestivalEdition for the loaded festival; it filters the days
     * query.
     */
    int fEditionId;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Kept from onCreate because initMap runs later, from onActivityCreated, and must pass this
     * bundle to mapView.onCreate so the map can restore its own state.
     */
    private Bundle savedInstanceState;
    /**
     * Guards every lifecycle call forwarded to mapView. It stays false when the map container is
     * hidden or a static image is shown, so mapView is never driven in those cases.
     */
    private boolean mapInitalized;

    /**
     * Stores the id in the arguments bundle rather than a field, because the framework keeps
     * arguments and reapplies them when it recreates the fragment.
     */
    static InfoFragment newInstance(long festivalId) {
        InfoFragment f=new InfoFragment();
        Bundle args=new Bundle();
        args.putLong("festivalId", festivalId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("MYLOGS","InfoFragment onCreate");
        super.onCreate(savedInstanceState);

        this.savedInstanceState = savedInstanceState;

        mapInitalized = false;

        realm = Realm.getDefaultInstance();

        // Only works when the fragment was built through newInstance; otherwise getArguments
        // returns null.
        festivalId = getArguments().getLong("festivalId");
        // The host must be a FestivalActivity, or this cast throws. The reference is later handed
        // to the location client builder and the settings resolution dialog.
        activity = (FestivalActivity) getActivity();
        frag = this;
        // Only builds the client here; connecting waits for a tap on the my-location button.
        googleApiClient();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e("MYLOGS","InfoFragment onCreateView");
        this.inflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.info_fragment, container, false);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mapInitalized) {
            mapView.onStart();
        }
    }

    @Override
    public void onStop() {

        // Disconnects on every stop; the next my-location tap connects again.
        if(mGoogleApiClient != null){
            mGoogleApiClient.disconnect();
        }
        if(mapInitalized) {
            mapView.onStop();
        }

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mapInitalized) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if(mapInitalized) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, festival and any other object read through realm must not be touched.
        realm.close();
        if(mapInitalized) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mapInitalized) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.e("MYLOGS","InfoFragment onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // findFirst returns null when no festival has this id, and the lines after this one expect
        // a match.
        festival = realm.where(Festival.class).equalTo("id",festivalId).findFirst();
        fEditionId = Utils.checkForFestivalEdition(festival);

        // Filtering on both the edition and the festival id keeps days from other editions and
        // other festivals out of the list.
        RealmResults<Day> ds = realm.where(Day.class)
                .equalTo("festival_edition_id", fEditionId)
                .equalTo("festival_id",festival.getId())
                .findAllSorted("date", Sort.ASCENDING);

        days = new ArrayList<>();
        // subList(0, size) covers every result, so all days are copied into a plain list apart
        // from the live RealmResults.
        days.addAll(ds.subList(0, ds.size()));

        // Must run after the festival query, because initMap reads its coordinates. It also relies
        // on v, which onCreateView has already set by this point.
        initMap();

        setupFooter();

        initTicketButton();

        // Runs last so the font swap reaches every view under the root, including those the steps
        // above made visible.
        FontChangeCrawler fontChanger = new FontChangeCrawler(getActivity().getAssets(), "font.otf");
        fontChanger.replaceFonts((ViewGroup)getView());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view saves its state into outState. That bundle returns as savedInstanceState in
        // onCreate and is passed on in initMap.
        if(mapInitalized) {
            mapView.onSaveInstanceState(outState);
        }
    }

    private void initTicketButton() {
        View buyButton = v.findViewById(R.id.buy_ticket);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = festival.getTicket_url();
                if (!url.startsWith("https://") && !url.startsWith("http://")){
                    url = "http://" + url;
                }
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    private void setupFooter() {

        // Each footer icon is tinted with button_color and opens the matching festival field with
        // a view intent. Unlike the ticket URL, these values are parsed as they are, with no
        // scheme added.
        ImageView web = (ImageView) v.findViewById(R.id.footer_web);
        Utils.paintDrawable(getActivity(),R.color.button_color,web);
        web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(festival.getWebsite());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        ImageView fb = (ImageView) v.findViewById(R.id.footer_fb);
        Utils.paintDrawable(getActivity(),R.color.button_color,fb);
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(festival.getFacebook_url());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        ImageView insta = (ImageView) v.findViewById(R.id.footer_insta);
        Utils.paintDrawable(getActivity(),R.color.button_color,insta);
        insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(festival.getInstagram_hashtag());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        ImageView twitter = (ImageView) v.findViewById(R.id.footer_twitter);
        Utils.paintDrawable(getActivity(),R.color.button_color,twitter);
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(festival.getTwitter_username());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // This footer opens a fixed site instead of a festival field.
        View festFooter = v.findViewById(R.id.dradavio_footer);
        festFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://www.example-app.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    private void initMap() {
        Log.e("MYLOGS","Initalizing Map");
        View parentStatic = v.findViewById(R.id.static_map_container);
        View mapContainer = v.findViewById(R.id.map_container);
        mapView = (CustomMapView) v.findViewById(R.id.map);
        ImageView staticMap = (ImageView) v.findViewById(R.id.static_map);

        // There are three outcomes. With coordinates, network and Play services, the interactive
        // map is used. With coordinates and network but no Play services, the static image is
        // used. Every other case hides both containers.
        if(festival.getLatitude() != null && festival.getLongitude() != null ) {
            if(Utils.isNetworkAvailable(getActivity())) {
                if(Utils.isGooglePlayServicesAvailable(getActivity())) {
                    mapContainer.setVisibility(View.VISIBLE);
                    // Set before mapView.onCreate so the lifecycle forwards above start reaching
                    // the map.
                    mapInitalized = true;
                    // The map view needs the saved bundle before getMapAsync. The callback fires
                    // later, after this method and onActivityCreated have returned.
                    mapView.onCreate(savedInstanceState);
                    mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override public void onMapReady(final GoogleMap map) {
                            mMap = map;
                            Log.e("MYLOGS", "InfoFragment onMapReady");
                            // MapsInitializer.initialize prepares the factories used below, such
                            // as BitmapDescriptorFactory and CameraUpdateFactory. A failure here
                            // is only printed, and the code carries on.
                            try { MapsInitializer.initialize(getActivity());
                                mapInitalized = true;
                            } catch (Exception e2) { e2.printStackTrace(); }
                            // With fine location granted, the my-location layer is shown. Tapping
                            // its button connects the location client, whose onConnected checks
                            // the device location settings. Returning false keeps the map's
                            // default action of moving the camera to the user.
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) {
                                mMap.setMyLocationEnabled(true);
                                mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                                    @Override
                                    public boolean onMyLocationButtonClick() {
                                        if(mGoogleApiClient != null){
                                            mGoogleApiClient.connect();
                                        }
                                        return false;
                                    }
                                });
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Request code 0. The answer arrives in
                                // onRequestPermissionsResult. Below API 23 permissions are granted
                                // at install, so there is nothing to ask for.
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                            }
                            // Create a custom marker and set the map marker to that colour
                            RealmResults<Stage> stages = realm.where(Stage.class).equalTo("festival_id", festivalId).findAll();
                            for (Stage s : stages) {
                                // Stages without both coordinates get no marker.
                                if (s.getLatitude() != null && s.getLongitude() != null) {
                                    LatLng place = new LatLng(s.getLatitude(), s.getLongitude());
                                    // The theme colour is stored without a leading '#'. For
                                    // example, "ff0000" becomes "#ff0000" for Color.parseColor.
                                    String themeColor = s.realmGet$lineupTheme().getColor_hex();
                                    int color = Color.parseColor("#" + themeColor);
                                    Drawable mapPin = getResources().getDrawable(R.drawable.map_pin);
                                    Bitmap b = ((BitmapDrawable) mapPin).getBitmap();
                                    // The pin is scaled to 70 by 70 pixels and drawn onto itself
                                    // through an SRC_IN filter. Every opaque pixel takes the theme
                                    // colour while transparent ones stay clear, so the marker
                                    // keeps the pin shape in the stage's colour.
                                    b = Bitmap.createScaledBitmap(b, 70, 70, false);
                                    Canvas myCanvas = new Canvas(b);
                                    PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
                                    Paint pnt = new Paint();
                                    pnt.setColorFilter(filter);
                                    myCanvas.drawBitmap(b, 0, 0, pnt);
                                    map.addMarker(new MarkerOptions()
                                            .position(place)
                                            .title(s.getName())
                                            .icon(BitmapDescriptorFactory.fromBitmap(b)));
                                }
                            }
                            // The camera is centred on the festival itself, not on any stage, at
                            // zoom 12. Gestures start disabled so the map does not catch the
                            // page's scrolling until the nav button unlocks it.
                            LatLng place = new LatLng(festival.getLatitude(), festival.getLongitude());
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(place, 12);
                            map.moveCamera(cameraUpdate);
                            map.getUiSettings().setAllGesturesEnabled(false);

                            final RelativeLayout navButton =
                                    (RelativeLayout) v.findViewById(R.id.map_nav_button_container);
                            // Which of selec and unselec is visible records the lock state. The
                            // listener's own v parameter hides the field v, so both indicator
                            // views are looked up inside the clicked nav button container.
                            navButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    View selec = v.findViewById(R.id.map_nav_selec);
                                    View unselec = v.findViewById(R.id.map_nav_unselec);

                                    // If unselec is visible, the map is locked: the tap unlocks
                                    // scrolling and gestures and shows selec. Otherwise it locks
                                    // them again and shows unselec.
                                    if (unselec.getVisibility() == View.VISIBLE) {
                                        mapView.unLockScroll();
                                        map.getUiSettings().setAllGesturesEnabled(true);
                                        selec.setVisibility(View.VISIBLE);
                                        unselec.setVisibility(View.INVISIBLE);
                                    } else {
                                        mapView.lockScroll();
                                        map.getUiSettings().setAllGesturesEnabled(false);
                                        selec.setVisibility(View.INVISIBLE);
                                        unselec.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                        }
                    });
                } else {
                    mapContainer.setVisibility(View.GONE);
                    parentStatic.setVisibility(View.VISIBLE);

                    // Builds a Static Maps request for a 600 by 600 image at zoom 13. It has one
                    // red marker labelled S, both centred on the festival coordinates.
                    String url = "http://maps.google.com/maps/api/staticmap?" +
                            "center="
                            + festival.getLatitude()
                            + ","
                            + festival.getLongitude()
                            + "&zoom=13&size=600x600&sensor=false&markers=color:red%7Clabel:S%7C"
                            + festival.getLatitude()
                            + ","
                            + festival.getLongitude()
                            + "&key=YOUR_MAPS_API_KEY";

                    // Picasso loads the image in the background and sets it on staticMap when it
                    // arrives.
                    Picasso.with(getActivity()).load(url).into(staticMap);
                }
            } else {
                // Without network, neither map can load, so both containers are hidden.
                mapContainer.setVisibility(View.GONE);
                parentStatic.setVisibility(View.GONE);
            }
        } else {
            mapContainer.setVisibility(View.GONE);
            parentStatic.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Checks the current permission state instead of reading grantResults, so any request code
        // leads to the same result. Unlike the listener in initMap, this listener skips connect
        // when the client is already connected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
                mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                    @Override
                    public boolean onMyLocationButtonClick() {
                        if(mGoogleApiClient != null && !mGoogleApiClient.isConnected()){
                            mGoogleApiClient.connect();
                        }
                        return false;
                    }
                });
            }
        } else {
            // Below API 23 the permission was granted at install, so the layer is enabled without
            // a check.
            mMap.setMyLocationEnabled(true);
            mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    if(mGoogleApiClient != null && !mGoogleApiClient.isConnected()){
                        mGoogleApiClient.connect();
                    }
                    return false;
                }
            });
        }
    }

    public void googleApiClient(){
        // Built at most once per fragment instance. Later calls keep the existing client.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle dataBundle) {

                            LocationRequest mLocationRequest = new LocationRequest();
                            // Asks for updates every 10 seconds, no faster than every 5 seconds,
                            // at high accuracy. The request is used only to check whether the
                            // device settings can meet it; no updates are requested here.
                            mLocationRequest.setInterval(10000);
                            mLocationRequest.setFastestInterval(5000);
                            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                                    .addLocationRequest(mLocationRequest);
                            PendingResult<LocationSettingsResult> result =
                                    LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,builder.build());
                            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                                @Override
                                public void onResult(LocationSettingsResult result) {
                                    final Status status = result.getStatus();
                                    final LocationSettingsStates states = result.getLocationSettingsStates();
                                    // SUCCESS and SETTINGS_CHANGE_UNAVAILABLE do nothing beyond a
                                    // log line in the first case. Only RESOLUTION_REQUIRED shows
                                    // the system dialog.
                                    switch (status.getStatusCode()) {
                                        case LocationSettingsStatusCodes.SUCCESS:
                                            Log.e("MYLOGS","Location settings status SUCCESS");
                                            // All location settings are satisfied.
                                            break;
                                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                            // Location settings are not satisfied. However, we have no way to fix the
                                            // settings so we won't show the dialog.
                                            break;
                                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                            try {
                                                // Show the dialog by calling startResolutionForResult().
                                                Log.e("MYLOGS","Trying resolution to get location");
                                                // Started from the activity with request code 1, so
                                                // the dialog's result goes to the activity's
                                                // onActivityResult and not to this fragment.
                                                status.startResolutionForResult(
                                                        activity,
                                                        1);
                                            } catch (IntentSender.SendIntentException e) {
                                                // Ignore the error.
                                            }
                                            break;
                                    }
                                }
                            });
                        }

                        @Override
                        public void onConnectionSuspended(int i) {

                        }

                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            // A failed connection is only logged; the my-location button can try
                            // again on the next tap.
                            Log.e("MYLOGS","Connected to GoogleApiClient Failed (Location");
                        }
                    })
                    .addApi(LocationServices.API)
                    .build();
        }
    }
}
