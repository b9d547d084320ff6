package com.fenvinix.row.calls.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.data.sqlite.CallLogDatabaseHelper;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;
import com.fenvinix.row.calls.ui.calling.CallingScreen;
import com.fenvinix.row.calls.ui.home.Home;
import com.fenvinix.row.calls.utils.slidinguppanel.SlidingUpPanelLayout;
import com.fenvinix.row.calls.utils.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 6, 12 and 15: Home's panel and tabs, the recent calls page and the contacts page. */
public class HomePagesTest extends HomeTestBase {

    private static float weight(Home home, int id) {
        return ((LinearLayout.LayoutParams) home.findViewById(id).getLayoutParams()).weight;
    }

    @Test
    public void tabsSwitchPagesInTheRisingPanel() throws Exception {
long T0=System.currentTimeMillis();
        signedUp();
System.out.println("TT "+(System.currentTimeMillis()-T0)+" signedUp();");
        server.credit(USER, 12.5);
System.out.println("TT "+(System.currentTimeMillis()-T0)+" server.credit(USER, 12.5);");
        Home home = startHome();
System.out.println("TT "+(System.currentTimeMillis()-T0)+" Home home = startHome();");
        await(() -> HDSupport.balance_txt.getText().length() > 0);
System.out.println("TT "+(System.currentTimeMillis()-T0)+" await(() -> HDSupport.balance_txt.getTex");
        assertEquals(server.balance(USER), HDSupport.balance_txt.getText().toString());
System.out.println("TT "+(System.currentTimeMillis()-T0)+" assertEquals(server.balance(USER), HDSup");

        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) home.findViewById(R.id.sliding_layout);
System.out.println("TT "+(System.currentTimeMillis()-T0)+" SlidingUpPanelLayout panel = (SlidingUpP");
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
System.out.println("TT "+(System.currentTimeMillis()-T0)+" ViewPager pager = (ViewPager) home.findV");
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
System.out.println("TT "+(System.currentTimeMillis()-T0)+" assertEquals(PanelState.COLLAPSED, panel");

        home.findViewById(R.id.layout_resent).performClick();
System.out.println("TT "+(System.currentTimeMillis()-T0)+" home.findViewById(R.id.layout_resent).pe");
        idle(1000);
System.out.println("TT "+(System.currentTimeMillis()-T0)+" idle(1000);");
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
System.out.println("TT "+(System.currentTimeMillis()-T0)+" assertEquals(PanelState.EXPANDED, panel.");
        assertEquals(2, pager.getCurrentItem());
System.out.println("TT "+(System.currentTimeMillis()-T0)+" assertEquals(2, pager.getCurrentItem());");
        float density = home.getResources().getDisplayMetrics().density;
System.out.println("TT "+(System.currentTimeMillis()-T0)+" float density = home.getResources().getD");
        assertTrue(panel.getCurrentParallaxOffset() > 75 * density);
System.out.println("TT "+(System.currentTimeMillis()-T0)+" assertTrue(panel.getCurrentParallaxOffse");
        assertEquals(R.drawable.ic_calling_dialpad_back,
                shadowOf(((ImageView) home.findViewById(R.id.imageview_top)).getDrawable()).getCreatedFromResId());
        //W
System.out.println("TT "+(System.currentTimeMillis()-T0)+" assertEquals(1f, weight(home, R.id.layou");
        assertEquals(0f, weight(home, R.id.layout_dialler), 0f);
System.out.println("TT "+(System.currentTimeMillis()-T0)+" assertEquals(0f, weight(home, R.id.layou");
        assertEquals(View.VISIBLE, home.findViewById(R.id.textview_resent).getVisibility());
System.out.println("TT "+(System.currentTimeMillis()-T0)+" assertEquals(View.VISIBLE, home.findView");

        home.findViewById(R.id.layout_dialler).performClick();
System.out.println("TT "+(System.currentTimeMillis()-T0)+" home.findViewById(R.id.layout_dialler).p");
        idle(1000);
System.out.println("TT "+(System.currentTimeMillis()-T0)+" idle(1000);");
        assertEquals(0, pager.getCurrentItem());
System.out.println("TT "+(System.currentTimeMillis()-T0)+" assertEquals(0, pager.getCurrentItem());");
        assertEquals(1f, weight(home, R.id.layout_dialler), 0f);
System.out.println("TT "+(System.currentTimeMillis()-T0)+" assertEquals(1f, weight(home, R.id.layou");

        home.onBackPressed();
System.out.println("TT "+(System.currentTimeMillis()-T0)+" home.onBackPressed();");
        idle(1000);
System.out.println("TT "+(System.currentTimeMillis()-T0)+" idle(1000);");
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
System.out.println("TT "+(System.currentTimeMillis()-T0)+" assertEquals(PanelState.COLLAPSED, panel");
        assertEquals(0, panel.getCurrentParallaxOffset());
System.out.println("TT "+(System.currentTimeMillis()-T0)+" assertEquals(0, panel.getCurrentParallax");
    }
}
