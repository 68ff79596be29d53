/*
 * Robolectric tests that walk the hotspot-sharing app through its screens and its background
 * alarm, checking the results against TestServer. setUp resets the static user and alarm counter
 * and makes mobile data the active network. Helpers then register and log in accounts, open
 * screens through MainPageActivity, fake byte counters, Wi-Fi connections and scan results, and
 * fire the repeating alarm. Every screen opened through open or openFromHome is recorded in
 * screens, so closeScreens can pause it and let its refresh loop exit. Asynchronous results are
 * waited for with TestServer.await, while fake time is moved explicitly with idle and idleFor.
 */
package com.drasavia.trafficshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasavia.trafficshare.current.AppContext;
import com.drasavia.trafficshare.current.Event;
import com.drasavia.trafficshare.current.EventCode;
import com.drasavia.trafficshare.current.PreManager;
import com.drasavia.trafficshare.current.bean.HotspotMsgBean;
import com.drasavia.trafficshare.current.bean.User;
import com.drasavia.trafficshare.data.Hotspot;
import com.drasavia.trafficshare.data.UserInfo;
import com.drasavia.trafficshare.tools.MyAlarmReceiver;
import com.drasavia.trafficshare.tools.MyJson;
import com.drasavia.trafficshare.tools.MyTrafficStatistic;
import com.drasavia.trafficshare.tools.TService;
import com.drasavia.trafficshare.tools.VolumnSQLiteOpenHelper;
import com.drasavia.trafficshare.ui.activity.MainPageActivity;
import com.drasavia.trafficshare.ui.fragment.PointsFragment;
import com.drasavia.trafficshare.ui.fragment.SaleFragment;
import com.symeto.lib.tools.SharedPreferencesHelper;
import com.tallavel.tools.ui.SlipButton;
import com.tallavel.ui.activity.MyFragmentActivity;

import net.coconex.trafficshare.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** Share, points, find and connect, auto-connect, background traffic accounting. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HotspotTest.WaitingSleep.class)
public class HotspotTest {

    /**
     * Robolectric's SystemClock.sleep only moves the fake clock on, which turns the screens'
     * refresh loops (a worker thread that posts and sleeps a second) into busy loops that flood
     * the main looper. Here a worker thread's sleep waits until the fake clock has moved on by
     * that much (the test moves it with idleFor); the main thread's sleep moves it as before.
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class WaitingSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            // The main thread is told apart by comparing with the main looper's thread; there the
            // plain fake-clock advance is kept, because polling on that thread would block the
            // looper that the test uses to move the clock.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                ShadowPausedSystemClock.sleep(millis);
                return;
            }
            // A worker polls every 5 ms of real time until uptime reaches the target; for example,
            // sleep(1000) at uptime 5000 returns once the test's idleFor has taken the clock to
            // 6000. If the test never moves the clock, the thread waits until it is interrupted.
            long until = SystemClock.uptimeMillis() + millis;
            while (SystemClock.uptimeMillis() < until) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait at once, and the interrupt flag is left cleared.
                    return;
                }
            }
        }
    }

    /**
     * Source of the random digits in generated SSIDs; it is unseeded, so names differ between
     * runs.
     */
    private static final Random RANDOM = new Random();
    /** The seed account's password; fresh accounts get it too. */
    private static final String PASSWORD = "123456";

    private Application app;
    private WifiManager wifi;
    /**
     * Controllers of every screen a test opened, paused in closeScreens.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // MyApp.mUserInfo and MyAlarmReceiver.mCount are static, so they are reset here to give
        // each test no user and a zero tick count.
        MyApp.mUserInfo = new UserInfo();
        MyAlarmReceiver.mCount = 0;
        // Every test starts on mobile data with Wi-Fi disconnected; onWifi switches to Wi-Fi.
        onMobileData();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            // The controllers are only paused here, not destroyed.
            screen.pause();
        }
        // Lets the refresh loops see their screen is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    // ---- the user's steps ----

    /** Share: Home -> the share row; the switch on, then off. */
    @Test
    public void shareTurnsTheHotspotOnReportsItAndTurnsItOff() {
        login(register());
        MyFragmentActivity share = openFromHome(R.id.share);
        TextView points = share.findViewById(R.id.points);
        // A fresh account has a zero score, which the points row shows as 0.0.
        assertEquals("0.0", points.getText().toString());

        // slide sends a tap with no movement, and the switch toggles on it.
        slide(share.findViewById(R.id.hotap_control));
        awaitToast("热点已开启");
        WifiConfiguration ap = MyApp.mWifiApManager.getWifiApConfiguration();
        assertTrue(MyApp.mWifiApManager.isWifiApEnabled());
        // The value itself is the assertion message, so a failure shows it: six uppercase letters
        // or digits after RDDX_, and a key of ten alphanumerics.
        assertTrue(ap.SSID, ap.SSID.matches("RDDX_[A-Z0-9]{6}"));
        assertTrue(ap.preSharedKey, ap.preSharedKey.matches("[A-Za-z0-9]{10}"));
        // The hotspot reaches the server asynchronously; the AP_SET preference turns true once
        // that is done, and only then can the password be read back.
        TestServer.await(() -> SharedPreferencesHelper.getBoolean(app, "AP_SET", false));
        assertEquals(ap.preSharedKey, serverHotspot(ap.SSID, null).pass);

        // 3 MB over mobile data, 2 MB of it passed on over Wi-Fi: 2 MB shared; the figures and
        // the points follow each second.
        traffic(3000000, 2000000);
        // Setting the score directly tests the display: 1000000 raw points show as 1.0.
        MyApp.mUserInfo.mScore = "1000000";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The screen's worker refreshes once a second, so the row changes only after idleFor has
        // moved the clock one second.
        TestServer.await(() -> points.getText().toString().equals("1.0"));
        // Shared bytes are shown in millions: 2000000 becomes 2.0 on the session, month and total
        // rows.
        assertEquals("2.0", text(share, R.id.this_time_shared));
        assertEquals("2.0", text(share, R.id.month_shared));
        assertEquals("2.0", text(share, R.id.total_shared));

        slide(share.findViewById(R.id.hotap_control));
        awaitToast("热点已关闭");
        assertFalse(MyApp.mWifiApManager.isWifiApEnabled());
        // Turning off adds the session's shared bytes to the month and total counters.
        assertEquals(2000000, MyTrafficStatistic.getMonthShared(app));
        assertEquals(2000000, MyTrafficStatistic.getTotalShared(app));
        // The server's total after the report: 2 MB shared earns 2000000 points.
        TestServer.await(() -> "2000000".equals(MyApp.mUserInfo.mScore));
    }

    /** Share: the monthly limit row and switching on with the month's limit reached. */
    @Test
    public void shareMonthlyLimitRowAndSwitchingOnAtTheLimit() {
        login(register());
        MyFragmentActivity share = openFromHome(R.id.share);
        assertEquals("无", text(share, R.id.limited));

        share.findViewById(R.id.limited_setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty value, a negative value and a value with a unit all get the same toast and
        // leave the dialog open; the toast is reset first so a stale one cannot pass the check.
        for (String wrong : Arrays.asList("", "-1", "5M")) {
            ShadowToast.reset();
            ((EditText) dialog.findViewById(R.id.dhe_edit_text)).setText(wrong);
            dialog.findViewById(R.id.dhe_ok).performClick();
            assertEquals(wrong, "请输入月分享流量上限", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        ((EditText) dialog.findViewById(R.id.dhe_edit_text)).setText("5");
        dialog.findViewById(R.id.dhe_ok).performClick();
        assertFalse(dialog.isShowing());
        // The limit is typed in MB: 5 is shown as 5M and stored as 5000000 bytes.
        assertEquals("5M", text(share, R.id.limited));
        assertEquals(5000000, MyTrafficStatistic.getMonthLimit(app));

        // This month's shared traffic has reached the 5 MB limit.
        MyTrafficStatistic.saveMonthShared(app, 5000000);
        // With the month's shared bytes equal to the limit, switching on is refused with a toast.
        SlipButton control = share.findViewById(R.id.hotap_control);
        slide(control);
        assertEquals("本月分享流量已达到上限，无法开启热点！", ShadowToast.getTextOfLatestToast());
        // The 200 ms lets any posted reset of the switch run before its private mChecked field is
        // read by reflection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(ReflectionHelpers.<Boolean>getField(control, "mChecked"));
        assertFalse(MyApp.mWifiApManager.isWifiApEnabled());

        share.findViewById(R.id.limited_setting).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // The dialog opens with the stored limit in MB, 5000000 bytes as 5.
        assertEquals("5", ((EditText) dialog.findViewById(R.id.dhe_edit_text)).getText().toString());
        ((EditText) dialog.findViewById(R.id.dhe_edit_text)).setText("0");
        dialog.findViewById(R.id.dhe_ok).performClick();
        assertEquals("无", text(share, R.id.limited));
    }

    /** Points: Share's points row -> PointsFragment -> transfer, with its input rules. */
    @Test
    public void pointsTransferChecksTheInputAndMovesThePoints() {
        // Only the seed account has a balance to transfer, so it sends to a freshly registered
        // target.
        String target = register();
        login("13800000000");
        long before = Long.parseLong(MyApp.mUserInfo.mScore);
        MyFragmentActivity share = openFromHome(R.id.share);
        share.findViewById(R.id.points_manage).performClick();
        MyFragmentActivity points = open(shadowOf(share).getNextStartedActivity());
        assertEquals("13800000000", text(points, R.id.account));
        // getDisplayPoints makes the same conversion as the screen, so the check holds whatever
        // the seed balance is.
        assertEquals(MyApp.getDisplayPoints(before), text(points, R.id.score));

        points.findViewById(R.id.transfer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText to = dialog.findViewById(R.id.dtp_edit_text_target);
        EditText amount = dialog.findViewById(R.id.dtp_edit_text);
        // With the fields empty, the toast repeats the hint of the first empty field, the target
        // first and then the amount.
        dialog.findViewById(R.id.dtp_ok).performClick();
        assertEquals(to.getHint(), ShadowToast.getTextOfLatestToast());
        to.setText(target);
        dialog.findViewById(R.id.dtp_ok).performClick();
        assertEquals(amount.getHint(), ShadowToast.getTextOfLatestToast());
        // The amount is in display points: one more than the whole part of the balance always
        // exceeds it, for example 5 for a raw 4500000.
        amount.setText(String.valueOf(before / 1000000 + 1));
        dialog.findViewById(R.id.dtp_ok).performClick();
        assertEquals("超过最大可转让积分！", ShadowToast.getTextOfLatestToast());

        // 3 display points move 3000000 raw points.
        amount.setText("3");
        dialog.findViewById(R.id.dtp_ok).performClick();
        awaitToast("赠送成功");
        // The screen logs in again to refresh the balance.
        TestServer.await(() -> String.valueOf(before - 3000000).equals(MyApp.mUserInfo.mScore));
    }

    /** Points: Find's points row; transfer all, then no points left; exchange and gift. */
    @Test
    public void pointsTransferAllThenNoPointsExchangeAndGift() {
        String owner = register();
        String target = register();
        login("13800000000");
        // The seed account gives 3000000 raw points to the fresh owner, so the owner's balance is
        // exactly 3.0 and sending all of it leaves 0.
        give(owner, 3000000);
        login(owner);
        MyFragmentActivity find = openFromHome(R.id.find);
        find.findViewById(R.id.points_manage).performClick();
        MyFragmentActivity points = open(shadowOf(find).getNextStartedActivity());
        assertEquals("3.0", text(points, R.id.score));

        points.findViewById(R.id.transfer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dtp_edit_text_target)).setText(target);
        // Ticking the "all" option fills the amount with the whole balance in display points.
        dialog.findViewById(R.id.dtp_checkbox_layout).performClick();
        assertEquals("3.0", ((EditText) dialog.findViewById(R.id.dtp_edit_text)).getText().toString());
        dialog.findViewById(R.id.dtp_ok).performClick();
        awaitToast("赠送成功");
        TestServer.await(() -> "0".equals(MyApp.mUserInfo.mScore));

        // A new PointsFragment screen reads the balance, which is now zero.
        MyFragmentActivity again = open(new Intent(app, MyFragmentActivity.class)
                .putExtra(MyFragmentActivity.FRAGMENT_TAG,
                        PointsFragment.class.getName()));
        again.findViewById(R.id.transfer).performClick();
        assertEquals("对不起，您的积分不足", ShadowToast.getTextOfLatestToast());
        again.findViewById(R.id.gift).performClick();
        // The gift button shows a notice toast, matched here by substring.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("开发中"));
        // Exchange starts a MyFragmentActivity that hosts SaleFragment, named in its FRAGMENT_TAG
        // extra.
        again.findViewById(R.id.exchange).performClick();
        assertEquals(SaleFragment.class.getName(), shadowOf(again).getNextStartedActivity()
                .getStringExtra(MyFragmentActivity.FRAGMENT_TAG));

        // Logging in as the target confirms that the server credited the full 3000000.
        login(target);
        assertEquals("3000000", MyApp.mUserInfo.mScore);
    }

    /** Find: Home -> find; the RDDX_ list, the auto-connect switch, tapping a network. */
    @Test
    public void findListsRddxNetworksAndConnectsWithTheServersPassword() {
        login(register());
        // Random six-digit suffixes keep the names distinct from run to run.
        String known = "RDDX_" + digits(6);
        String unknown = "RDDX_" + digits(6);
        // Only the known name has a password on the server; the unknown one has no record.
        recordHotspot(known, "02:00:00:00:01:01", "known-pass");
        MyFragmentActivity find = openFromHome(R.id.find);
        SlipButton autoConnect = find.findViewById(R.id.auto_connect_control);
        // The switch starts on, so one slide turns autoConnect off, and tapping a network then
        // asks first.
        slide(autoConnect);
        assertFalse(SharedPreferencesHelper.getBoolean(app, "autoConnect", true));

        shadowOf(wifi).setScanResults(Arrays.asList(
                scan(known, "02:00:00:00:01:01", -50),
                scan("CoffeeShop", "02:00:00:00:01:02", -40),
                scan(unknown, "02:00:00:00:01:03", -60)));
        // This broadcast makes the screen read the scan results set on the shadow.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView list = find.findViewById(R.id.listview);
        // The non-RDDX_ network is not among the rows; the two RDDX_ networks are at positions 1
        // and 2.
        TestServer.await(() -> list.getAdapter().getCount() == 3);
        assertEquals(known, ((ScanResult) list.getAdapter().getItem(1)).SSID);
        assertEquals(unknown, ((ScanResult) list.getAdapter().getItem(2)).SSID);

        // Auto-connect is off: tapping asks to turn it on first.
        shadowOf(list).performItemClick(1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // tapped and toasts mark the moment of confirming, so the checks below can require that
        // the connect loop ended within 10 s of fake time after exactly two toasts.
        long tapped = SystemClock.uptimeMillis();
        int toasts = ShadowToast.shownToastCount();
        confirm.findViewById(R.id.dc_ok).performClick();
        assertTrue(SharedPreferencesHelper.getBoolean(app, "autoConnect", false));
        // Wi-Fi is up by the time the server answers: the connected toast once, then the
        // network's name, and the loop stops at once.
        onWifi(known, "02:00:00:00:01:01");
        awaitToast(known);
        assertTrue(ShadowToast.showedToast("热点已连接"));
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertTrue(SystemClock.uptimeMillis() - tapped < 10000);
        // WifiConfiguration holds the SSID and the key in quotes, so the server's password appears
        // quoted.
        assertEquals("\"known-pass\"", configured(known).preSharedKey);
        // The first element of the pair is the id of the network that was enabled last, which must
        // be the one just configured.
        assertEquals(configured(known).networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);

        shadowOf(list).performItemClick(2);
        // A network with no server record ends in a toast that names it, and no configuration is
        // added.
        awaitToast("no hotspot recorded for " + unknown);
        assertNull(configured(unknown));
    }

    /** Find: with this phone's own hotspot on, the screen first asks to turn it off. */
    @Test
    public void findAsksToTurnTheOwnHotspotOffFirst() {
        login(register());
        // The phone's own hotspot is on before Find opens; the confirm dialog appears
        // asynchronously, hence the await.
        MyApp.mWifiApManager.setWifiApEnabled(
                MyApp.mWifiApManager.createWifiApConfiguration("RDDX_" + digits(6), "0123456789"), true);
        MyFragmentActivity find = openFromHome(R.id.find);
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("搜索热点需要关闭WiFi热点共享，是否继续？",
                ((TextView) confirm.findViewById(R.id.dc_content)).getText().toString());
        // Confirming turns the hotspot off and Wi-Fi on, and the screen stays open.
        confirm.findViewById(R.id.dc_ok).performClick();
        assertFalse(MyApp.mWifiApManager.isWifiApEnabled());
        assertTrue(wifi.isWifiEnabled());
        assertFalse(find.isFinishing());
    }

    /** Auto-connect: a scan on mobile data joins the strongest RDDX_ network with its password. */
    @Test
    public void autoConnectJoinsTheStrongestRddxNetworkWithItsPassword() {
        login(register());
        String strong = "RDDX_" + digits(6);
        String weak = "RDDX_" + digits(6);
        recordHotspot(strong, "02:00:00:00:02:01", "strong-pass");
        // Levels are in dBm, so -45 is stronger than -70; the non-RDDX_ network at -30 is the
        // strongest but is not joined.
        shadowOf(wifi).setScanResults(Arrays.asList(
                scan(weak, "02:00:00:00:02:02", -70),
                scan("CoffeeShop", "02:00:00:00:02:03", -30),
                scan(strong, "02:00:00:00:02:01", -45)));
        // No screen is open here, so the joining is driven by the broadcast alone.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        TestServer.await(() -> configured(strong) != null);
        assertEquals("\"strong-pass\"", configured(strong).preSharedKey);
        // Only the strongest RDDX_ network gets a configuration; the weaker one gets none.
        assertNull(configured(weak));
        assertEquals(configured(strong).networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }

    /**
     * Background: the app's start sets the 10-second alarm, starts TService and logs in; every
     * sixth tick reports the shared traffic; a tick at the month's limit turns the hotspot off.
     */
    @Test
    public void appStartAndAlarmTicksAccountForSharedTraffic() {
        String user = register();
        // store puts the account where the app's start reads it, so onCreate logs in by itself
        // instead of through login().
        store(user);
        app.onCreate();
        TestServer.await(() -> user.equals(MyApp.mUserInfo.mUsername));
        // The first started service must be TService, with action application_started.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TService.class.getName(), service.getComponent().getClassName());
        assertEquals("application_started", service.getStringExtra("action"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // One repeating alarm every 10000 ms; with a report on every sixth tick, that is a report
        // every 60 s.
        assertEquals(10000, alarms.peekNextScheduledAlarm().getIntervalMs());

        // The hotspot comes up: the counters restart from here.
        traffic(7000000, 7000000);
        // The counters already read 7 MB mobile and 7 MB Wi-Fi when the hotspot comes up, and
        // these become the baseline.
        MyApp.mWifiApManager.setWifiApEnabled(
                MyApp.mWifiApManager.createWifiApConfiguration("RDDX_" + digits(6), "0123456789"), true);
        // The connectivity broadcast makes the app notice the hotspot; idle() runs that handling
        // and its toast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("热点已成功开启", ShadowToast.getTextOfLatestToast());

        // 3 MB more mobile and 2 MB more Wi-Fi than the baseline, the same split as the share
        // test, where 2 MB counted as shared.
        traffic(7000000 + 3000000, 7000000 + 2000000);
        // After five ticks the month counter is still 0, because nothing is saved before the sixth
        // tick.
        tick(5);
        assertEquals(0, MyTrafficStatistic.getMonthShared(app));
        // The sixth tick reports: the server credits 2000000 points for 2 MB, and the month and
        // total counters become 2000000.
        tick(1);
        TestServer.await(() -> "2000000".equals(MyApp.mUserInfo.mScore));
        assertEquals(2000000, MyTrafficStatistic.getMonthShared(app));
        assertEquals(2000000, MyTrafficStatistic.getTotalShared(app));

        // A limit equal to the month's shared total makes the next tick turn the hotspot off.
        MyTrafficStatistic.saveMonthLimit(app, 2000000);
        tick(1);
        assertEquals("本月分享流量已达到上限，将关闭热点！", ShadowToast.getTextOfLatestToast());
        assertFalse(MyApp.mWifiApManager.isWifiApEnabled());
    }

    /**
     * Background: joined to an RDDX_ network the Wi-Fi bytes are consumed; past the overdraft
     * floor the server's exceed turns Wi-Fi off and removes the RDDX_ networks.
     */
    @Test
    public void alarmTicksAccountForConsumedTrafficAndStopPastTheOverdraft() {
        login(register());
        // One saved RDDX_ network and one other, so the test can check later that only RDDX_
        // entries are removed.
        int rddx = addNetwork("RDDX_" + digits(6));
        int other = addNetwork("HomeNet");
        // Baseline: 10 MB already counted on Wi-Fi before the connection.
        traffic(0, 10000000);

        String ssid = "RDDX_" + digits(6);
        // This joins an RDDX_ network other than the saved one; after the broadcast, Wi-Fi bytes
        // from this point are counted as consumed.
        onWifi(ssid, "02:00:00:00:03:01");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("热点已成功连接", ShadowToast.getTextOfLatestToast());

        // 150 MB more over Wi-Fi: 150000000 bytes consumed are charged one point per byte, so the
        // fresh account's 0 becomes -150000000.
        traffic(0, 10000000 + 150000000);
        // The sixth tick sends the report.
        tick(6);
        TestServer.await(() -> "-150000000".equals(MyApp.mUserInfo.mScore));
        assertEquals(150000000, MyTrafficStatistic.getMonthConsumed(app));
        assertEquals(150000000, MyTrafficStatistic.getTotalConsumed(app));
        awaitToast("您的积分已超过最大透支额度，无法再进行消费！");
        assertFalse(wifi.isWifiEnabled());
        // The saved RDDX_ network is removed and the other stays.
        assertNull(shadowOf(wifi).getWifiConfiguration(rddx));
        assertNotNull(shadowOf(wifi).getWifiConfiguration(other));
    }

    /**
     * Background: reports kept in lost_volumn go out with the next report and are removed; one
     * that the server refuses (an account it doesn't know) stays kept.
     */
    @Test
    public void keptReportsAreSentAndRemoved() {
        login(register());
        String id = MyApp.mUserInfo.mId;
        // The two kept rows carry 1000000 and -400000 in the fifth argument; their sum, 600000, is
        // the score awaited below.
        VolumnSQLiteOpenHelper.saveLostVolumn(app, id, "2020-01-01 00:00:01", "RDDX_LOST01", "", "1000000", "2000000");
        VolumnSQLiteOpenHelper.saveLostVolumn(app, id, "2020-01-01 00:00:02", "RDDX_LOST02", "", "-400000", null);
        // Kept rows go out with the sixth tick's report; loadLostVolumnList returns null, not an
        // empty list, once none remain.
        tick(6);
        TestServer.await(() -> VolumnSQLiteOpenHelper.loadLostVolumnList(app, id) == null
                && "600000".equals(MyApp.mUserInfo.mScore));

        VolumnSQLiteOpenHelper.saveLostVolumn(app, "0", "2020-01-01 00:00:03", "RDDX_LOST03", "", "1000000", null);
        // The report is sent directly; mIsReportingLostVolumn clears when the attempt ends, even
        // after the server refuses it.
        MyJson.reportLostVolumn(app, "0");
        TestServer.await(() -> !MyJson.mIsReportingLostVolumn);
        assertEquals(1, VolumnSQLiteOpenHelper.loadLostVolumnList(app, "0").size());
    }

    // ---- helpers ----

    private static String digits(int n) {
        // Returns n random decimal digits, leading zeros included; for example, n = 6 may give
        // 042917.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /** A fresh account on the server. */
    private static String register() {
        // freshPhone gives a name not yet on the server; a failed registration fails the test with
        // the server's exception as the message.
        String name = TestServer.freshPhone();
        Event event = TestServer.push(EventCode.HTTP_REGISTER, name, PASSWORD);
        assertTrue(String.valueOf(event.getFailException()), event.isSuccess());
        return name;
    }

    private void store(String name) {
        // Saved under AppContext.LOGIN_USER, where the app looks for the kept login at its start.
        User user = new User();
        user.setLogin_username(name);
        user.setLogin_password(PASSWORD);
        PreManager.put(app, AppContext.LOGIN_USER, user);
    }

    /** Logs in as the app does at its start, with the kept account. */
    private void login(String name) {
        store(name);
        // A new UserInfo clears the previous user's name, so the await waits for this login's
        // reply and not a leftover one.
        MyApp.mUserInfo = new UserInfo();
        MyApp.login();
        TestServer.await(() -> name.equals(MyApp.mUserInfo.mUsername));
    }

    private void give(String target, long points) {
        // Gives from the logged-in user's id; points are raw, so 3000000 shows as 3.0.
        assertTrue(TestServer.push(EventCode.HTTP_GIVEPOINTS, MyApp.mUserInfo.mId, target, points + "").isSuccess());
    }

    /** The hotspot as ShareFragment reports it, for the user logged in. */
    private void recordHotspot(String ssid, String bssid, String pass) {
        assertTrue(TestServer.push(EventCode.HTTP_SETAP, MyApp.mUserInfo.mId, ssid, bssid, pass).isSuccess());
    }

    private Hotspot serverHotspot(String ssid, String bssid) {
        Event event = TestServer.push(EventCode.HTTP_GETAP, MyApp.mUserInfo.mId, ssid, bssid);
        assertTrue(String.valueOf(event.getFailException()), event.isSuccess());
        // Returns the first hotspot in the reply; with bssid null the lookup goes by SSID alone.
        return ((HotspotMsgBean) event.getReturnParamAtIndex(0)).getData().get(0);
    }

    private MyFragmentActivity open(Intent intent) {
        ActivityController<MyFragmentActivity> controller =
                Robolectric.buildActivity(MyFragmentActivity.class, intent).setup();
        // Recorded so that closeScreens pauses this screen after the test.
        screens.add(controller);
        return controller.get();
    }

    private MyFragmentActivity openFromHome(int row) {
        // Clicking a row on MainPageActivity starts a MyFragmentActivity; its intent is taken from
        // the shadow and built through open.
        ActivityController<MainPageActivity> home = Robolectric.buildActivity(MainPageActivity.class).setup();
        screens.add(home);
        home.get().findViewById(row).performClick();
        return open(shadowOf(home.get()).getNextStartedActivity());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void slide(View control) {
        // Down and up at the same point and time count as a tap, which the SlipButton tests here
        // rely on to toggle.
        long now = SystemClock.uptimeMillis();
        control.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void awaitToast(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text does not
        // satisfy the wait.
        TestServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Byte counters since boot: mobile, and Wi-Fi (the rest of the total). */
    private static void traffic(int mobile, int wifi) {
        // Only receive counters are set and transmit counters are zero; Wi-Fi is whatever the
        // total holds beyond mobile, so traffic(3000000, 2000000) sets a total of 5000000.
        ShadowTrafficStats.setMobileRxBytes(mobile);
        ShadowTrafficStats.setMobileTxBytes(0);
        ShadowTrafficStats.setTotalRxBytes(mobile + wifi);
        ShadowTrafficStats.setTotalTxBytes(0);
    }

    /** Fires the app's repeating alarm. */
    private void tick(int times) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (int i = 0; i < times; i++) {
            // Fires whatever alarm is scheduled next, which is the app's single 10 s repeating
            // alarm; idle() then runs the work it posted to the main looper.
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void onMobileData() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile is connected and active, and Wi-Fi is disconnected; both type entries are set so
        // that a lookup by type agrees with the active network.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setActiveNetworkInfo(mobile);
    }

    private void onWifi(String ssid, String bssid) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Wi-Fi becomes the active network, and the mobile entry stays connected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(cm).setActiveNetworkInfo(info);
        // The connection info carries the unquoted SSID and the BSSID that the app reads.
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setSSID(ssid);
        shadowOf(connection).setBSSID(bssid);
        shadowOf(wifi).setConnectionInfo(connection);
    }

    private static ScanResult scan(String ssid, String bssid, int level) {
        // WPA2 capabilities at 2412 MHz, channel 1 of the 2.4 GHz band; level is in dBm.
        return ShadowScanResult.newInstance(ssid, bssid, "[WPA2-PSK-CCMP][ESS]", level, 2412);
    }

    private int addNetwork(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // The SSID is quoted, as WifiConfiguration expects; the returned id is the one later
        // looked up with getWifiConfiguration.
        config.SSID = "\"" + ssid + "\"";
        return wifi.addNetwork(config);
    }

    /** The configured network for ssid, or null. */
    private WifiConfiguration configured(String ssid) {
        // Matches the quoted form used when networks are stored and returns the first match.
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            if (config.SSID.equals("\"" + ssid + "\"")) {
                return config;
            }
        }
        return null;
    }
}
