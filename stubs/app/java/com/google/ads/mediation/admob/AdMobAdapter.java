// Stand-in for Google Mobile Ads' AdMob adapter: only the key under which request extras go.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
