/*
 * Robolectric tests of the game activity naomic against the billing service object play, with
 * ShadowNaomic recording the game's Purchases calls. The tests drive purchases through func1 and
 * the delivered results. They then check the helper's debug lines captured from System.out, the
 * recorded numbers, and what play still owns.
 */
package com.norsalio.hero_wars;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import com.android.vending.billing.InAppBillingServiceStandIn;
import com.norsalio.Billing.util.IabResult;
import com.norsalio.Billing.util.Purchase;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.ShadowNaomic;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class naomicTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test object for each test, so each test gets a fresh play with nothing
     * owned or paid.
     */
    final InAppBillingServiceStandIn play = new InAppBillingServiceStandIn(app);
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final PrintStream stdout = System.out;
    ActivityController<naomic> controller;
    naomic activity;

    @Before
    public void captureOutput() {
        // The recorded list is static and outlives a test, so it is emptied before each one.
        ShadowNaomic.purchases.clear();
        // IabHelper logs with System.out.println, so its lines collect in out; autoflush keeps
        // them current.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restoreOutput() {
        System.setOut(stdout);
    }

    void start(boolean withPlay) {
        controller = StartGame.start(withPlay ? play : null);
        activity = controller.get();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The game buys item 2; returns Play's purchase screen.
    Intent buyItem2() {
        naomic.func1(2);
        // Idling lets any work that func1 queued on the main looper run before the started
        // activity is read.
        idle();
        // This is the answer intent that play packed into its PendingIntent; delivering it as the
        // result stands for the purchase screen's reply.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startShowsTheEngineViewInLandscapeAndQueriesOwnedItems() {
        start(true);
        assertEquals(naomic.class.getName(), app.getPackageManager().getLaunchIntentForPackage("com.norsalio.hero_wars").getComponent().getClassName());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(out.toString().contains("Setup successful. Querying inventory.\nIabHelper: Inventory response: 0"));
    }

    @Test
    public void withoutPlaySetupFailsAndTheGameStillStarts() {
        start(false);
        // With nothing registered for Play, billing setup fails, yet the activity is still
        // created.
        assertTrue(out.toString().contains("Problem setting up in-app billing"));
    }

    @Test
    public void openUrlViewsThePage() {
        start(true);
        naomic.OpenUrl("https://example.org/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/news"), view.getData());
    }

    @Test
    public void unpaidOrUnverifiedPurchasesGiveTheGameNothing() throws Exception {
        start(true);
        Intent unpaid = buyItem2();
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // The unpaid answer's RESPONSE_CODE is 1, which handleActivityResult passes straight on as
        // the purchase response.
        shadowOf(activity).receiveResult(unpaid, Activity.RESULT_OK, unpaid);
        play.setPaid(true);
        Intent paid = buyItem2();
        assertEquals("naomic.herowars2.03", new Purchase(paid.getStringExtra("INAPP_PURCHASE_DATA"), "").getSku());
        // This answer has code 0, but play's signature cannot verify, so the helper reports -1003
        // and passes no purchase.
        shadowOf(activity).receiveResult(paid, Activity.RESULT_OK, paid);
        idle();
        assertTrue(out.toString().contains("IabHelper: Purchase response: 1\n"));
        assertTrue(out.toString().contains("IabHelper: Purchase response: -1003\n"));
        assertTrue(ShadowNaomic.purchases.isEmpty());
    }

    @Test
    public void aVerifiedPurchaseIsConsumedAndGivenToTheGame() throws Exception {
        start(true);
        play.setPaid(true);
        Intent paid = buyItem2();
        Purchase purchase = new Purchase(paid.getStringExtra("INAPP_PURCHASE_DATA"), paid.getStringExtra("INAPP_DATA_SIGNATURE"));
        // Calls the activity's listener directly with a success result, skipping the signature
        // check that play's purchases always fail.
        activity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0), purchase);
        // Runs the consume posted through the helper's handler, which the assertions below depend
        // on.
        idle();
        assertEquals(Arrays.asList(2), ShadowNaomic.purchases);
        // The consume removed the purchase from play, so nothing is owned any more.
        assertTrue(play.getPurchases(3, "com.norsalio.hero_wars", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
        assertTrue(out.toString().contains("PurchaseToken : " + purchase.getToken()));
    }

    @Test
    public void otherResultsGoOnAndClosingUnbindsPlay() {
        start(true);
        buyItem2();
        // Code 7 is not the purchase's 10001, so the helper returns false and the activity must
        // not log that IABUtil handled it.
        activity.onActivityResult(7, Activity.RESULT_OK, new Intent());
        assertFalse(out.toString().contains("handled by IABUtil"));
        // Destroying the activity must unbind the billing connection exactly once.
        controller.pause().stop().destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
