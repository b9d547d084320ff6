/*
 * Tests voucher redeeming, the direct recharge call and the balance requests against the local
 * server, with the user signed up before each test. A fresh TextView serves as the static balance
 * label, and assertions compare that label, the stored balance and the balance the server holds.
 * Redeeming is driven by typing into and tapping Recharge's views. Balance reads come from Home's
 * setup, GetAccountBalanceMethod and Home.GetBalance. The last test checks that a server which
 * stalls or answers 503 leaves the balance unchanged.
 */
package com.fenvinix.row.calls.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;
import com.fenvinix.row.calls.ui.home.GetAccountBalanceMethod;
import com.fenvinix.row.calls.ui.home.Home;
import com.fenvinix.row.calls.ui.recharge.Recharge;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/** Voucher recharge, the nonce recharge and the balance calls. */
public class RechargeBalanceTest extends ApiTestBase {

    private Recharge recharge;

    @Before
    public void signedUpOnRecharge() throws Exception {
        signedUp();
        // Replaced per test so label() reads only what this test's calls wrote.
        HDSupport.balance_txt = new TextView(app);
        recharge = Robolectric.buildActivity(Recharge.class).setup().get();
    }

    /**
     * The request, if one is sent, runs asynchronously, so callers await its outcome.
     */
    private void redeem(String code) {
        ((EditText) recharge.findViewById(R.id.edittext_code)).setText(code);
        recharge.findViewById(R.id.layout_recharge).performClick();
    }

    private String label() {
        return HDSupport.balance_txt.getText().toString();
    }

    @Test
    public void voucherRedeemedRefreshesBalanceAndCloses() throws Exception {
        redeem("VOUCHER10");
        await(recharge::isFinishing);
        // VOUCHER10 on a balance of zero gives 10, shown with two decimals as "10.00".
        assertEquals("10.00", label());
        assertEquals("10.00", prefs.getBalance());
        assertEquals("10.00", server.balance(USER));
    }

    @Test
    public void shortRefusedOrOfflineVoucherIsNotRedeemed() throws Exception {
        redeem("VOUCHER");
        // Checked without awaiting, so this refusal happens on the device before any answer could
        // arrive.
        assertEquals("enter a valid voucher number", ShadowToast.getTextOfLatestToast());

        redeem("NOPE1234");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // NOPE1234 reaches the server and is refused; the dialog shows the server's message.
        assertEquals("Invalid voucher", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With the network gone, the popup is already there without awaiting, and the server
        // balance staying 0.00 proves VOUCHER10 was not redeemed.
        network(-1);
        redeem("VOUCHER10");
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.network_connection_error), shadowOf(popup).getTitle().toString());
        assertEquals("0.00", server.balance(USER));
    }

    @Test
    public void nonceRechargeRetriesWithTheHash() throws Exception {
        // Called directly with the last two strings empty. Only the final server balance of 20.00
        // shows that the retry took place.
        recharge.rechargeCard("VOUCHER20", USER, "", "");
        await(recharge::isFinishing);
        assertEquals(2, shadowOf(recharge).getResultCode());
        assertEquals("Recharge Success.", ShadowToast.getTextOfLatestToast());
        assertEquals("20.00", server.balance(USER));
    }

    @Test
    public void balanceCallsUpdateLabelAndStoreButNotOn401() throws Exception {
        // Credited before Home is built, so the balance load during Home's setup already reads
        // 12.50.
        server.credit(USER, 12.5);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        await(() -> "12.50".equals(label()));
        assertEquals("12.50", prefs.getBalance());

        server.credit(USER, 1);
        prefs.setCalledNumber("441632960000");
        new GetAccountBalanceMethod(home, prefs).getBalanceAfterCall();
        await(() -> "13.50".equals(label()));

        server.credit(USER, 0.25);
        // GetBalance is an inner AsyncTask of Home, so it is created through the home instance.
        home.new GetBalance().execute();
        await(() -> "13.75".equals(label()));

        // After the tokens expire, the credit of 1 must not appear: after settle the label is
        // still 13.75, so a 401 answer leaves it as it was.
        server.expireTokens(USER);
        server.credit(USER, 1);
        new GetAccountBalanceMethod(home, prefs).getBalance();
        settle();
        assertEquals("13.75", label());

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The host activity finishes once the call completes; 13.75 plus the 1 credited while the
        // tokens were expired gives 14.75.
        new GetAccountBalanceMethod(screen, prefs).getBalanceFromRedeem();
        await(screen::isFinishing);
        assertEquals("14.75", label());
        assertEquals("14.75", prefs.getBalance());
    }

    @Test
    public void stalledOrRefusedBalanceRequestsLeaveTheBalanceAsItWas() throws Exception {
        server.credit(USER, 12.5);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        await(() -> "12.50".equals(label()));

        // A balance server that takes the connection and never answers times the task out.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Nothing calls accept, but with a backlog of 1 the operating system still completes
            // the connection, so the client connects and waits for a reply that never comes.
            prefs.setBalanceLink("http://" + host.split(":")[0] + ":" + stalled.getLocalPort() + "/balance?mobileNumber=");
            AsyncTask<String, String, String> task = home.new GetBalance().execute();
            // Allows 30 s, far longer than await's 5 s, for the task to end by its own timeout
            // rather than by this loop.
            long end = System.currentTimeMillis() + 30000;
            while (task.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        }

        // Second server that answers every path with 503 and no body (length -1); the API domain
        // is then switched to it.
        HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        down.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
        prefs.setAPIDomain(host.split(":")[0] + ":" + down.getAddress().getPort());
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        new GetAccountBalanceMethod(screen, prefs).getBalanceFromRedeem();
        await(screen::isFinishing);
        down.stop(0);
        // Both failures left the 12.50 from Home's first load in the label and in prefs.
        assertEquals("12.50", label());
        assertEquals("12.50", prefs.getBalance());
    }
}
