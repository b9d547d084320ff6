/*
 * Robolectric base for the Home and launch tests. Before each test it installs a contacts provider
 * that reads the static CONTACTS list, starts the API server on a free loopback port, and points
 * the app's preferences at it over plain http. After each test it destroys whatever activity and
 * service a test created, stops the server and puts back the https prefix. startHome signs up,
 * creates the SIP service and then Home, in that order, and keeps both controllers for teardown.
 * The idle, frames and await helpers move the main looper forward by virtual time, by drawn
 * frames, or until a condition holds; touch and tapRow send real touch sequences.
 */
package com.fenvinix.row.calls.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.fenvinix.row.calls.tinkerLibs.hdLibService;
import com.fenvinix.row.calls.tinkerSupport.CustomPreferences;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;
import com.fenvinix.row.calls.ui.home.Home;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apistandin.ApiStandInServer;

/** The device's contacts, the API stand-in on loopback and a signed-up user, as a run has them. */
@RunWith(RobolectricTestRunner.class)
public abstract class HomeTestBase {
    static final String USER = "447700900123";
    /** The phone's contacts: name, number, photo uri (null: none). */
    static final List<String[]> CONTACTS = new ArrayList<>();

    Application app;
    CustomPreferences prefs;
    ApiStandInServer server;
    /**
     * Stays null unless a test creates the service; teardown checks for null before destroying it.
     */
    ServiceController<hdLibService> service;
    ActivityController<Home> home;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = new CustomPreferences(app);
        CONTACTS.clear();
        // Registers the provider under the contacts authority, so the app's contacts queries reach
        // the Contacts class below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Port 0 lets the system pick a free port, which port() then reports.
        server = ApiStandInServer.start(0);
        // HDSupport.https is the static scheme prefix the app puts before its API domain. It
        // becomes http here because the loopback server speaks plain http, and teardown restores
        // it because the static outlives the test.
        HDSupport.https = "http://";
        prefs.setAPIDomain(InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.port());
    }

    @After
    public void tearDownDevice() {
        if (home != null) {
            // Runs the remaining lifecycle steps in Android's order, so Home's pause, stop and
            // destroy handlers all run.
            home.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        server.stop();
        HDSupport.https = "https://";
    }

    void signedUp() throws Exception {
        // Registers USER on the server and stores the access token and balance link from its JSON
        // reply. It also stores country code 44 and the SIP domain, which LaunchTest later expects
        // in the SIP identity.
        JSONObject answer = server.signUp(USER);
        prefs.setUserName(USER);
        prefs.setAccessToken(answer.getString("access_token"));
        prefs.setBalanceLink(answer.getString("balance_link"));
        prefs.setCountryCode("44");
        prefs.setDomain("sip.calls.example");
    }

    /** Home as LauncherActivity opens it: SIP service up, user signed up. */
    Home startHome() throws Exception {
        signedUp();
        // The service is created before Home, as the launcher would have it, so Home finds it at
        // startup.
        service = Robolectric.buildService(hdLibService.class).create();
        home = Robolectric.buildActivity(Home.class).setup();
        // Runs work Home posted during setup before the test reads its views.
        idle(100);
        return home.get();
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The display's frames for a second: each draw lets scrolling views (the pager) move on. */
    static void frames(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must be laid out first:
        // Bitmap.createBitmap rejects a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty passes of 16 ms come to about 960 ms, each one with a draw so animations computed
        // at draw time can move on.
        for (int i = 0; i < 60; i++) {
            idle(16);
            screen.draw(canvas);
        }
    }

    /** Waits for the stand-in server's answer, running the main looper where Retrofit calls back. */
    static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The limit uses wall-clock time because the server answers on its own thread. On timeout
        // it returns quietly, and the caller's next assert reports the failure.
        long end = System.currentTimeMillis() + 5000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A finger tap on a list row, as TCRecyclerItemClickListener sees it. */
    static void tapRow(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // The row's left and top are relative to the list, so the event goes to the list rather
        // than the root view.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down followed 20 ms later by an up at the same point counts as a tap. The 10 ms idle
        // lets the click work the listener posts run.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle(10);
    }

    /** A finger on the middle of the view, sent to its window, lifted after millis. */
    static void touch(View view, long millis) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The coordinates are in the window, so the events go to the root view and pass through
        // every parent on the way, as a real finger would.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The virtual clock advances by millis between down and up, so the hold length is real to
        // the views.
        idle(millis);
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x, y, 0));
        idle(10);
    }

    static Intent started(Activity activity) {
        // Removes and returns the next recorded activity start, or null if there is none. Each
        // call consumes one start.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The phone's contacts provider, answering phone rows from CONTACTS. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores the uri, selection, arguments and sort order, and gives one row per entry in
            // CONTACTS.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] contact : CONTACTS) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Maps each requested column to its slot in the contact array: name 0, number
                    // 1, photo 2. Any other column gets null, so the projection {NUMBER, _ID}
                    // yields {contact[1], null}.
                    int k = Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI).indexOf(projection[i]);
                    row[i] = k < 0 ? null : contact[k];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) { return null; }

        /**
         * The provider is read-only: insert, delete and update change nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
