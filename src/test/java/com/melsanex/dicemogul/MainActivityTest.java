/*
 * Runs MainActivity under Robolectric against the billing stub, whose static ACCOUNT_PURCHASES
 * list plays the user's account and is emptied after each test. Each test launches the activity
 * through the manifest's launcher intent and may seed one purchase. It then clicks Buy or drives
 * the lifecycle, and idles the main looper so the stub's posted answers arrive before the status
 * text is read.
 */
package com.melsanex.dicemogul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @After
  public void emptyAccount() {
    // The list is static, so a purchase seeded in one test would otherwise leak into the next.
    BillingClient.ACCOUNT_PURCHASES.clear();
  }

  // Starts the app as the launcher does, from the manifest's MAIN/LAUNCHER entry
  private ActivityController<MainActivity> launch() {
    Context context = RuntimeEnvironment.getApplication();
    Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // Fails at once if the manifest's launcher entry names another activity.
    assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
    return Robolectric.buildActivity(MainActivity.class, launcher);
  }

  private static String status(MainActivity activity) {
    // Runs every due task on the main looper, including ones posted while idling, so the stub's
    // delayed callbacks land before the text is read.
    shadowOf(Looper.getMainLooper()).idle();
    return activity.mStatusText.getText().toString();
  }

  private static Purchase own(int purchaseState) {
    // Every seeded purchase uses the same token, which is what the stub's acknowledgePurchase
    // matches on.
    Purchase purchase = new Purchase(MainActivity.PREMIUM_SKU, purchaseState, "token");
    BillingClient.ACCOUNT_PURCHASES.add(purchase);
    return purchase;
  }

  @Test
  public void startConnectsAndShowsUnpaid() {
    MainActivity activity = launch().setup().get();
    assertEquals("Premium: not bought", status(activity));
    assertTrue(activity.mOTTBilling.isReady());
  }

  @Test
  public void buyUnpaidEndsCancelled() {
    MainActivity activity = launch().setup().get();
    // Lets the startup callbacks finish before the click.
    status(activity);
    activity.mBuyButton.performClick();
    // With nothing owned, the stub's billing flow answers USER_CANCELED, so the text stays not
    // bought.
    assertEquals("Premium: not bought", status(activity));
  }

  @Test
  public void buyPaidAcknowledgesAndShowsPurchased() {
    MainActivity activity = launch().setup().get();
    status(activity);
    // Seeded after startup, so the purchased text can only come from the buy flow's callback, not
    // from the first query.
    Purchase purchase = own(Purchase.PurchaseState.PURCHASED);
    activity.mBuyButton.performClick();
    assertEquals("Premium: purchased", status(activity));
    assertTrue(purchase.isAcknowledged());
  }

  @Test
  public void buyBeforeSkuDetailsDoesNothing() {
    MainActivity activity = launch().create().get();
    // create() skips start and resume. runOneTask delivers only the first posted task; since only
    // startConnection sets ready, that task is the connection answer, and the click follows before
    // any later answer is run.
    shadowOf(Looper.getMainLooper()).runOneTask();
    assertTrue(activity.mOTTBilling.isReady());
    activity.mBuyButton.performClick();
    assertEquals("Premium: not bought", status(activity));
  }

  @Test
  public void startRestoresPurchasedPendingAndUnspecified() {
    own(Purchase.PurchaseState.PURCHASED);
    assertEquals("Premium: purchased", status(launch().setup().get()));
    // Cleared by hand because three launches share one test.
    emptyAccount();
    own(Purchase.PurchaseState.PENDING);
    assertEquals("Premium: pending", status(launch().setup().get()));
    emptyAccount();
    // An unspecified state counts as neither purchased nor pending, so it shows not bought.
    own(Purchase.PurchaseState.UNSPECIFIED_STATE);
    assertEquals("Premium: not bought", status(launch().setup().get()));
  }

  @Test
  public void resumeRefreshesAndDestroyEndsConnection() {
    ActivityController<MainActivity> controller = launch().setup();
    status(controller.get());
    own(Purchase.PurchaseState.PURCHASED);
    // Only the second onResume finds the client ready, so it triggers the refresh that picks up
    // the purchase seeded after startup.
    controller.pause().resume();
    assertEquals("Premium: purchased", status(controller.get()));
    controller.pause().stop().destroy();
    // The stub's endConnection clears ready, so this shows that onDestroy ended the connection.
    assertFalse(controller.get().mOTTBilling.isReady());
  }
}
