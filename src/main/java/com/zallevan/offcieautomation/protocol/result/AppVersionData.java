/*
 * Wraps the AppVersionInfo that a version response carries under its resObj key.
 */
package com.zallevan.offcieautomation.protocol.result;

public class AppVersionData {
    private AppVersionInfo resObj;

    public AppVersionInfo getResObj() {
        return resObj;
    }

    public void setResObj(AppVersionInfo resObj) {
        this.resObj = resObj;
    }
}
