/*
 * Drives MainActivity under Robolectric as a user would: starting the picker, the one-time
 * ad-consent dialog, removing ads through the billing stub, the privacy link and the reminder
 * armed on leaving. State in MyApplication and its preferences carries over between activity
 * starts within one test, and the second half of several tests relies on that.
 */
package com.obtanix.hairstyle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsButtonsAndOpensPicker() {
        // The later MyApplication.getInstance calls assume Robolectric built the app's own
        // Application class from the manifest.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonNoads).getVisibility());
        Ui.click(activity, R.string.start);
        assertEquals(SelectionActivity.class.getName(), Ui.started(activity).getComponent().getClassName());
    }

    @Test
    public void consentIsAskedOnceAndNoMakesAdsNonPersonalised() {
        Robolectric.setupActivity(MainActivity.class);
        // With no stored answer, the first start shows the consent dialog.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        Ui.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1", npaOfNextAdRequest());

        // Clearing the flag means the "1" after the second start can only come from ConsentAd
        // reading the stored "no"; the same dialog object still being the latest proves that no
        // second dialog was shown.
        MyApplication.getInstance().setNPA(false);
        Robolectric.setupActivity(MainActivity.class);
        assertSame(consent, ShadowDialog.getLatestDialog());
        assertEquals("1", npaOfNextAdRequest());
    }

    /** The "npa" value that MyApplication logs as it builds an ad request. */
    private static String npaOfNextAdRequest() {
        MyApplication.getInstance().getAdRequest();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("npa");
        // The last entry is the request just built; with no entry at all, get(-1) throws.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void removeAdsNeedsThePurchase() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View button = activity.findViewById(R.id.buttonNoads);
        // The stub reports a billing error for an unpaid product, so the button and showAds stay
        // as they were.
        button.performClick();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(MyApplication.getInstance().getShowAds());

        BillingProcessor.setPurchased("noads", true);
        button.performClick();
        assertEquals(View.INVISIBLE, button.getVisibility());
        assertFalse(MyApplication.getInstance().getShowAds());

        // The new start must find the purchase during its own setup, where the stub's posted
        // onBillingInitialized runs; unmarking the purchase only afterwards shows that the hidden
        // button comes from that start.
        MyApplication.getInstance().setShowAds(true);
        activity = Robolectric.setupActivity(MainActivity.class);
        BillingProcessor.setPurchased("noads", false);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonNoads).getVisibility());
        assertFalse(MyApplication.getInstance().getShowAds());
    }

    @Test
    public void privacyPolicyOpensItsLink() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Ui.click(activity, R.string.privacy_policy);
        Intent intent = Ui.started(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_link), intent.getDataString());
    }

    @Test
    public void leavingArmsTheReminderThatOpensTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, alarms.getScheduledAlarms().size());
        // Pausing arms the day-later alarm and resuming cancels it, since both build the same
        // PendingIntent.
        controller.pause();
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        controller.resume();
        assertEquals(0, alarms.getScheduledAlarms().size());

        // Fires the kept alarm's broadcast by hand instead of waiting a day; idle delivers it to
        // AlarmReceiver.
        alarm.operation.send();
        Ui.idle();
        Notification notification =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }
}
