// Stand-in for the Google Play Billing Library (v4 API), which no registry here serves.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
  public static final class PurchaseState {
    public static final int UNSPECIFIED_STATE = 0;
    public static final int PURCHASED = 1;
    public static final int PENDING = 2;
  }

  private final ArrayList<String> skus = new ArrayList<>();
  private final int purchaseState;
  private final String purchaseToken;
  boolean acknowledged;

  /**
   * Takes SKU, state and token; the library's constructor parses purchase JSON and a signature.
   */
  public Purchase(String sku, int purchaseState, String purchaseToken) {
    skus.add(sku);
    this.purchaseState = purchaseState;
    this.purchaseToken = purchaseToken;
  }

  public List<String> getSkus() {
    return skus;
  }

  public int getPurchaseState() {
    return purchaseState;
  }

  public String getPurchaseToken() {
    return purchaseToken;
  }

  public boolean isAcknowledged() {
    return acknowledged;
  }
}
