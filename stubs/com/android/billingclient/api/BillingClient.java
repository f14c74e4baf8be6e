// Stand-in for the Google Play Billing Library (v4 API), which no registry here serves: no billing service is reached.
// The account's purchases are one list, empty at start (unpaid); answers reach their listeners later on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
  public static final List<Purchase> ACCOUNT_PURCHASES = new ArrayList<>();

  public static final class BillingResponseCode {
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_NOT_OWNED = 8;
  }

  public static final class SkuType {
    public static final String INAPP = "inapp";
  }

  public static final class Builder {
    private PurchasesUpdatedListener listener;

    /**
     * Does nothing here, whereas the library's build() throws when pending purchases were not
     * enabled.
     */
    public Builder enablePendingPurchases() {
      return this;
    }

    public Builder setListener(PurchasesUpdatedListener listener) {
      this.listener = listener;
      return this;
    }

    public BillingClient build() {
      return new BillingClient(listener);
    }
  }

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final PurchasesUpdatedListener purchasesUpdatedListener;
  private boolean ready;

  private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
    this.purchasesUpdatedListener = purchasesUpdatedListener;
  }

  public static Builder newBuilder(Context context) {
    return new Builder();
  }

  public void startConnection(BillingClientStateListener listener) {
    mainHandler.post(() -> {
      ready = true;
      listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    });
  }

  public void endConnection() {
    ready = false;
  }

  public boolean isReady() {
    return ready;
  }

  public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
    BillingResult result = result(BillingResponseCode.OK);
    List<Purchase> purchases = ready ? new ArrayList<>(ACCOUNT_PURCHASES) : new ArrayList<>();
    mainHandler.post(() -> listener.onQueryPurchasesResponse(result, purchases));
  }

  public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
    BillingResult result = result(BillingResponseCode.OK);
    List<SkuDetails> details = new ArrayList<>();
    for (String sku : params.skusList) {
      details.add(new SkuDetails(sku));
    }
    mainHandler.post(() -> listener.onSkuDetailsResponse(result, details));
  }

  public void acknowledgePurchase(AcknowledgePurchaseParams params,
      AcknowledgePurchaseResponseListener listener) {
    int code = BillingResponseCode.ITEM_NOT_OWNED;
    for (Purchase purchase : ACCOUNT_PURCHASES) {
      if (ready && purchase.getPurchaseToken().equals(params.purchaseToken)) {
        purchase.acknowledged = true;
        code = BillingResponseCode.OK;
      }
    }
    BillingResult result = result(code);
    mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
  }

  /**
   * No purchase screen is shown and the account ID is ignored. The stub answers USER_CANCELED
   * unless the account list already holds a purchase for that SKU, which it reports as if just
   * bought. The library instead shows Google Play's purchase UI.
   */
  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    BillingResult result = result(BillingResponseCode.OK);
    if (ready) {
      String sku = params.skuDetails.getSku();
      List<Purchase> owned = new ArrayList<>();
      for (Purchase purchase : ACCOUNT_PURCHASES) {
        if (purchase.getSkus().contains(sku)) {
          owned.add(purchase);
        }
      }
      BillingResult outcome = owned.isEmpty() ? result(BillingResponseCode.USER_CANCELED) : result;
      mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(outcome,
          owned.isEmpty() ? null : owned));
    }
    return result;
  }

  // A call made while not connected answers SERVICE_DISCONNECTED
  private BillingResult result(int code) {
    return new BillingResult(ready ? code : BillingResponseCode.SERVICE_DISCONNECTED);
  }
}
