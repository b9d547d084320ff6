/*
 * Feeds data maps to MyFirebaseMessagingService.onMessageReceived and checks what each message
 * "type" leads to. When the app's package is the top task it opens a popup activity; otherwise it
 * posts a notification or keeps a sticky EventBus event. Some types are stored for the message
 * center, background text messages raise a counter in default shared preferences, and type 2
 * stores API settings. appInFront sets the task list through the ActivityManager shadow, and push
 * builds a new service for each message. Image messages fetch a 4x4 PNG from a loopback HTTP
 * server that tearDown stops.
 */
package com.fenvinix.row.calls.push;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.fenvinix.row.calls.Firebase.MyFirebaseMessagingService;
import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.data.sqlite.CallLogDatabaseHelper;
import com.fenvinix.row.calls.eventbus.CallInfoEventModel;
import com.fenvinix.row.calls.tinkerSupport.CustomPreferences;
import com.fenvinix.row.calls.ui.messagecenter.MessageCenter;
import com.fenvinix.row.calls.ui.notification.FCMNotification;
import com.fenvinix.row.calls.ui.notification.FCMNotificationCallInfo;
import com.fenvinix.row.calls.ui.notification.FCMNotificationImage;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages from onMessageReceived to their store, popup or notification. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private Application app;
    private HttpServer imageServer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Sticky events stay in the default EventBus between tests, so they are cleared before
        // each one.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void tearDown() {
        if (imageServer != null) imageServer.stop(0);
    }

    private void appInFront(boolean front) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Front or back is decided by the top activity's package: the app's own package, or a
        // launcher's.
        task.topActivity = new ComponentName(front ? "com.fenvinix.row.calls" : "com.android.launcher3", "Top");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    private void push(String... pairs) {
        Map<String, String> data = new HashMap<String, String>();
        // pairs alternates key and value, so it must have an even length; an odd one throws on
        // pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private int storedMessages() {
        return new CallLogDatabaseHelper(app).getMessageCount();
    }

    private String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void callSummaryInFrontOpensCallInfoWithAdAndOkCloses() {
        appInFront(true);
        // Type 1 is a call summary. In front, it opens FCMNotificationCallInfo.
        push("type", "1", "duration", "3.5", "called_number", "447700900123", "call_cost", "0.25",
                "balance", "4.75", "flash_message", "Thanks for calling");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FCMNotificationCallInfo.class.getName(), started.getComponent().getClassName());
        ActivityController<FCMNotificationCallInfo> controller = Robolectric.buildActivity(FCMNotificationCallInfo.class, started).setup();
        FCMNotificationCallInfo screen = controller.get();
        // The cost and duration strings are shown as given, so "0.25" and "3.5" become "Last Call
        // cost: 0.25\nDuration: 3.5 min".
        assertEquals("Last Call cost: 0.25\nDuration: 3.5 min", text(screen, R.id.txtCostDuration));
        assertEquals("Balance: 4.75", text(screen, R.id.txtBalance));
        assertEquals("Called: 447700900123", text(screen, R.id.txtCalledNumber));
        assertEquals("Thanks for calling", text(screen, R.id.txtFlashMessage));
        ViewGroup adContainer = (ViewGroup) screen.findViewById(R.id.native_ad_container);
        // When the popup is shown, no sticky event is kept.
        assertNull(EventBus.getDefault().getStickyEvent(CallInfoEventModel.class));
        // Each resume loads a new ad in place of the last, with its ad choices, and registered for touches.
        for (int shown = 0; shown < 2; shown++) {
            assertEquals(1, adContainer.getChildCount());
            ViewGroup adView = (ViewGroup) adContainer.getChildAt(0);
            assertTrue(adView.getChildAt(0) instanceof AdChoicesView);
            assertNotNull(shadowOf(adView).getOnTouchListener());
            // A pause and resume cycle replaces the ad, and the container still holds exactly one
            // child.
            controller.pause().resume();
        }

        screen.findViewById(R.id.btnOK).performClick();
        assertTrue(screen.isFinishing());
        // Takes the finished activity through pause and stop so it does not stay resumed after the
        // test.
        controller.pause().stop();
    }

    @Test
    public void callSummaryInBackgroundKeepsStickyEventWithMissingNumbersAsNull() {
        appInFront(false);
        // In the background no activity opens. The non-numeric duration "n/a" and the missing
        // call_cost both become null in the sticky event, while the other fields keep their
        // strings.
        push("type", "1", "duration", "n/a", "called_number", "447700900123", "balance", "4.75");

        assertNull(shadowOf(app).getNextStartedActivity());
        CallInfoEventModel event = EventBus.getDefault().getStickyEvent(CallInfoEventModel.class);
        assertNull(event.getCallCost());
        assertNull(event.getDurationInMinute());
        assertEquals("4.75", event.getAccountBalanceAfterCall());
        assertEquals("447700900123", event.getCalledNumber());
    }

    @Test
    public void pushesWhenNoTaskIsListedAreStoredCountedAndNotified() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // An empty task list counts as the app not being in front.
        shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        push("type", "1", "called_number", "447700900123", "balance", "4.75");
        assertEquals("4.75", EventBus.getDefault().getStickyEvent(CallInfoEventModel.class).getAccountBalanceAfterCall());
        // Each of the three types posts a notification and raises the counter by one. Only types 3
        // and 4 are stored, which makes 2.
        for (String type : new String[] {"3", "4", "8"}) {
            push("type", type, "title", "Closed " + type, "message", "Body " + type);
            notificationTitled("Closed " + type);
        }
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("messagecount", 0));
        assertEquals(2, storedMessages());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void settingsPushStoresApiDomainAndStage() {
        appInFront(false);
        // Type 2 changes no screen; it stores the API domain and stage in CustomPreferences.
        push("type", "2", "domain", "api.next.example", "stage", "v2");
        CustomPreferences prefs = new CustomPreferences(app);
        assertEquals("api.next.example", prefs.getAPIDomain());
        assertEquals("v2", prefs.getAPIStage());
    }

    @Test
    public void textMessagesInFrontOpenPopupAndOkCloses() {
        appInFront(true);
        String[] types = {"4", "5", "7"};
        // Each type opens an FCMNotification popup with the title and message, and OK finishes it.
        // In front, no notification is posted.
        for (String type : types) {
            push("type", type, "title", "Offer " + type, "message", "Body " + type);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(FCMNotification.class.getName(), started.getComponent().getClassName());
            FCMNotification popup = Robolectric.buildActivity(FCMNotification.class, started).setup().get();
            assertEquals("Offer " + type, text(popup, R.id.txtHeading));
            assertEquals("Body " + type, text(popup, R.id.txtMessage));
            popup.findViewById(R.id.btnOK).performClick();
            assertTrue(popup.isFinishing());
        }
        // Types 4 and 5 are kept for the message center; other types are not.
        assertEquals(2, storedMessages());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void textMessagesInBackgroundPostNotificationsToMessageCenterAndCountThem() {
        appInFront(false);
        String[] types = {"3", "4", "8"};
        for (String type : types) {
            push("type", type, "title", "Note " + type, "message", "Body " + type);
            Notification posted = notificationTitled("Note " + type);
            // The notification's pending intent opens MessageCenter.
            Intent open = shadowOf(posted.contentIntent).getSavedIntent();
            assertEquals(MessageCenter.class.getName(), open.getComponent().getClassName());
        }
        // Background text messages raise the counter once each, whether stored or not.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("messagecount", 0));
        assertEquals(2, storedMessages());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // Notification ids are random, so a later one may replace an earlier one: look them up by title.
    private Notification notificationTitled(String title) {
        // Matches on the title extra and fails the test if no posted notification carries it.
        for (Notification n : notifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        }
        throw new AssertionError("no notification " + title);
    }

    @Test
    public void imageMessageOpensImagePopupInFrontAndPictureNotificationOtherwise() throws IOException {
        // The image server starts before the push so the app can fetch the picture during the
        // test.
        String url = serveImage();
        appInFront(true);
        push("type", "3", "title", "Picture news", "message", "See", "image", url);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FCMNotificationImage.class.getName(), started.getComponent().getClassName());
        // Type 3 with an image opens the image popup in front and passes the url on unchanged.
        assertEquals(url, started.getStringExtra("image"));
        FCMNotificationImage popup = Robolectric.buildActivity(FCMNotificationImage.class, started).setup().get();
        assertEquals("Picture news", text(popup, R.id.txtHeading));
        popup.findViewById(R.id.closeTxt).performClick();
        assertTrue(popup.isFinishing());

        appInFront(false);
        push("type", "6", "title", "Picture offer", "message", "Look", "image", url);
        Notification posted = notificationTitled("Picture offer");
        // Type 6 with an image posts a notification in the big-picture style when the app is in
        // the background.
        assertEquals(Notification.BigPictureStyle.class.getName(), posted.extras.getString(Notification.EXTRA_TEMPLATE));
        // Only the type 3 message is stored.
        assertEquals(1, storedMessages());
    }

    private String serveImage() throws IOException {
        // Encodes a 4x4 bitmap as PNG once; every request gets these same bytes.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        // Port 0 picks a free loopback port, and the handler on "/" answers any path, including
        // "/news.png".
        imageServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        imageServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().add("Content-Type", "image/png");
                // Sending the exact length sets Content-Length, so the client knows where the body
                // ends.
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        imageServer.start();
        InetSocketAddress address = imageServer.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + "/news.png";
    }
}
