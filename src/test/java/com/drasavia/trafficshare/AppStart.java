/*
 * Drives the app from its launch screen through every activity it starts, printing each screen's
 * state to standard output. The static block starts TestServer before any test runs. start() makes
 * Wi-Fi the connected active network, builds MainActivity, then loops: it moves the main looper 20
 * seconds on, prints, and builds the next activity from the intent the current one started,
 * stopping when none was started. print() names the activity and its fragments and reports the
 * latest toast, then texts() walks the content view listing visible, non-empty text views.
 */
package com.drasavia.trafficshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasavia.trafficshare.ui.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its host would: the stand-in server, a connected network, MainActivity, then
 * each activity the one before starts, letting 20 s pass on each; prints what each screen shows.
 * Run: mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    static {
        // Runs once when the class loads, so the server is up before the runner builds any
        // activity.
        TestServer.start();
    }

    @Test
    public void start() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the screens would see no connection; this marks Wi-Fi as
        // connected and available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (activity != null) {
            // idleFor runs every task posted or delayed within 20 s of fake time, so the screen's
            // timers and handler callbacks fire before it is printed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            print(activity);
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // followed once, and only the first one per screen is followed.
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : Robolectric.buildActivity(classOf(next), next).setup().get();
        }
    }

    /**
     * Resolves the intent's explicit component to a class; a missing class becomes an
     * IllegalStateException that ends the run, and asSubclass throws ClassCastException for a
     * non-Activity.
     */
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        StringBuilder s = new StringBuilder("== " + activity.getClass().getSimpleName());
        // Only support-library activities have fragments to list; null entries in the manager's
        // list are skipped.
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f != null) {
                    s.append(" + ").append(f.getClass().getSimpleName());
                }
            }
        }
        System.out.println(s.append(activity.isFinishing() ? " (closed)" : ""));
        // Resetting after printing keeps the same toast from being printed again under the next
        // screen.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        texts(activity.findViewById(android.R.id.content));
    }

    private static void texts(View v) {
        // A hidden view ends the walk for its whole subtree, since its children are not shown
        // either.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("   " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
