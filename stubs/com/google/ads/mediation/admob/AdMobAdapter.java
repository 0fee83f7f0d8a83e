// Stand-in for Google's mobile ads SDK, which can't be had here: only its class literal is used.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
