package com.fenvinix.row.calls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvinix.row.calls.tinkerSupport.CustomPreferences;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;
import com.fenvinix.row.calls.ui.launcher.LauncherActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import apistandin.ApiStandInServer;

/**
 * The host's part of a start: what Android does on a phone, done here for Robolectric. Starts the
 * API stand-in on loopback, points the app at it, launches LauncherActivity, creates the services
 * the app asks for, idles the main looper, and prints the screen the app reached and its texts.
 * Run it with the README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiStandInServer server = ApiStandInServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        HDSupport.https = "http://";
        new CustomPreferences(app).setAPIDomain("127.0.0.1:" + server.port());
        ShadowApplication host = shadowOf(app);

        Activity screen = Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        for (int step = 0; step < 200; step++) {
            Intent service = host.getNextStartedService();
            if (service != null) {
                Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, service).create().startCommand(0, 1);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && screen.isFinishing()) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(cls, next).setup().get();
            }
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
