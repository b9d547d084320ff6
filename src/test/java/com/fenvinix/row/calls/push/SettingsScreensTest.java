/*
 * Drives the message center, settings menu, profile and terms screens in Robolectric and checks
 * what each shows and where its controls lead. Each test writes its input (database rows, shared
 * preferences, CustomPreferences values or an intent extra) before building the activity, because
 * the screens read it during setup. Started activities are read back from the shadow activity's
 * queue of started intents. Touch and page-load events are fed in by hand.
 */
package com.fenvinix.row.calls.push;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.data.sqlite.CallLogDatabaseHelper;
import com.fenvinix.row.calls.tinkerSupport.CustomPreferences;
import com.fenvinix.row.calls.ui.messagecenter.MessageCenter;
import com.fenvinix.row.calls.ui.myprofile.Account;
import com.fenvinix.row.calls.ui.settings.MainSetting;
import com.fenvinix.row.calls.ui.termsservice.TermsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message center, settings, my profile, terms and privacy. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * An id missing under root gives a NullPointerException; an id naming a non-TextView gives a
     * ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void messageCenterListsNewestFirstMarksReadAndDeletes() {
        CallLogDatabaseHelper db = new CallLogDatabaseHelper(app);
        // The rows go in older first and 60000 ms apart. Finding "Newer" at position 0 later shows
        // the list is ordered newest first, not by insert order. The empty last argument here,
        // against the file URL on the next row, decides which row shows an image.
        db.insertMessageCenter("1700000000000", 4, "Older", "First text", 1, "");
        db.insertMessageCenter("1700000060000", 3, "Newer", "Second text", 1, "file:///news.png");
        // A count of 2 is stored so that reading 0 afterwards proves that opening the screen reset
        // it. The -1 default in that read keeps a removed key from passing as 0.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("messagecount", 2).apply();

        MessageCenter screen = Robolectric.buildActivity(MessageCenter.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_messages);
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Newer", text(newest, R.id.text_message_title));
        assertEquals("Second text", text(newest, R.id.text_message_text));
        assertEquals(new SimpleDateFormat("dd MMM yyyy, HH:mm").format(new Date(1700000060000L)),
                text(newest, R.id.text_message_time));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.image_message).getVisibility());
        View older = list.getAdapter().getView(1, null, list);
        assertEquals("Older", text(older, R.id.text_message_title));
        assertEquals(View.GONE, older.findViewById(R.id.image_message).getVisibility());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("messagecount", -1));
        // Both rows were inserted with 1 as the fifth argument. Every stored row must now hold 0
        // in MESSAGE_FIRST.
        Cursor stored = db.getMessageCenter();
        while (stored.moveToNext()) {
            assertEquals(0, stored.getInt(stored.getColumnIndex(CallLogDatabaseHelper.MESSAGE_FIRST)));
        }
        stored.close();

        // The click goes to the delete icon of a row view taken from getView, so its listener must
        // be set when the row is inflated. Afterwards the adapter and the table each hold only the
        // older message.
        newest.findViewById(R.id.image_delete_message).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, db.getMessageCount());
        assertEquals("Older", text(list.getAdapter().getView(0, null, list), R.id.text_message_title));

        screen.findViewById(R.id.text_delete_all).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, db.getMessageCount());
    }

    @Test
    public void settingsOpensEachScreenAndBackCloses() {
        MainSetting screen = Robolectric.buildActivity(MainSetting.class).setup().get();
        // Each opened() call takes one intent off the queue, so each row's intent is checked right
        // after its own click.
        assertEquals(Account.class.getName(), opened(screen, R.id.layout_my_profile).getComponent().getClassName());
        assertEquals(MessageCenter.class.getName(), opened(screen, R.id.layout_message_center).getComponent().getClassName());
        Intent privacy = opened(screen, R.id.layout_privacy_policy);
        assertEquals(TermsService.class.getName(), privacy.getComponent().getClassName());
        // Privacy opens TermsService with id 1 and terms with id 0. The -1 default makes a missing
        // extra fail instead of passing as 0.
        assertEquals(1, privacy.getIntExtra("id", -1));
        Intent terms = opened(screen, R.id.layout_terms_of_service);
        assertEquals(TermsService.class.getName(), terms.getComponent().getClassName());
        assertEquals(0, terms.getIntExtra("id", -1));

        screen.findViewById(R.id.linear_back).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Pops the oldest intent the activity started. If the click started nothing, this is null and
     * the caller's getComponent() throws.
     */
    private static Intent opened(Activity screen, int rowId) {
        screen.findViewById(rowId).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void accountShowsCredentialsAndPasswordWhilePressed() {
        CustomPreferences prefs = new CustomPreferences(app);
        prefs.setUserName("447700900123");
        prefs.setPassword("s3cret");
        prefs.setBalance("12.50");

        Account screen = Robolectric.buildActivity(Account.class).setup().get();
        assertEquals("username 447700900123", text(screen.getWindow().getDecorView(), R.id.text_username));
        assertEquals("balance 12.50", text(screen.getWindow().getDecorView(), R.id.text_balance));
        EditText password = (EditText) screen.findViewById(R.id.edt_password);
        assertEquals("s3cret", password.getText().toString());

        View eye = screen.findViewById(R.id.image_passwordview);
        // The eye reacts to raw touches, not clicks. ACTION_DOWN sets the visible-password
        // variation alone, without TYPE_CLASS_TEXT. ACTION_UP restores the masked
        // class-and-variation pair, so the exact values are compared.
        eye.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        eye.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        screen.findViewById(R.id.layout_ok).performClick();
        assertTrue(screen.isFinishing());
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 5, 5, 0);
    }

    @Test
    public void termsHeadingFollowsIdAndProgressEndsWhenPageFinishes() {
        Intent privacyIntent = new Intent(app, TermsService.class).putExtra("id", 1);
        TermsService privacy = Robolectric.buildActivity(TermsService.class, privacyIntent).setup().get();
        assertEquals(app.getString(R.string.privacy_policy), text(privacy.getWindow().getDecorView(), R.id.header_text));
        WebView web = (WebView) privacy.findViewById(R.id.web_terms);
        // Only the page name is compared, so the host in front of it is not fixed by this test.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/privacy-policy.html"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Robolectric's WebView loads nothing, so the end of the page is simulated by calling the
        // screen's own WebViewClient, which must dismiss the dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Built without an intent, so there is no "id" extra. The screen falls back to the terms
        // heading and page, as it does for id 0.
        TermsService terms = Robolectric.buildActivity(TermsService.class).setup().get();
        assertEquals(app.getString(R.string.terms_of_service), text(terms.getWindow().getDecorView(), R.id.header_text));
        String termsUrl = shadowOf((WebView) terms.findViewById(R.id.web_terms)).getLastLoadedUrl();
        assertTrue(termsUrl, termsUrl.endsWith("/terms-of-service.html"));
    }
}
