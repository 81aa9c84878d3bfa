/*
 * Robolectric tests of the proxy's real-name, play-time and pay rules, driven through
 * MainActivity's dialogs against a local GameServer on port 18080. Worker threads post to the main
 * looper, which Robolectric only runs when it is idled, so dialog() and await idle it before each
 * look. Proxy notices collect in heard; each is an Object[] whose slot 1 holds the pay result and
 * slot 3 the message. Tests without a server see every request fail.
 */
package com.galnotra.sdk.uni.in.app.taptap;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galnotra.sdk.inde.base.MainActivity;
import com.galnotra.sdk.uni.inde.UniIndeSDK;
import com.galnotra.sdk.uni.inde.Utils;
import com.galnotra.sdk.uni.inde.base.IdentifyHelp;
import com.galnotra.sdk.uni.inde.base.LocalUser;
import com.galnotra.sdk.uni.inde.base.LocalUserManager;
import com.galnotra.sdk.uni.inde.model.PayRequest;
import com.galnotra.sdk.uni.inde.model.UIConfig;
import com.galvadex.isoland2.cn.wxapi.WXPayEntryActivity;
import com.galvadex.isoland2.server.GameServer;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UniInappTapTapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocalUser user = LocalUserManager.getLocalUserInstance(app);
    /**
     * Thread-safe because notices may be added off the test thread while await polls.
     */
    private final List<Object[]> heard = new CopyOnWriteArrayList<>();
    private GameServer server;
    private MainActivity activity;

    @After
    public void stopServer() {
        // Two tests start no server, so it can be null.
        if (server != null) server.stop();
    }

    /**
     * Gives the birth date that makes someone exactly age today by the corrected clock: born(18)
     * is today's month and day 18 years back, which hasReachedAge already counts as reached.
     */
    private static String born(int age) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(IdentifyHelp.getTime());
        calendar.add(Calendar.YEAR, -age);
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }

    static AlertDialog dialog() {
        // Runs posted UI work first; the latest dialog can be an older one if nothing newer has
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Polls every 50 ms until the deadline, idling the looper each time so that runOnUiThread work
     * from worker threads runs; false means it timed out.
     */
    private static boolean await(long ms, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private boolean endingDialogShows(long ms) throws InterruptedException {
        String ending = app.getString(R.string.lilith_uni_inde_sdk_play_invalid_time);
        return await(ms, () -> dialog().isShowing() && ending.equals(shadowOf(dialog()).getMessage().toString()));
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The observer is added after setup, so notices sent while the activity is created are not
        // heard.
        UniIndeSDK.getInstance().addObserver((observable, arg) -> heard.add((Object[]) arg));
    }

    private static void enter(String name, String id) {
        // AlertDialog puts the custom view in android.R.id.custom; its first child is the form,
        // with the name and then the ID in the order the helper adds them.
        ViewGroup form = (ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(id);
        dialog().getButton(BUTTON_POSITIVE).performClick();
    }

    private void agreeAndEnter(String name, String id) throws InterruptedException {
        Thread.sleep(2100); // antiAddiction drops a call within two seconds of the last one
        launch();
        // Each test starts with fresh prefs, so the agreement prompt comes first, and agreeing
        // brings up the ID form.
        assertEquals(app.getString(R.string.protocol_agree), dialog().getButton(BUTTON_POSITIVE).getText().toString());
        dialog().getButton(BUTTON_POSITIVE).performClick();
        enter(name, id);
    }

    private void pay(int price, String orderId) {
        UniIndeSDK.getInstance().getProxy().startPay(activity, new PayRequest("gem", price, orderId, "ext"), new UIConfig());
    }

    @Test
    public void realNameIsAskedUntilGoodThenAnAdultIsNotChecked() throws Exception {
        server = new GameServer(18080, "0");
        String id = "110101" + born(18) + "123X";
        agreeAndEnter("", id);
        assertEquals(app.getString(R.string.identify_bad_input), ShadowToast.getTextOfLatestToast());
        // Dropping the first character leaves 17, which the form refuses, so it stays open.
        enter("张三", id.substring(1));
        assertTrue(dialog().isShowing());
        assertFalse(user.isIdentify());
        enter("张三", id);
        assertFalse(dialog().isShowing());
        assertTrue(user.isIdentify());
        assertEquals(born(18), user.getBirthday());
        assertTrue(user.isAdult());
        assertFalse(endingDialogShows(1000));
        // An adult causes no /is_holiday request.
        assertTrue(server.requests.stream().noneMatch(request -> request.startsWith("/is_holiday")));
        launch();
        assertFalse(dialog().isShowing());
    }

    @Test
    public void minorIsStoppedWhenTheServerSaysNo() throws Exception {
        server = new GameServer(18080, "0");
        agreeAndEnter("李四", "110101" + born(10) + "1234");
        // With the server answering "0", a 10-year-old gets the ending dialog within five seconds.
        assertTrue(endingDialogShows(5000));
        assertEquals(app.getString(R.string.lilith_uni_sdk_text_confirm), dialog().getButton(BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void withTheServerDownMinorIsStoppedOutsidePlayHours() throws Exception {
        agreeAndEnter("李四", "110101" + born(10) + "1234");
        // With no server the holiday request fails and the local hour rule decides; the equality
        // checks both directions.
        assertEquals(!Utils.dateIsValid(), endingDialogShows(3000));
    }

    @Test
    public void payNeedsTheRealNameAndTheAgeTiersLimits() {
        launch();
        pay(600, "o1");
        // Without a real name, the pay opens the ID form and no notice is sent.
        assertEquals(app.getString(R.string.identify_title), shadowOf(dialog()).getTitle().toString());
        assertTrue(heard.isEmpty());
        user.setIdentify(true);
        user.setBirthday(born(7));
        // At age 7 this pay gives a notice, whose result is not checked.
        pay(100, "o2");
        user.setBirthday(born(15));
        user.setMoney(18000);
        // At age 15 with 18000 stored, the 3000 pay gives the second notice, and it is refused.
        pay(3000, "o3");
        assertEquals(2, heard.size());
        assertEquals(false, heard.get(1)[1]);
        pay(2000, "o4");
        // The 2000 pay instead reaches the two-item pay-way chooser; no server is needed to get
        // this far.
        assertEquals(2, shadowOf(dialog()).getItems().length);
    }

    @Test
    public void adultPaysUnpaidWithoutTheAppsAndOnceWhenWechatSaysPaid() throws Exception {
        server = new GameServer(18080, "1");
        user.setIdentify(true);
        user.setBirthday(born(30));
        launch();
        for (int way = 0; way < 2; way++) {
            pay(600, "o" + way);
            // Item 0 is WeChat and item 1 is Alipay; in this environment both fail with the
            // pay_failed message.
            shadowOf(dialog()).clickOnItem(way);
            int count = way + 1;
            assertTrue(await(5000, () -> heard.size() == count));
            assertEquals(false, heard.get(way)[1]);
            assertEquals(app.getString(R.string.pay_failed), heard.get(way)[3]);
        }
        PackageInfo wechat = new PackageInfo(); // the test's own WeChat, so that the pay waits for its answer
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // Repeats order o2 twice, each time with a paid answer, to check that it counts only once.
        for (int notice = 0; notice < 2; notice++) {
            assertFalse(app.getSharedPreferences("finals", 0).getString("payInfo", "").contains("o2"));
            pay(600, "o2");
            shadowOf(dialog()).clickOnItem(0);
            // The WeChat launch shows up as a started activity once sendReq has run.
            assertTrue(await(5000, () -> shadowOf(app).getNextStartedActivity() != null));
            PayResp paid = new PayResp();
            paid.errCode = 0;
            // Delivers a paid answer through the entry activity, as WeChat would.
            Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(paid);
            assertTrue(await(5000, () -> server.requests.stream().anyMatch(request -> request.startsWith("/pay_report"))));
        }
        // Three notices in all, one report, and the money rose by 600 only once.
        assertEquals(3, heard.size());
        assertEquals(true, heard.get(2)[1]);
        assertEquals(600, user.getMoney());
        assertEquals(1, server.requests.stream().filter(request -> request.startsWith("/pay_report")).count());
    }
}
