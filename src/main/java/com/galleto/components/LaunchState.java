/*
 * Collects launch-time facts about the app and device from the activity: package name, version, a
 * cached Android ID, a generated device ID, a launch counter, and four unlock and ad flags read
 * from the activity's preferences. The IDs and the counter are written back to preferences when
 * first needed or changed. The flags are only read here, and their setters change the in-memory
 * copy alone, so nothing set through them is persisted by this class.
 */
package com.galleto.components;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import androidx.core.content.pm.PackageInfoCompat;

import com.galleto.MainActivity;
import com.galleto.utils.AppUtils;

public class LaunchState {

    final long launchCount;
    final String packageName;
    final String versionName;
    final long versionCode;
    final String androidId;
    final String deviceId;

    boolean removeAdsOption;
    boolean unlocked;
    long unlockExpiryTime;
    boolean adsRemoved;

    public LaunchState(MainActivity c) {

        // package info
        String packageName = c.getPackageName();
        PackageInfo pi = null;
        try {
            pi = c.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            // ignored
        }

        // A failed package lookup is swallowed and shows up as version code -1 and an empty
        // version name, so construction does not fail on it.
        long versionCode = pi == null ? -1 : PackageInfoCompat.getLongVersionCode(pi);
        String versionName = pi == null ? "" : pi.versionName;

        final SharedPreferences pref = c.getPreferences();

        // android id
        String androidId = pref.getString("droid_id", null);
        // The Android ID is cached on first use, so later launches reuse the stored value instead
        // of querying the system settings again.
        if (AppUtils.isBlank(androidId)) {
            androidId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
            pref.edit().putString("droid_id", androidId).apply();
        }

        // device id
        String deviceId = pref.getString("device_id", null);
        // A missing or blank device ID is replaced by a new random one and stored, so it stays the
        // same across launches until the preferences are cleared.
        if (deviceId == null || deviceId.trim().length() == 0) {
            deviceId = AppUtils.randomId();
            pref.edit().putString("device_id", deviceId).apply();
        }

        // launch count
        long launchCount = pref.getLong("launch_count", 0);
        // Counted only while the activity is not yet started, so building this object again after
        // start does not count twice; the cap keeps the increment from overflowing.
        if (!c.isStarted()) {
            if (launchCount < Long.MAX_VALUE - 1)
                launchCount += 1;
            pref.edit().putLong("launch_count", launchCount).apply();
        }


        this.launchCount = launchCount;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.androidId = androidId;
        this.deviceId = deviceId;

        removeAdsOption = pref.getBoolean("remove_ads_option", false);
        unlocked = pref.getBoolean("unlocked", false);
        // -1 is the value when no expiry was ever stored.
        unlockExpiryTime = pref.getLong("unlock_expiry_time", -1);
        adsRemoved = pref.getBoolean("ads_removed", false);

    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public long getLaunchCount() {
        return launchCount;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getUnlockExpiryTime() {
        return unlockExpiryTime;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isAdsRemoved() {
        return adsRemoved;
    }

    public boolean isRemoveAdsOption() {
        return removeAdsOption;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setAdsRemoved(boolean adsRemoved) {
        this.adsRemoved = adsRemoved;
    }

    public void setRemoveAdsOption(boolean removeAdsOption) {
        this.removeAdsOption = removeAdsOption;
    }

    public void setUnlockExpiryTime(long unlockExpiryTime) {
        this.unlockExpiryTime = unlockExpiryTime;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }
}
