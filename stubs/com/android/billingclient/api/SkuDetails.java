// Stand-in for the Google Play Billing Library (v4 API), which no registry here serves.
package com.android.billingclient.api;

public class SkuDetails {
  private final String sku;

  SkuDetails(String sku) {
    this.sku = sku;
  }

  public String getSku() {
    return sku;
  }
}
