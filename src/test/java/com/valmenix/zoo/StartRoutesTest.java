/*
 * Starts the launcher and the intro under Robolectric and checks which screen each one opens. With
 * a restored subscription, BootAct leads to HomeActivity. Three taps through SlideActivity lead to
 * BillingPaymentActivity. Routes.restart is called before each launch. Because screens are started
 * off the test thread, nextStarted polls the application's started-activity queue until an Intent
 * shows up. The first test's purchase lives in StandInPlayStore and BillingManager until tearDown
 * clears both.
 */
package com.valmenix.zoo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInPlayStore;
import com.priretro.ailab.HomeActivity;
import com.priretro.ailab.boot.view.BootAct;
import com.priretro.ailab.module_billing.googlepaylib.activity.BillingPaymentActivity;
import com.priretro.ailab.slide.SlideActivity;
import com.valmenix.module_edit.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.billing.BillingManager;
import app.playback.PlaybackQueue;
import host.AwaitKt;
import host.Routes;

/** The start's other routes: a paying user goes home, the intro's end goes to the paywall. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutesTest {

    /**
     * Runs after each test so the subscription put into StandInPlayStore and BillingManager's
     * purchase list do not leave a paying user behind for the next test in the same JVM.
     */
    @After
    public void tearDown() {
        StandInPlayStore.resetForTest();
        BillingManager.setPurchaseBeans(Collections.emptyList());
    }

    @Test
    public void aPayingUserGoesFromTheLauncherToHomeWithItsFourTabs() throws Exception {
        PlaybackQueue.INSTANCE.clearCurrentSong(); // an earlier test's song in this JVM
        // The purchase is set only once BillingManager reports payment support. restorePurchases
        // is then followed by a wait on isPurchased(true), so the launcher already sees a paying
        // user when it is built.
        AwaitKt.await("the billing client", 10_000, BillingManager::isPaymentSupported);
        StandInPlayStore.setPurchaseForTest(BillingClient.ProductType.SUBS, new Purchase(
                "{\"orderId\":\"GPA.7\",\"productId\":\"319_annually_subscription_v1\",\"purchaseTime\":"
                        + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"token-7\","
                        + "\"autoRenewing\":true,\"acknowledged\":true}", "sig"));
        BillingManager.restorePurchases(true, false);
        AwaitKt.await("the purchase", 10_000, () -> BillingManager.isPurchased(true));

        Routes.restart(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(BootAct.class).setup();
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Idles the main looper so work posted during setup has run before the pager and the
        // credit view are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewCredit).getVisibility());
    }

    @Test
    public void theIntroEndsOnThePaywallForAnUnpaidUser() throws Exception {
        Routes.restart(RuntimeEnvironment.getApplication());
        Activity slide = Robolectric.buildActivity(SlideActivity.class).setup().get();
        View next = slide.findViewById(R.id.layoutNext);
        // Three taps on layoutNext, with the main looper idled after each, so every page change
        // finishes before the next tap.
        for (int page = 0; page < 3; page++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent paywall = nextStarted();
        assertEquals(BillingPaymentActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals(2, paywall.getIntExtra("from", -1));
    }

    /** ARouter starts from its own threads and posts to the main thread. */
    private static Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the Intent off the queue, so each poll stores what it got
        // in started[0]; the one-element array lets the lambda write it back to this method.
        AwaitKt.await("the next screen", 10_000, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }
}
