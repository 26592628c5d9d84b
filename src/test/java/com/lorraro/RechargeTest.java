/*
 * Drives the Recharge screen under Robolectric against the local backend that Backend.start()
 * returns, logged in as viewer01. Setup opens MainActivity, asks ViewGT for the recharge view and
 * builds Recharge from the intent MainActivity started, so each test begins on the same screen
 * with 1000 coins. The tests read the server's order and user maps by reflection and switch
 * PayTask's static paid flag. close() sets that flag back to false so one test's payment result
 * cannot reach the next.
 */
package com.lorraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.video.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    private StubServer server;
    private ActivityController<Recharge> recharge;
    private Map<String, JSONObject> orders, users;

    @Before
    @SuppressWarnings("unchecked")
    public void openRecharge() throws Exception {
        server = Backend.start();
        Backend.login("viewer01", "viewer123");
        // Reflection reaches the private store field and then its orders map, read once here; the
        // assertions below rely on the server adding orders to this same map object.
        orders = (Map<String, JSONObject>) field(field(server, "store"), "orders");
        users = (Map<String, JSONObject>) field(field(server, "store"), "users");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGT.gotoRechargeView(main, false);
        // getNextStartedActivity takes the intent MainActivity queued, so Recharge receives
        // whatever gotoRechargeView put on it.
        recharge = Robolectric.buildActivity(Recharge.class, shadowOf(main).getNextStartedActivity()).setup();
        // Every test compares against this starting balance of 1000, so a different seed fails
        // here before any test body runs.
        assertEquals("余额：1000 金币", balance().getText().toString());
    }

    @After
    public void close() throws Exception {
        // paid is static, so without this reset a true value would carry into the next test's
        // first order.
        setPaid(false);
        recharge.destroy();
        UserManager.ins().logout();
        server.stop();
    }

    @Test
    public void alipayOrderIsCreditedOnlyWhenTheStandInReportsItPaid() throws Exception {
        // paid has not been set true in this test, so this order is created on the server but not
        // paid.
        choose(R.id.rl_recharge_10, R.id.ll_recharge_alipay);
        assertTrue(Backend.settle(() -> orders.size() == 1));
        // settle serves only as a one-second wait here and its result is ignored; the pause gives
        // any late crediting time to show before the unpaid state is checked.
        long until = System.currentTimeMillis() + 1000;
        Backend.settle(() -> System.currentTimeMillis() > until);
        // The server numbers orders from 100001, so this is the first order; the test treats user
        // 10002 as viewer01's record, which must still hold 1000 coins.
        JSONObject unpaid = orders.get("100001");
        assertEquals(10, unpaid.getIntValue("money"));
        assertFalse(unpaid.getBooleanValue("paid"));
        assertEquals(1000, users.get("10002").getIntValue("coins"));
        assertEquals("余额：1000 金币", balance().getText().toString());

        // With paid true, the second order, 100002, is paid and the label goes from 1000 to 2000
        // coins; the first order must stay unpaid, so the credit belongs to the new order only.
        setPaid(true);
        choose(R.id.rl_recharge_10, R.id.ll_recharge_alipay);
        assertTrue(Backend.settle(() -> "余额：2000 金币".equals(balance().getText().toString())));
        assertTrue(orders.get("100002").getBooleanValue("paid"));
        assertFalse(unpaid.getBooleanValue("paid"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bankCardOpensTheServersPayPageAndBackReloadsTheCoins() throws Exception {
        // Paying by bank card for the 50 pack is not done in the app: Recharge starts
        // RechargeWebviewActivity with a url extra.
        choose(R.id.rl_recharge_50, R.id.ll_recharge_bank);
        assertTrue(Backend.settle(() -> shadowOf(recharge.get()).peekNextStartedActivity() != null));
        Intent page = shadowOf(recharge.get()).getNextStartedActivity();
        assertEquals(RechargeWebviewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        // Fetching that page over real HTTP shows that the server serves a page for this order's
        // amount in its unpaid state.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("50 元") && html.contains("未支付"));
        }
        RechargeWebviewActivity web = Robolectric.buildActivity(RechargeWebviewActivity.class, page).setup().get();
        // The WebView must load exactly the URL from the intent, checked through its Robolectric
        // shadow.
        assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // paid elsewhere; back closes the page and Recharge reloads the balance
        users.get("10002").put("coins", 6000);
        web.onBackPressed();
        assertTrue(web.isFinishing());
        // Nothing in the app changed the coins, so 6000 can reach the label only through a fresh
        // read from the server.
        assertTrue(Backend.settle(() -> "余额：6000 金币".equals(balance().getText().toString())));
    }

    private TextView balance() {
        return recharge.get().findViewById(R.id.tvUserBalance);
    }

    /**
     * Clicks a pack, then the pay-type row in the dialog that the click opened; getLatestDialog
     * relies on the pack click having already shown that dialog.
     */
    private void choose(int pack, int payType) {
        recharge.get().findViewById(pack).performClick();
        ShadowDialog.getLatestDialog().findViewById(payType).performClick();
    }

    /**
     * paid is a private static boolean, so it is set with a null target; the test uses true to
     * make the next payment report success.
     */
    private static void setPaid(boolean paid) throws Exception {
        Field f = PayTask.class.getDeclaredField("paid");
        f.setAccessible(true);
        f.setBoolean(null, paid);
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses, so an inherited
     * field name throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
