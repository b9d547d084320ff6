/*
 * Drives the Home screen under Robolectric with synthetic touches and clicks on its sliding panel,
 * tab strip, recent-calls list and contacts list, then checks view state, adapter counts, the
 * call-log database and started intents. HomeTestBase supplies the setup: a signed-up user, the
 * SIP service and a contacts provider. Call startHome before any view lookup. After each tab tap,
 * call frames or idle so the pager scroll and the panel animation settle before the asserts read
 * them. The row helpers read laid-out RecyclerView rows, so the position asked for must be on
 * screen.
 */
package com.fenvinix.row.calls.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.data.sqlite.CallLogDatabaseHelper;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;
import com.fenvinix.row.calls.ui.calling.CallingScreen;
import com.fenvinix.row.calls.ui.home.Home;
import com.fenvinix.row.calls.ui.launcher.LauncherActivity;
import com.fenvinix.row.calls.utils.slidinguppanel.SlidingUpPanelLayout;
import com.fenvinix.row.calls.utils.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Home's panel and tabs (tapped on a 320x470 dp screen), recent calls, contacts. */
public class HomePagesTest extends HomeTestBase {

    /**
     * Reads the layout weight of a tab. The cast holds only while the tab sits in a LinearLayout.
     * The tests expect 1 for the selected tab and 0 for the others.
     */
    private static float weight(Home home, int id) {
        return ((LinearLayout.LayoutParams) home.findViewById(id).getLayoutParams()).weight;
    }

    @Test
    public void tabsSwitchPagesInTheRisingPanel() throws Exception {
        // The user must exist on the server before it can be credited. startHome then signs the
        // same user up again.
        signedUp();
        server.credit(USER, 12.5);
        Home home = startHome();
        // The balance arrives asynchronously, so the test waits for any text. It then compares
        // that text with the server's own balance string, so the shown format must match it
        // exactly.
        await(() -> HDSupport.balance_txt.getText().length() > 0);
        assertEquals(server.balance(USER), HDSupport.balance_txt.getText().toString());

        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) home.findViewById(R.id.sliding_layout);
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());

        // The touch goes in through the window, so the panel's touch handling sees it as well, not
        // just the tab's click listener. The recent tab opens page 2 and expands the panel.
        touch(home.findViewById(R.id.layout_resent), 20);
        frames(home);
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
        assertEquals(2, pager.getCurrentItem());
        float density = home.getResources().getDisplayMetrics().density;
        // The threshold is 75 dp in pixels: at density 1.5 the offset must exceed 112.5 px.
        assertTrue(panel.getCurrentParallaxOffset() > 75 * density);
        assertEquals(R.drawable.ic_calling_dialpad_back,
                shadowOf(((ImageView) home.findViewById(R.id.imageview_top)).getDrawable()).getCreatedFromResId());
        // Only the selected tab gets weight 1, which widens it and shows its label.
        assertEquals(1f, weight(home, R.id.layout_resent), 0f);
        assertEquals(0f, weight(home, R.id.layout_dialler), 0f);
        assertEquals(View.VISIBLE, home.findViewById(R.id.textview_resent).getVisibility());

        touch(home.findViewById(R.id.layout_contact), 20);
        frames(home);
        assertEquals(1, pager.getCurrentItem());

        touch(home.findViewById(R.id.layout_dialler), 20);
        frames(home);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1f, weight(home, R.id.layout_dialler), 0f);

        // Back collapses the expanded panel first. The 1000 ms idle lets the collapse animation
        // finish, so the parallax offset is back to 0.
        home.onBackPressed();
        idle(1000);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        assertEquals(0, panel.getCurrentParallaxOffset());
    }

    /**
     * findViewByPosition returns null for a row that is not laid out, so the cast chain then fails
     * with a NullPointerException.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    /**
     * Gives the resource id the row's call-direction drawable was created from, as recorded by
     * Robolectric's drawable shadow.
     */
    private static int rowIcon(RecyclerView list, int position) {
        ImageView icon = (ImageView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.image_inorout);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void recentCallsShowDeleteAndClear() throws Exception {
        // The rows are stamped 3 days, 1 day and 0 days before now, and inserted oldest first. The
        // list is expected to show them newest first.
        CallLogDatabaseHelper db = new CallLogDatabaseHelper(app);
        long now = System.currentTimeMillis();
        long day = 24L * 3600 * 1000;
        db.insertCallLog("", "441632960009", "00:00", "", "" + (now - 3 * day));
        db.insertCallLog("Bob", "441632960002", "00:00", "", "" + (now - day));
        db.insertCallLog("Ann", "441632960001", "01:05", "", "" + now);
        // The rows and this call both come before startHome, so Home's list is built with all
        // three entries.
        db.setCallLogArray();
        Home home = startHome();
        home.findViewById(R.id.layout_resent).performClick();
        frames(home);

        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view_recent_call);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Ann", rowText(list, 0, R.id.contact_name));
        // A call from today shows only its time, for example 14:07. The expected text is formatted
        // the same way, in the default time zone.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now)), rowText(list, 0, R.id.text_date));
        // The test expects a row with duration 01:05 to show the sent icon, and the row with 00:00
        // to show the canceled icon.
        assertEquals(R.drawable.sent_call, rowIcon(list, 0));
        assertEquals("Yesterday", rowText(list, 1, R.id.text_date));
        assertEquals(R.drawable.call_canceled, rowIcon(list, 1));
        // The row inserted with an empty name shows its number in the name field.
        assertEquals("441632960009", rowText(list, 2, R.id.contact_name));
        assertEquals("3 Days Ago", rowText(list, 2, R.id.text_date));

        // Deleting takes three steps: expand the row, tap delete, confirm the dialog. The 100 ms
        // idle lets the removal reach the adapter, after which the oldest row moves up to position
        // 1.
        View bob = list.getLayoutManager().findViewByPosition(1);
        bob.findViewById(R.id.layoutExpandView).performClick();
        bob.findViewById(R.id.layout_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_ok).performClick();
        idle(100);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("441632960009", rowText(list, 1, R.id.contact_name));
        assertEquals(2, db.getCallLogCount());

        // Clearing empties the database and the shared list at LauncherActivity.mCallLogData,
        // shows the empty-list message and hides the bottom bar.
        home.findViewById(R.id.imageview_clearLog).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_ok).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtErrorMgs).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.relative_bottom).getVisibility());
        assertEquals(0, db.getCallLogCount());
        assertTrue(LauncherActivity.mCallLogData.isEmpty());
    }

    @Test
    public void contactsAreListedFilteredAndCalled() throws Exception {
        // Each entry is name, number, photo uri, in that order, because that is how Contacts.query
        // maps columns.
        CONTACTS.add(new String[]{"Ann Lee", "+44 1632 960001", null});
        CONTACTS.add(new String[]{"Bob Brown", "01632 960002", null});
        CONTACTS.add(new String[]{"Dan Stone", "01632 960003", null});
        Home home = startHome();
        // Home loads the provider's rows into the static list during startup.
        assertEquals(3, Home.contactDetailsArrayList.size());
        home.findViewById(R.id.layout_contact).performClick();
        frames(home);

        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_contacts);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Bob Brown", rowText(list, 1, R.id.contact_row_name));
        assertEquals("01632 960002", rowText(list, 1, R.id.contact_row_number));

        // The filter matches "brown" against a capitalized name, so the match ignores case. Each
        // setText is followed by an idle so the filtered result reaches the adapter.
        HDSupport.edt_searchContact.setText("brown");
        idle(100);
        assertEquals(1, list.getAdapter().getItemCount());
        // A number fragment filters too: "960003" occurs only in the third contact's number.
        HDSupport.edt_searchContact.setText("960003");
        idle(100);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Dan Stone", rowText(list, 0, R.id.contact_row_name));

        tapRow(list, 0);
        Intent call = started(home);
        assertEquals(CallingScreen.class.getName(), call.getComponent().getClassName());
        assertEquals("Dan Stone", call.getStringExtra("NameofCalling"));
        // The call intent carries the number with its space removed: "01632 960003" becomes
        // "01632960003".
        assertEquals("01632960003", call.getStringExtra("PhoneNumberofCalling"));

        // Leaving the contacts tab clears the search box, which restores all three rows. The
        // static list itself keeps all three contacts throughout.
        home.findViewById(R.id.layout_resent).performClick();
        frames(home);
        assertEquals("", HDSupport.edt_searchContact.getText().toString());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(3, Home.contactDetailsArrayList.size());
    }

    /** A finger drag from y (in the layout) by dy (negative: up). */
    private static void drag(SlidingUpPanelLayout layout, float y, int dy) {
        // The drag is split into ten moves 10 ms apart, then an up at 110 ms. For example, dy =
        // 300 steps down by 30 px each time. The 1000 ms idle lets any settle animation finish.
        float x = layout.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle(1000);
    }

    @Test
    public void panelFollowsADragOnlyWhileTouchIsEnabled() throws Exception {
        Home home = startHome();
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) home.findViewById(R.id.sliding_layout);
        // The dial-pad tab expands the panel; the first assert below relies on that.
        home.findViewById(R.id.layout_dialler).performClick();
        frames(home);
        // The y value is in the panel's own coordinates: the sliding child's top, plus the pager's
        // top, plus 150 px. That puts the finger on the dial pad inside the expanded panel.
        float onDialPad = panel.getChildAt(1).getTop() + home.findViewById(R.id.viewpager).getTop() + 150;

        // With touch disabled, a 300 px drag down leaves the panel expanded.
        panel.setTouchEnabled(false);
        drag(panel, onDialPad, 300);
        assertEquals(PanelState.EXPANDED, panel.getPanelState());

        panel.setTouchEnabled(true);
        // With touch enabled, the same drag collapses the panel and resets the parallax offset to
        // 0.
        drag(panel, onDialPad, 300);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        assertEquals(0, panel.getCurrentParallaxOffset());

        // Starting 10 px below the collapsed panel's top, a 300 px drag up expands it until its
        // top reaches 0.
        drag(panel, panel.getChildAt(1).getTop() + 10, -300);
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
        assertEquals(0, panel.getChildAt(1).getTop());
    }
}
