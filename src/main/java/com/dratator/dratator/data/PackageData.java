/*
 * Holds a package's name, version and install times as public fields with plain accessors.
 */
package com.dratator.dratator.data;

import android.text.TextUtils;

public class PackageData {

    public String packageName;
    public int versionCode;
    public String versionName;
    public long firstInstallTime;
    public long lastUpdateTime;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Empty only when the name is null or empty and versionCode is 0; for example, an empty name
     * with versionCode 3 gives false, because either field alone makes the record non-empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(packageName) && versionCode == 0;
    }
}
