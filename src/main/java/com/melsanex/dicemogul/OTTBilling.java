package com.melsanex.dicemogul;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class OTTBilling implements PurchasesUpdatedListener,
    PurchasesResponseListener,
    BillingClientStateListener {

  //<editor-fold defaultstate="collapsed" desc="Members">
    private final boolean OTT_BILLING_DEBUG_LOG = false;
    private final BillingClient billingClient;
    private final HashMap<String, SkuDetails> skuDetailsCache = new HashMap<>();
    private final HashMap<String, SkuState> skuStates = new HashMap<>();
    MainActivity mMainActivity;
    private List<String> inAppSkuList;
//</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Enum: SkuState">

  /**
   * Simple enumerator for helping us track the state of our SKUs, particularly whether or not they
   * are actually owned.
   */
  public enum SkuState {
    SKU_STATE_UNPURCHASED,
    SKU_STATE_PENDING,
    SKU_STATE_PURCHASED,
    SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Constructor">
  public OTTBilling(MainActivity pmyActivity) {
    //Keep MainActivity reference so we can call functions in it
    mMainActivity = pmyActivity;

    //Setup the in-app purchase ids
    inAppSkuList = new ArrayList<>();
    inAppSkuList.add("dicemogul_premium");

    //Start billing client initialization
    billingClient = BillingClient.newBuilder(pmyActivity).enablePendingPurchases()
        .setListener(this).build();

    //Log that we successfully got in the constructor
    logDebug("Constructor called.");

    //Start Billing Client connection
    startConnection();
  }
//</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Start Connection and End Connection">
  //<editor-fold defaultstate="collapsed" desc="startConnection">
  public void startConnection() {
    billingClient.startConnection(this);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="endConnection">
  public void endConnection() {
    billingClient.endConnection();
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="isReady">
  public boolean isReady() {
    return billingClient.isReady();
  }
  //</editor-fold>
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Functional Method List">
  //<editor-fold defaultstate="collapsed" desc="queryPurchasesAsync">
  public void queryPurchasesAsync() {
    logDebug("queryPurchasesAsync -> Refreshing Purchases");
    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="onQueryPurchasesResponse">
  @Override
  public void onQueryPurchasesResponse(final BillingResult billingResult,
      final List<Purchase> list) {
    logDebug("onQueryPurchasesResponse called!");

    //Make sure the query to refresh purchases was OK
    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
      logDebug(
          "onQueryPurchasesResponse -> Problem getting purchases: " + billingResult.getDebugMessage());
    } else {
      logDebug("onQueryPurchasesResponse -> OK!");
      onReceivedPurchaseList(list, inAppSkuList);
      mMainActivity.updatePurchases();
    }
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="onReceivedPurchaseList">
  private void onReceivedPurchaseList(final List<Purchase> purchases,
      List<String> skusToUpdate) {
    logDebug("onReceivedPurchaseList called! Purchases: " + purchases);

    //Reset the known SKU states and collect the purchased SKUs we know about
    skuStates.clear();
    final HashSet<String> purchasedSkusTemp = new HashSet<>();

    //If our purchases is not null and there is items to process then loop through it
    if (purchases != null) {

      //Loop through every purchase
      for (final Purchase purchase : purchases) {
        //<editor-fold defaultstate="collapsed" desc="Loop through purchase.getSkus()">
        for (final String purchasedSku : purchase.getSkus()) {
          final SkuDetails skuDetails = skuDetailsCache.get(purchasedSku);
          if (skuDetails == null) {
            logDebug("onReceivedPurchaseList -> Unknown SKU " + purchasedSku);
            continue;
          }
          purchasedSkusTemp.add(purchasedSku);
        }//</editor-fold>

        switch (purchase.getPurchaseState()) {
          case Purchase.PurchaseState.PURCHASED:
            for (final String purchasedSku : purchase.getSkus()) {
              updateSkuState(purchasedSku, SkuState.SKU_STATE_PURCHASED);
            }
            if (!purchase.isAcknowledged()) {
              for (final String purchasedSku : purchase.getSkus()) {
                updateSkuState(purchasedSku, SkuState.SKU_STATE_PENDING);
              }
              final AcknowledgePurchaseResponseListener ackListener = billingResult -> {

                final int responseCode = billingResult.getResponseCode();

                if (responseCode == BillingClient.BillingResponseCode.OK) {
                  for (final String purchasedSku : purchase.getSkus()) {
                    updateSkuState(purchasedSku, SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
                  }
                  mMainActivity.updatePurchases();
                }
              };
              final AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                  .setPurchaseToken(purchase.getPurchaseToken()).build();
              billingClient.acknowledgePurchase(params, ackListener);
            } else {
              for (final String purchasedSku : purchase.getSkus()) {
                updateSkuState(purchasedSku, SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
              }
            }
            break;

          case Purchase.PurchaseState.PENDING:
            for (final String purchasedSku : purchase.getSkus()) {
              updateSkuState(purchasedSku, SkuState.SKU_STATE_PENDING);
            }

            break;

          case Purchase.PurchaseState.UNSPECIFIED_STATE:
            for (final String purchasedSku : purchase.getSkus()) {
              updateSkuState(purchasedSku, SkuState.SKU_STATE_UNPURCHASED);
            }
            break;

        }
      }
    } else {
      logDebug("Empty purchase list.");
    }
    logDebug("onReceivedPurchaseList Ended- Sku States are:" + skuStates.toString());
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="querySkuDetails">
  public void querySkuDetails(final List<String> skuList, final String skuType) {
    final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
        .setSkusList(skuList)
        .setType(skuType);
    billingClient
        .querySkuDetailsAsync(
            params.build(),
            new SkuDetailsResponseListener() {
              @Override
              public void onSkuDetailsResponse(BillingResult billingResult,
                  List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode()
                    == BillingClient.BillingResponseCode.OK) {
                  for (final SkuDetails skuDetails : skuDetailsList) {
                    final String sku = skuDetails.getSku();
                    skuDetailsCache.put(sku, skuDetails);
                  }
                  logDebug("sku_details_query_completed " + skuDetailsList.toString());
                } else {
                  logDebug("sku_details_query_error "
                      + billingResult.getResponseCode()
                      + " " + billingResult.getDebugMessage());
                }

                refreshPurchases();

              }
            });
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="updateSkuState">
  private void updateSkuState(final String sku, final SkuState newSkuState) {
    logDebug("updateSkuState -> sku " + sku + " newSkuState = " + newSkuState);
    skuStates.put(sku, newSkuState);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="isPurchased">
  public boolean isPurchased(final String sku) {
    return skuStates.containsKey(sku) && skuStates.get(sku) == SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="isPending">
  public boolean isPending(final String sku) {
    return skuStates.containsKey(sku) && skuStates.get(sku) == SkuState.SKU_STATE_PENDING;
  }
  //</editor-fold>
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Billing Interface Methods">
  //<editor-fold defaultstate="collapsed" desc="onBillingSetupFinished">
  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    //If it was OK then we have connected, else its bad
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      logDebug("Billing Client Connected...");
      onBillingClientConnected();
    } else {
      logDebug("Billing Client NOT Connected... Error!");
    }
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="onBillingServiceDisconnected">
  @Override
  public void onBillingServiceDisconnected() {
    logDebug("Billing Client has been Disconnected...");
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="onBillingClientConnected">
  private void onBillingClientConnected() {
    if (!inAppSkuList.isEmpty()) {
      querySkuDetails(inAppSkuList,BillingClient.SkuType.INAPP);
    }

  }
  //</editor-fold>
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="refreshPurchases">
  //Try to restore all existing IN-APP purchases, send a query for all supported products
  public void refreshPurchases() {
    //Call an async query for purchases
    queryPurchasesAsync();

  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="launchPurchaseFlow">
  public void launchPurchaseFlow(MainActivity activity, String sku, String playerID) {
    logDebug("PurchaseFlow began! Sku: " + sku);

    //If the SkuDetails HashMap contains the sku, we are able to move forward, else nothing happens
    if (skuDetailsCache.containsKey(sku)) {
      SkuDetails skuDetails = skuDetailsCache.get(sku);

      logDebug("Sku details found! " + sku);
      //Create billing flow
      BillingFlowParams flowParams = BillingFlowParams.newBuilder()
          .setSkuDetails(skuDetails)
          .setObfuscatedAccountId(playerID)
          .build();

      //launch the billing section
      BillingResult launchResult = billingClient.launchBillingFlow(activity, flowParams);

      //If the flow was launched successfully
      if (launchResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
        //Notify Activity that transaction is completed
        mMainActivity.onTransactionEnded();

      }

    }
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="onPurchasesUpdated">
  @Override
  public void onPurchasesUpdated(final BillingResult billingResult,
      final List<Purchase> list) {
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
        && list != null) {
      logDebug("purchases_updated" + list);
      refreshPurchases();
    } else {
      // Handle any other error codes.
      logDebug("purchase_error "
          + billingResult.getResponseCode()
          + " " + billingResult.getDebugMessage());
    }
  }

  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="logDebug">
  //Logging is disabled
  void logDebug(final String msg) {
  }
  //</editor-fold>
}
