package com.dradavio.distortion.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import com.dradavio.distortion.R;
import com.dradavio.distortion.Realm.Band;
import com.dradavio.distortion.Realm.Day;
import com.dradavio.distortion.Realm.Festival;
import com.dradavio.distortion.Realm.FestivalBand;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import io.realm.RealmList;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Helpers shared by the screens and the sync tasks: preferences, network, dates and views.
 */
public class Utils {

    /**
     * When set (for example to "http://127.0.0.1:8080"), this system property replaces the scheme
     * and host of every URL fetched by getJSONObjectfromURL; the path and query are kept.
     */
    public static final String BACKEND_PROPERTY = "festival.backend";

    /** Reads a key of the "preferences" file, or null when it is missing. */
    public static String getPreference(Activity activity, String key) {
        return activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString(key, null);
    }

    /** Stores a key of the "preferences" file; a null value removes it. */
    public static void changePreferences(Activity activity, String key, String value) {
        activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** GETs the URL and parses the body. Any answer but 2xx, or none, throws. */
    public static JSONObject getJSONObjectfromURL(String url) throws Exception {
        String backend = System.getProperty(BACKEND_PROPERTY);
        if (backend != null) {
            url = backend + new URL(url).getFile();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }

    public static int checkForFestivalEdition(Festival festival) {
        return (int) festival.getCurrentEditionId();
    }

    /** Most popular band first; festival bands without a band or a popularity come last. */
    public static RealmList<FestivalBand> sortFestivalBandsByPopularity(RealmList<FestivalBand> bands) {
        bands.sort(new Comparator<FestivalBand>() {
            @Override
            public int compare(FestivalBand a, FestivalBand b) {
                Integer pa = a.realmGet$band() == null ? null : a.realmGet$band().getPopularity();
                Integer pb = b.realmGet$band() == null ? null : b.realmGet$band().getPopularity();
                return pa == null ? (pb == null ? 0 : 1) : pb == null ? -1 : pb.compareTo(pa);
            }
        });
        return bands;
    }

    /** The festival band's photo, else its band's photo, else null. Empty strings count as missing. */
    public static String getImageUrl(FestivalBand festivalBand) {
        if (festivalBand.getPhoto() != null && !festivalBand.getPhoto().equals("")) {
            return festivalBand.getPhoto();
        }
        Band band = festivalBand.realmGet$band();
        if (band != null && band.getPhoto_url() != null && !band.getPhoto_url().equals("")) {
            return band.getPhoto_url();
        }
        return null;
    }

    /** 0 is Sunday. */
    public static String getDayOfWeek(int day) {
        return DateFormatSymbols.getInstance().getWeekdays()[day + 1];
    }

    public static String getDayOfWeekMin(int day) {
        return DateFormatSymbols.getInstance().getShortWeekdays()[day + 1];
    }

    /** "HH:mm", or "" for a performance without a time. */
    public static String getTime(Date time) {
        return time == null ? "" : new SimpleDateFormat("HH:mm").format(time);
    }

    public static String getLineupEventTime(Date opening, Date closing) {
        return getTime(opening) + " - " + getTime(closing);
    }

    /** The days' dates as short text, such as "Fri 3 Jun". */
    public static String getDaysStrFestItem(List<Day> days) {
        SimpleDateFormat format = new SimpleDateFormat("EEE d MMM");
        StringBuilder text = new StringBuilder();
        for (Day day : days) {
            text.append(text.length() > 0 ? ", " : "").append(format.format(day.getDate()));
        }
        return text.toString();
    }

    public static void paintDrawable(Context context, int colorRes, ImageView image) {
        image.setColorFilter(context.getColor(colorRes), PorterDuff.Mode.SRC_IN);
    }

    public static void setStatusBarColor(Activity activity) {
        activity.getWindow().setStatusBarColor(activity.getColor(R.color.black));
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /** Fades in to visible and, when given, out to gone. */
    public static void crossFade(Activity activity, View in, final View out) {
        int duration = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
        in.setAlpha(0f);
        in.setVisibility(View.VISIBLE);
        in.animate().alpha(1f).setDuration(duration);
        if (out != null) {
            out.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
                @Override
                public void run() {
                    out.setVisibility(View.GONE);
                }
            });
        }
    }
}
