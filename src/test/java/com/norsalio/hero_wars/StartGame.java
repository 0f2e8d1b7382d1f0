/*
 * Test helper that registers the given billing service object with Robolectric for Play's billing
 * component, builds naomic through its full start-up, and idles the main looper. Passing null
 * registers nothing, so billing setup fails. The test below passes as long as start-up throws
 * nothing.
 */
package com.norsalio.hero_wars;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import com.android.vending.billing.InAppBillingServiceStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Starts the game with the Play billing stand-in (or none) as the device's billing service.
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    static ActivityController<naomic> start(InAppBillingServiceStandIn play) {
        if (play != null) {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", "InAppBillingService"), play);
        }
        ActivityController<naomic> controller = Robolectric.buildActivity(naomic.class).setup();
        // Idling runs the work that start-up left queued on the main looper, so callers see
        // start-up finished.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void start() {
        start(new InAppBillingServiceStandIn(RuntimeEnvironment.getApplication()));
    }
}
