/*
 * Shows whether the premium product is owned and offers a Buy button, handing all billing work to
 * an OTTBilling helper made at the end of onCreate. The helper calls back into updatePurchases or
 * onTransactionEnded, which rewrite the status text from its purchased and pending checks.
 * onResume asks for a refresh only once the helper reports ready, and onDestroy ends its
 * connection.
 */
package com.melsanex.dicemogul;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainActivity extends Activity {

  /**
   * One product ID serves both to start the purchase and to check ownership; the tests also use it
   * to seed purchases.
   */
  static final String PREMIUM_SKU = "dicemogul_premium";

  OTTBilling mOTTBilling;
  TextView mStatusText;
  Button mBuyButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mStatusText = new TextView(this);
    mBuyButton = new Button(this);
    mBuyButton.setText("Buy");
    // The lambda reads mOTTBilling at click time, so assigning it later in onCreate is fine. The
    // device's Android ID is fetched again on each click.
    mBuyButton.setOnClickListener(view -> mOTTBilling.launchPurchaseFlow(this, PREMIUM_SKU,
        Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(mStatusText);
    layout.addView(mBuyButton);
    setContentView(layout);
    mOTTBilling = new OTTBilling(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (mOTTBilling.isReady()) {
      mOTTBilling.refreshPurchases();
    }
  }

  @Override
  protected void onDestroy() {
    // Ends the helper's connection before the activity itself is torn down.
    mOTTBilling.endConnection();
    super.onDestroy();
  }

  //Called by OTTBilling when the purchases have been refreshed
  public void updatePurchases() {
    // Checks run in this order, so a product reported both purchased and pending shows as
    // purchased. Any other state shows not bought.
    if (mOTTBilling.isPurchased(PREMIUM_SKU)) {
      mStatusText.setText("Premium: purchased");
    } else if (mOTTBilling.isPending(PREMIUM_SKU)) {
      mStatusText.setText("Premium: pending");
    } else {
      mStatusText.setText("Premium: not bought");
    }
  }

  //Called by OTTBilling once the purchase flow has been launched
  public void onTransactionEnded() {
    updatePurchases();
  }
}
