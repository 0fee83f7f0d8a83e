/*
 * Drives the start screen: it opens the selection screen, sets up in-app billing and ads, and
 * hides the remove-ads button once the "noads" product is owned or bought. onCreate inflates the
 * layout before initBP and initAds, because initAds and the billing callbacks look up
 * R.id.buttonNoads in it. Ad state lives in the MyApplication singleton, so a purchase made here
 * turns ads off for the whole app. onPause arms the application's alarm and onResume cancels it,
 * so an alarm set on leaving is cleared on return.
 */
package com.obtanix.hairstyle2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.MobileAds;
import com.obtanix.hairstyle2.util.ConsentAd;

public class MainActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    BillingProcessor bp;

    public void onStartClick(View view) {
        Intent intent = new Intent(this, SelectionActivity.class);
        startActivity(intent);
    }

    private void initBP() {
        String key = getString(R.string.license_key);
        // The activity is passed both as context and as the IBillingHandler, so billing results
        // come back through the callbacks below.
        bp = new BillingProcessor(this, key, this);
    }

    private void initAds() {
        new ConsentAd().init(this);
        // showAds starts true; once a purchase sets it false, the ads SDK is not initialized and
        // the remove-ads button is hidden.
        if (MyApplication.getInstance().getShowAds()) {
            MobileAds.initialize(getApplicationContext(), getString(R.string.ad_app_id));
        } else {
            findViewById(R.id.buttonNoads).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initBP();
        initAds();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase-flow results go to the billing processor first, and only results it does not
        // claim reach the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.getInstance().getAlarmHelper().initAlarm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().getAlarmHelper().cancelAlarm();
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection when one was created.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    @Override
    public void onProductPurchased(@NonNull String productId, TransactionDetails details) {
        if (productId.equals("noads")) {
            MyApplication.getInstance().setShowAds(false);
            findViewById(R.id.buttonNoads).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingInitialized() {
        // The "noads" check runs only when the owned-purchase refresh succeeds, so a failed
        // refresh leaves ads on for this run.
        if (bp.loadOwnedPurchasesFromGoogle()) {
            if (bp.isPurchased("noads")) {
                MyApplication.getInstance().setShowAds(false);
                findViewById(R.id.buttonNoads).setVisibility(View.INVISIBLE);
            }
        }
    }

    public void onRemoveAdsClick(View view) {
        FlurryAgent.logEvent("Main_Remove_Ads_Click");
        // Starts the purchase flow; its outcome returns through onActivityResult and then
        // onProductPurchased.
        bp.purchase(this, "noads");
    }

    public void showPrivacyPolicy(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_link)));
        startActivity(browserIntent);
    }

    private void showMarket(String appPackageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + appPackageName));
        startActivity(intent);
    }
}
