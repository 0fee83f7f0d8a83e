/*
 * Drives SelectionActivity, the pager of picture pages, under Robolectric: like counts fetched
 * from the local ContentServer, navigation up to the last page, the interstitial before a
 * tutorial, pages locked until a reward, and the rate, share, promo and rate-me flows. Settings in
 * MyApplication such as showAds carry over to the second activity started within a test, so
 * several tests run a case with ads and then one without.
 */
package com.obtanix.hairstyle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;

import hotchemi.android.rate.AppRate;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SelectionActivityTest {
    /** The rate-me library keeps one instance per process: each test starts it on its own application. */
    @Before
    public void forgetRateMe() throws Exception {
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /**
     * Returns the view of page pageI from the fragment that has one, or null when no fragment for
     * that page currently has a view.
     */
    private static View page(SelectionActivity activity, int pageI) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (((SelectionFragment) f).pageI == pageI && f.getView() != null)
                return f.getView();
        return null;
    }

    private static int current(SelectionActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
    }

    /**
     * One character per page: "•" for the current page and "·" for the rest.
     */
    private static String navigation(SelectionActivity activity) {
        return ((TextView) activity.findViewById(R.id.navigationText)).getText().toString();
    }

    @Test
    public void browsesPagesWithLikeCounts() throws Exception {
        ContentServer.start();
        final Map<Integer, Integer> likes = MyApplication.getInstance().getLikes();
        // Picture 1 gets a like that is also saved as the user's own, and picture 2 gets only a
        // like; await waits until each one shows up in the app's like map, which is filled on
        // another thread.
        MyApplication.getInstance().postLike(1);
        MyApplication.getInstance().saveLiked(1);
        Ui.await(() -> likes.containsKey(1));
        MyApplication.getInstance().postLike(2);
        Ui.await(() -> likes.containsKey(2));

        SelectionActivity activity = Robolectric.setupActivity(SelectionActivity.class);
        // Twenty-nine pages, 0 to 28, with page 0 current.
        assertEquals("•" + "·".repeat(28), navigation(activity));
        View page0 = page(activity, 0);
        for (int i = 0; i < 4; i++) {
            ImageView menu = page0.findViewWithTag(i);
            assertTrue(menu.isShown());
            assertEquals(activity.getResources().getIdentifier("menu_" + i, "drawable", activity.getPackageName()),
                    shadowOf(menu.getDrawable()).getCreatedFromResId());
        }
        // Picture 1 was liked by this user and counted once, picture 2 was counted but not liked,
        // and picture 3 was not counted at all, which leaves its text empty.
        assertEquals("♥ 1", ((TextView) page0.findViewById(R.id.likes1)).getText().toString());
        assertEquals("♡ 1", ((TextView) page0.findViewById(R.id.likes2)).getText().toString());
        assertEquals("", ((TextView) page0.findViewById(R.id.likes3)).getText().toString());

        Ui.click(activity, R.string.next);
        assertEquals("·•" + "·".repeat(27), navigation(activity));
        Ui.click(activity, R.string.prev);
        // A second prev on page 0 keeps the pager there, as next on page 28 does below.
        Ui.click(activity, R.string.prev);
        assertEquals(0, current(activity));
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(28);
        Ui.click(activity, R.string.next);
        assertEquals(28, current(activity));
        // The last page shows its own layout in place of the pictures.
        assertTrue(page(activity, 28).findViewById(R.id.lastLayout).isShown());
        assertFalse(page(activity, 28).findViewById(R.id.normalLayout).isShown());
    }

    @Test
    public void pictureOpensItsTutorialAfterTheInterstitial() {
        SelectionActivity activity = Robolectric.setupActivity(SelectionActivity.class);
        View picture = page(activity, 0).findViewWithTag(2);
        picture.performClick();
        // Until the main thread runs, only the white loading screen shows. The stub interstitial
        // closes the ad on the next turn, and only then does the tutorial start, with the
        // picture's tag as extra "i".
        assertTrue(activity.findViewById(R.id.whiteScreenOfLoad).isShown());
        assertNull(Ui.started(activity));
        Ui.idle();
        Intent intent = Ui.started(activity);
        assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("i", -1));

        MyApplication.getInstance().setShowAds(false);
        activity = Robolectric.setupActivity(SelectionActivity.class);
        // With ads off, the tutorial starts at the click itself, without idling.
        page(activity, 0).findViewWithTag(3).performClick();
        assertEquals(3, Ui.started(activity).getIntExtra("i", -1));
    }

    @Test
    public void rewardUnlocksThePageInView() {
        SelectionActivity activity = Robolectric.setupActivity(SelectionActivity.class);
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(24);
        // Idling lets the pager build the views next to the new page; page 24 is free, while 25
        // and 26 are locked.
        Ui.idle();
        assertFalse(page(activity, 24).findViewById(R.id.lockedLayout).isShown());
        pager.setCurrentItem(25);
        Ui.idle();
        assertTrue(page(activity, 25).findViewById(R.id.lockedLayout).isShown());
        assertTrue(page(activity, 26).findViewById(R.id.lockedLayout).isShown());
        activity.onUnlockClick(null);
        // Accepting the reward unlocks only page 25, the page in view, and leaves 26 locked.
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(page(activity, 25).findViewById(R.id.lockedLayout).isShown());
        assertTrue(page(activity, 26).findViewById(R.id.lockedLayout).isShown());

        MyApplication.getInstance().setShowAds(false);
        activity = Robolectric.setupActivity(SelectionActivity.class);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(26);
        Ui.idle();
        // With ads off, page 26 is shown unlocked.
        assertFalse(page(activity, 26).findViewById(R.id.lockedLayout).isShown());
    }

    @Test
    public void rateOffersTheStoreOrAMail() {
        SelectionActivity activity = Robolectric.setupActivity(SelectionActivity.class);
        Ui.click(activity, R.string.rate);
        // Two positive answers lead to the store page of this package; a negative answer followed
        // by a positive one leads to a mail chooser instead.
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.obtanix.hairstyle2", Ui.started(activity).getDataString());

        Ui.click(activity, R.string.rate);
        Ui.answer(DialogInterface.BUTTON_NEGATIVE);
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        // The chooser carries the mail intent in EXTRA_INTENT: a mailto address with a subject.
        Intent mail = Ui.started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:" + activity.getString(R.string.mail_email) + "?subject="));
    }

    @Test
    public void shareSendsTheStoreLink() {
        SelectionActivity activity = Robolectric.setupActivity(SelectionActivity.class);
        Ui.click(activity, R.string.share);
        Intent chooser = Ui.started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text holds the store link for this package, followed by a line break.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(
                activity.getString(R.string.market_url_details_prefix) + "com.obtanix.hairstyle2\n"));
    }

    @Test
    public void promoOpensTheStorePageOfItsTag() {
        SelectionActivity activity = Robolectric.setupActivity(SelectionActivity.class);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(28);
        Ui.idle();
        // The promo on the last page is tagged with the package it advertises, and a click opens
        // that package's store page.
        View promo = page(activity, 28).findViewWithTag("com.obtanix.hairstyle2");
        promo.performClick();
        assertEquals("market://details?id=com.obtanix.hairstyle2", Ui.started(activity).getDataString());
    }

    /**
     * Each setup counts as one launch for the rate-me library; the dialog checked is the last one
     * shown, if any.
     */
    private static boolean launchShowsRateMe() {
        Robolectric.setupActivity(SelectionActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void rateMeShowsAfterThreeDaysAndThreeLaunches() throws Exception {
        for (int launch = 1; launch <= 3; launch++)
            assertFalse(launchShowsRateMe());

        AppRate.with(MyApplication.getInstance()).clearSettingsParam();
        // Clearing the library's settings starts the counts again: this launch is the first, and
        // three days have not passed.
        assertFalse(launchShowsRateMe());
        MyApplication.getInstance().getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", new Date().getTime() - 3 * 24 * 3600 * 1000L).commit();
        // With the install date moved three days back, the second launch still falls short of
        // three launches, and the third shows the dialog.
        assertFalse(launchShowsRateMe());
        assertTrue(launchShowsRateMe());
    }
}
