// Stand-in for the Google Play Billing Library (v4 API), which no registry here serves.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
  void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
