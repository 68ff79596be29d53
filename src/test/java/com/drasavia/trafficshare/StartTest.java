/*
 * Drives the app's start-up path under Robolectric. MainActivity checks connectivity: with no
 * network it toasts and finishes, and otherwise it finishes after starting a MyFragmentActivity
 * that hosts the intro pager. The pager's finish button stores a flag and starts MainPageActivity;
 * once that flag is set, a later launch still opens the host, but it waits two seconds and then
 * goes to the main page. Other tests check the main page's home fragment, its login request, its
 * entry buttons and its side menu, and the service the application starts by itself. launch and
 * follow chain screens by reading the intent each shadow recorded as started.
 */
package com.drasavia.trafficshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.drasavia.trafficshare.tools.TService;
import com.drasavia.trafficshare.ui.activity.MainActivity;
import com.drasavia.trafficshare.ui.activity.MainPageActivity;
import com.drasavia.trafficshare.ui.fragment.BillCenterFragment;
import com.drasavia.trafficshare.ui.fragment.FeedbackFragment;
import com.drasavia.trafficshare.ui.fragment.FindFragment;
import com.drasavia.trafficshare.ui.fragment.HomeFragment;
import com.drasavia.trafficshare.ui.fragment.LoginFragment;
import com.drasavia.trafficshare.ui.fragment.OrderManagerFragment;
import com.drasavia.trafficshare.ui.fragment.ShareFragment;
import com.drasavia.trafficshare.ui.fragment.StartPagerFragment;
import com.drasavia.trafficshare.ui.fragment.WalletFragment;
import com.tallavel.ui.activity.MyFragmentActivity;
import com.symeto.lib.tools.SharedPreferencesHelper;

import java.time.Duration;
import java.util.List;

import net.coconex.trafficshare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Launch, intro pages, main page with menu and home, and the counting service. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Sets the shadow ConnectivityManager's active network before MainActivity is built, so its
     * start-up check sees that state. setup() runs the activity through create, start, resume and
     * visible.
     */
    private static Activity launch(boolean network) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online is a connected, available Wi-Fi NetworkInfo. Offline is null, which means there
        // is no active network at all, rather than a disconnected one.
        shadowOf(cm).setActiveNetworkInfo(network ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the MyFragmentActivity the given activity started. */
    private static MyFragmentActivity follow(Activity from) {
        // getNextStartedActivity removes the intent it returns, so a second call for the same
        // start gets null. If nothing was started, next is null and the getComponent call below
        // throws a NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(MyFragmentActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is passed on unchanged so its extras reach the host, which picks its
        // fragment from them.
        return Robolectric.buildActivity(MyFragmentActivity.class, next).setup().get();
    }

    @Test
    public void launchNeedsANetworkThenOpensTheIntroPages() {
        // Offline: the toast must match this exact text, the activity finishes itself, and it
        // starts nothing.
        Activity offline = launch(false);
        assertEquals("由于网络无法访问，热点大侠不可用，请打开移动数据功能", ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
        assertNull(shadowOf(offline).getNextStartedActivity());

        // Online: MainActivity finishes too, but only after starting the intro host.
        Activity online = launch(true);
        assertTrue(online.isFinishing());
        MyFragmentActivity intro = follow(online);
        // The host tags its fragment with the fragment's class name, so the lookup uses that name.
        assertTrue(intro.getSupportFragmentManager().findFragmentByTag(StartPagerFragment.class.getName())
                instanceof StartPagerFragment);
    }

    @Test
    public void introPagesFinishOnTheLastPageAndLaterLaunchesSkipThemAfterTwoSeconds() {
        Activity intro = follow(launch(true));
        ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpager);
        View finish = intro.findViewById(R.id.ppwt_ok);
        // Four pages, indices 0 to 3. The finish button is hidden until the last page.
        assertEquals(4, pager.getAdapter().getCount());
        assertFalse(finish.isShown());
        // Passing false skips the smooth scroll, so the page change and the button's visibility
        // take effect without idling the looper.
        pager.setCurrentItem(3, false);
        assertTrue(finish.isShown());
        assertEquals(intro.getString(R.string.spf_finish_button), ((Button) finish).getText().toString());
        finish.performClick();
        // The click stores is_viewed as true. That flag is what makes the second launch below skip
        // the pages.
        assertTrue(SharedPreferencesHelper.getBoolean(intro, "is_viewed", false));
        assertTrue(intro.isFinishing());
        assertEquals(MainPageActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // Same launch path again, now with is_viewed set.
        Activity later = follow(launch(true));
        // 1900 ms, then 100 ms more, bracket the two-second delay: nothing may start before 2000
        // ms, and the main page must have started once 2000 ms have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(later).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(later.isFinishing());
        assertEquals(MainPageActivity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainPageShowsHomeWithItsMenuAndAsksForLogin() {
        // In a fresh test state, HomeFragment starts the login screen for a result as soon as the
        // main page is set up.
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(home instanceof HomeFragment);
        // The request code must be HomeFragment's login code, and the host must be told to show
        // LoginFragment.
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(HomeFragment.REQUEST_CODE_LOGIN, login.requestCode);
        assertEquals(LoginFragment.class.getName(), login.intent.getStringExtra(MyFragmentActivity.FRAGMENT_TAG));

        // entries[i] and opens[i] are paired by index. Each button must be visible and must start
        // a host whose FRAGMENT_TAG extra names the matching fragment class.
        int[] entries = {R.id.share, R.id.find, R.id.store, R.id.wallet, R.id.order, R.id.feedback};
        Class<?>[] opens = {ShareFragment.class, FindFragment.class, BillCenterFragment.class, WalletFragment.class,
                OrderManagerFragment.class, FeedbackFragment.class};
        for (int i = 0; i < entries.length; i++) {
            assertTrue(main.findViewById(entries[i]).isShown());
            main.findViewById(entries[i]).performClick();
            assertEquals(opens[i].getName(),
                    shadow.getNextStartedActivity().getStringExtra(MyFragmentActivity.FRAGMENT_TAG));
        }

        // The menu frame starts hidden and the title's left area toggles it, so two taps bring it
        // back to hidden.
        View menu = main.findViewById(R.id.menu_frame);
        assertFalse(menu.isShown());
        main.findViewById(R.id.title_left_layout).performClick();
        assertTrue(menu.isShown());
        main.findViewById(R.id.title_left_layout).performClick();
        assertFalse(menu.isShown());

        // A third tap opens the menu again so its list can be clicked.
        main.findViewById(R.id.title_left_layout).performClick();
        ListFragment menuFragment = (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        // Item 0 puts a new HomeFragment in the content frame and closes the menu. idle() runs the
        // posted transaction and the close before the checks.
        shadowOf(menuFragment.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment newHome = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(newHome instanceof HomeFragment);
        // A different instance proves the content was replaced rather than kept.
        assertNotSame(home, newHome);
        assertFalse(menu.isShown());

        // Cancelling the login that HomeFragment asked for makes the whole main page finish.
        shadow.receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void serviceStartedByTheAppLogsItsCounterEverySecondUntilDestroyed() {
        // No activity is built in this test, so the start of TService must come from the
        // application that Robolectric creates for each test.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1.
        ServiceController<TService> service = Robolectric.buildService(TService.class, started).create().startCommand(0, 1);
        // Each simulated second adds exactly one entry under this tag, carrying the running count:
        // Counter:1 after 1 s, Counter:2 after 2 s.
        for (int i = 1; i <= 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TRAFFIC-SHARE-HIPPO");
            assertEquals(i, logs.size());
            assertEquals("Counter:" + i, logs.get(i - 1).msg);
        }
        // After destroy, three more seconds of looper time must add no entries, so the count stays
        // at 2.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, ShadowLog.getLogsForTag("TRAFFIC-SHARE-HIPPO").size());
    }
}
