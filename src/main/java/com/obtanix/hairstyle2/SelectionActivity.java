/*
 * Hosts a paged grid of hairstyle thumbnails: a ViewPager of SelectionFragment pages, a dot-based
 * page indicator, and buttons for paging, rating, sharing, promo links and unlocking. Tapping a
 * thumbnail may first show an interstitial ad, then opens TutorialActivity with the tapped item's
 * index. Ads and the rewarded-video flow are set up only when MyApplication reports ads as
 * enabled. A completed rewarded video marks the current page as rewarded and rebuilds the pager so
 * that page's lock is recomputed. The pager is also rebuilt in onStart when MyApplication's likes
 * timestamp is newer than the last one seen, so pages pick up fresh like counts.
 */
package com.obtanix.hairstyle2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import hotchemi.android.rate.AppRate;

import java.util.HashMap;

public class SelectionActivity extends FragmentActivity implements RewardedVideoAdListener {

    /**
     * Created only in initAds when ads are on; its close listener is attached in onImageClick
     * right after each show.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * This activity is the listener for this instance; it is reloaded after a reward and after a
     * close so a video can be ready for the next unlock.
     */
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Passed to AppRate in initRateMe as the minimum days since install and the minimum launch
     * count before showRateDialogIfMeetsConditions prompts.
     */
    final static int RATE_ME_DAYS = 3;
    final static int RATE_ME_LAUNCHES = 3;

    /**
     * Page count of the grid; it drives the adapter's getCount, one indicator dot per page, the
     * upper bound in onNextClick, and the last-page test in getItem (position 28).
     */
    public final static int PAGES_N = 29;

    private ViewPager pager;

    /**
     * Likes timestamp the pager was last built against; it starts at 0, so the first positive
     * timestamp from MyApplication triggers a rebuild.
     */
    private long likesLoadedTime = 0;

    /**
     * Banner, interstitial and rewarded video are all created and loaded here; when ads are off,
     * nothing is created or loaded.
     */
    private void initAds() {
        if (MyApplication.getInstance().getShowAds()) {
            AdView mAdView = findViewById(R.id.adView);
            mAdView.loadAd(MyApplication.getInstance().getAdRequest());

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            requestNewInterstitial();

            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            loadRewardedVideoAd();
        }
    }

    /**
     * Uses the shared ad request; it is called at setup and again from onAdClosed, so a fresh
     * interstitial can be loaded for the next tap.
     */
    private void requestNewInterstitial() {
        mInterstitialAd.loadAd(MyApplication.getInstance().getAdRequest());
    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.rewarded_ad_unit_id),
                MyApplication.getInstance().getAdRequest());
    }

    /**
     * Yes shows the video only if one is already loaded; otherwise it starts a new load and closes
     * the dialog, so the user has to ask again later. The reward itself arrives in onRewarded.
     */
    private void showRewardedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.rewarded_dialog_text);

        builder.setNegativeButton(R.string.rewarded_dialog_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        FlurryAgent.logEvent("Selection_Rewarded_Dialog_No");
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(R.string.rewarded_dialog_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        FlurryAgent.logEvent("Selection_Rewarded_Dialog_Yes");
                        if (mRewardedVideoAd.isLoaded()) {
                            mRewardedVideoAd.show();
                        } else {
                            loadRewardedVideoAd();
                        }
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Registers install and launch tracking with AppRate; onCreate calls it before showRateMe,
     * which checks against these thresholds.
     */
    private void initRateMe() {
        AppRate.with(this)
                .setInstallDays(RATE_ME_DAYS)
                .setLaunchTimes(RATE_ME_LAUNCHES)
                .monitor();
    }

    private void showRateMe() {
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * Only a strictly newer application timestamp rebuilds the pager. Example: local 0, app 1500 →
     * store 1500 and rebuild; the next onStart with the app still at 1500 does nothing.
     */
    private void initLikes() {
        if (MyApplication.getInstance().getLikesLoadedTime() > likesLoadedTime) {
            likesLoadedTime = MyApplication.getInstance().getLikesLoadedTime();
            reinitPager();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initPager and initNavigation look up their views;
        // initPager runs first because the indicator reads the pager's current item.
        setContentView(R.layout.activity_selection);

        initPager();
        initNavigation();

        initAds();

        initRateMe();
        showRateMe();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the white cover that onImageClick raises while an interstitial plays, so the grid
        // is visible and tappable again on return.
        ImageView whiteScreenOfLoad = findViewById(R.id.whiteScreenOfLoad);
        whiteScreenOfLoad.setVisibility(View.INVISIBLE);
        whiteScreenOfLoad.setClickable(false);
        initLikes();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with cancelAlarm in onResume, so the alarm is armed only while this screen is not
        // in the foreground.
        MyApplication.getInstance().getAlarmHelper().initAlarm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().getAlarmHelper().cancelAlarm();
    }



    /**
     * Each call builds a new adapter, so every page's lock state and like labels are computed
     * again; selecting a page refreshes the dot indicator.
     */
    private void initPager() {
        pager = findViewById(R.id.pager);
        FragmentStatePagerAdapter mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(mAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                initNavigation();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Saves the current page before the adapter is replaced and restores it afterwards, so a
     * rebuild keeps the user on the same page.
     */
    private void reinitPager() {
        int currentPage = pager.getCurrentItem();
        initPager();
        pager.setCurrentItem(currentPage);
    }

    /**
     * One character per page, with the large dot at the current page. Example: on page 2 of 29
     * this gives "··•" followed by 26 small dots.
     */
    private String getNavigationString() {
        String res = "";
        for (int i = 0; i < PAGES_N; i++)
            if (pager.getCurrentItem() == i)
                res += "•";
            else
                res += "·";
        return res;
    }

    private void initNavigation() {
        TextView tvNavigation = findViewById(R.id.navigationText);
        tvNavigation.setText(getNavigationString());
    }

    private void showMail() {
        // Subject and body are URI-encoded so spaces and '&' in the strings do not break the
        // query; ACTION_SENDTO with a mailto URI targets email apps.
        String uriText =
                "mailto:" + getString(R.string.mail_email) +
                "?subject=" + Uri.encode(getString(R.string.mail_subject)) +
                "&body=" + Uri.encode(getString(R.string.mail_body));
        Uri uri = Uri.parse(uriText);

        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(uri);
        startActivity(Intent.createChooser(sendIntent, "Send email"));
    }

    /**
     * Opens the store details page for the given package id; it is used with this app's package
     * and with promo view tags.
     */
    private void showMarket(String pid) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + pid));
        startActivity(intent);
    }


    /**
     * Stops at the first page; the indicator is refreshed even when the page did not change.
     */
    public void onPrevClick(View v) {
        int curItem = pager.getCurrentItem();
        if (curItem > 0)
            pager.setCurrentItem(curItem - 1, true);
        initNavigation();
    }

    /**
     * Stops at page PAGES_N - 1, which is 28.
     */
    public void onNextClick(View v) {
        int curItem = pager.getCurrentItem();
        if (curItem < PAGES_N - 1)
            pager.setCurrentItem(curItem + 1, true);
        initNavigation();
    }

    private void startTutorialActivity(int i) {
        Intent intent = new Intent(SelectionActivity.this, TutorialActivity.class);
        intent.putExtra("i", i);
        startActivity(intent);
    }

    public void onImageClick(View v) {
        // The tag is the absolute item index that SelectionFragment stores as pageI * 4 + slot;
        // the view must carry an Integer tag.
        final int i = (Integer) v.getTag();

        HashMap<String, String> articleParams = new HashMap<>();
        articleParams.put("picId", Integer.toString(i));
        FlurryAgent.logEvent("Selection_Image_Click", articleParams);

        // With ads on and an interstitial loaded, the tutorial start is deferred to onAdClosed; in
        // every other case the tutorial opens at once.
        if (MyApplication.getInstance().getShowAds())
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();

                // The cover blocks further taps on the grid while the ad is up; onStart hides it
                // again.
                ImageView whiteScreenOfLoad = findViewById(R.id.whiteScreenOfLoad);
                whiteScreenOfLoad.setVisibility(View.VISIBLE);
                whiteScreenOfLoad.setClickable(true);

                // Set after every show and captures this tap's index, so closing the ad opens the
                // item just tapped and then starts loading the next interstitial.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        requestNewInterstitial();
                        startTutorialActivity(i);
                    }
                });
            } else
                startTutorialActivity(i);
        else
            startTutorialActivity(i);
    }

    public void onUnlockClick(View v) {
        FlurryAgent.logEvent("Selection_Unlock_Click");

        showRewardedDialog();
    }

    /**
     * Two-step dialog: No on "do you like it" offers a feedback email via showMail, and Yes offers
     * the store listing for this package via showMarket.
     */
    public void onRateClick(View v) {
        FlurryAgent.logEvent("Selection_Rate_Click");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.rate_like);

        builder.setNegativeButton(R.string.rate_like_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AlertDialog.Builder rate_mail = new AlertDialog.Builder(SelectionActivity.this);
                        rate_mail.setMessage(R.string.rate_mail);

                        rate_mail.setNegativeButton(R.string.rate_mail_no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dial, int id) {
                                        dial.dismiss();
                                    }
                                });

                        rate_mail.setPositiveButton(R.string.rate_mail_yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dial, int id) {
                                        showMail();
                                        dial.dismiss();
                                    }
                                });

                        AlertDialog alert = rate_mail.create();
                        alert.show();

                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(R.string.rate_like_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AlertDialog.Builder rate_market = new AlertDialog.Builder(SelectionActivity.this);
                        rate_market.setMessage(R.string.rate_market);

                        rate_market.setNegativeButton(R.string.rate_market_no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dial, int id) {
                                        dial.dismiss();
                                    }
                                });

                        rate_market.setPositiveButton(R.string.rate_market_yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dial, int id) {
                                        showMarket(getPackageName());
                                        dial.dismiss();
                                    }
                                });

                        AlertDialog alert = rate_market.create();
                        alert.show();

                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void onShareClick(View v) {
        FlurryAgent.logEvent("Selection_Share_Click");

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String subject = getString(R.string.share_subject);
        // Plain-text body: the share text, a store link made of a prefix plus this package name,
        // then a second store line and URL.
        String body = getString(R.string.share_body) + " " +
                getString(R.string.market_url_details_prefix) +
                getPackageName() + "\n\n" +
                getString(R.string.share_body_appstore) + " " +
                getString(R.string.appstore_url);

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
    }

    public void onPromoClick(View v) {
        FlurryAgent.logEvent("Selection_Promo_Click");

        // The promo view's tag holds the package id to open.
        String pid = v.getTag().toString();
        showMarket(pid);
    }

    // Reward video callbacks
    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Starts loading the next video first, then records the reward for the page on screen and
        // rebuilds the pager so getItem re-evaluates that page's lock.
        loadRewardedVideoAd();
        FlurryAgent.logEvent("Selection_Rewarded_Rewarded");
        MyApplication.getInstance().setRewarded(pager.getCurrentItem());
        reinitPager();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Reloads after any close so the next Yes in the dialog can find a loaded video.
        loadRewardedVideoAd();
    }

    /**
     * The remaining callbacks are required by the listener interface and do nothing here.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    /**
     * Uses a state adapter, so off-screen pages are destroyed and recreated through getItem when
     * revisited.
     */
    private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        private MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The last page shows an alternate layout instead of thumbnails.
            boolean isLast = position == SelectionActivity.PAGES_N - 1;
            // Positions 25 through 27 inclusive are the only lockable pages.
            boolean isAds = position >= 25 && position <= 27;
            // Locked needs ads on, a lockable position and no recorded reward. Example: position
            // 26 with ads on and no reward → locked; position 24 → never locked.
            boolean isLocked = ((MyApplication)getApplication()).getShowAds() && isAds &&
                    !MyApplication.getInstance().getRewarded(position);
            return SelectionFragment.newInstance(position, isLast, isLocked);
        }

        @Override
        public int getCount() {
            return PAGES_N;
        }
    }
}
