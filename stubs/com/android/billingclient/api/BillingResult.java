// Stand-in for the Google Play Billing Library (v4 API), which no registry here serves.
package com.android.billingclient.api;

public class BillingResult {
  private final int responseCode;

  BillingResult(int responseCode) {
    this.responseCode = responseCode;
  }

  public int getResponseCode() {
    return responseCode;
  }

  public String getDebugMessage() {
    return "response code " + responseCode;
  }
}
