package com.dradavio.distortion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import com.dradavio.distortion.Utils.Utils;
import com.facebook.AccessToken;
import com.sun.net.httpserver.HttpServer;

import io.realm.Realm;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests and the start share: the back-end stand-in on 127.0.0.1, serving a copy of its
 * data file, with the app's setting pointed at it; and waiting for the app's background work.
 * Each test gets a fresh copy of the data, which it may change and save before the app fetches it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBackend {
    static HttpServer server;
    static File file;
    protected JSONObject data;

    @Before
    public void startBackend() throws Exception {
        data = start();
    }

    @After
    public void stopBackend() {
        stop();
    }

    /** Starts the stand-in on a fresh copy of the data file and empties the store. */
    static JSONObject start() throws Exception {
        file = File.createTempFile("festival", ".json");
        file.deleteOnExit();
        JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/festival.json")), StandardCharsets.UTF_8));
        save(json);
        server = BackendServer.start(0, file);
        System.setProperty(Utils.BACKEND_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        Realm.getDefaultInstance().executeTransaction(realm -> realm.deleteAll());
        AccessToken.setCurrentAccessToken(null);
        return json;
    }

    static void save(JSONObject json) throws Exception {
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void stop() {
        server.stop(0);
    }

    /** Launches the app as its launcher does and waits for the first sync to show the festival. */
    static FestivalActivity startApp() throws InterruptedException {
        FestivalActivity activity = Robolectric.setupActivity(FestivalActivity.class);
        await(() -> activity.findViewById(R.id.festival_content).getVisibility() == View.VISIBLE);
        return activity;
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The texts that a view shows, of its visible views only, in order. */
    static String shown(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = shown(((ViewGroup) view).getChildAt(i));
            text.append(text.length() > 0 && !child.isEmpty() ? " " : "").append(child);
        }
        return text.toString();
    }

    /** Lets the main looper and the worker threads run until done, for ten seconds at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
