package com.obtanix.hairstyle2.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.obtanix.hairstyle2.MyApplication;
import com.obtanix.hairstyle2.R;

/**
 * Ad-consent step, run before ads start. The user is asked once whether ads may be personalised
 * and the answer is kept in the app's preferences. After a "no", every start turns on
 * non-personalised ad requests (MyApplication.setNPA).
 */
public class ConsentAd {
    private static final String PERSONALIZED_PREF_VAR = "PERSONALIZED_ADS";

    public void init(Activity activity) {
        final SharedPreferences pref = activity.getSharedPreferences(
                activity.getString(R.string.saved_preferences_name), Context.MODE_PRIVATE);

        if (pref.contains(PERSONALIZED_PREF_VAR)) {
            if (!pref.getBoolean(PERSONALIZED_PREF_VAR, true))
                MyApplication.getInstance().setNPA(true);
            return;
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                boolean personalized = id == DialogInterface.BUTTON_POSITIVE;
                pref.edit().putBoolean(PERSONALIZED_PREF_VAR, personalized).commit();
                if (!personalized)
                    MyApplication.getInstance().setNPA(true);
                dialog.dismiss();
            }
        };

        new AlertDialog.Builder(activity)
                .setMessage(R.string.consent_text)
                .setCancelable(false)
                .setPositiveButton(R.string.consent_yes, listener)
                .setNegativeButton(R.string.consent_no, listener)
                .show();
    }
}
