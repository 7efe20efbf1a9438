/*
 * Holds one app version record: the version number, one install link per platform, schema text and
 * an update note. Jackson binds it and drops unknown keys. It extends BaseResult, so the shared
 * result fields sit beside these.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * ignoreUnknown lets the server add keys without breaking deserialization into this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppVersionInfo extends BaseResult {

    private String id;
    private String versionNo;
    private String androidInstallUrl;
    private String iosInstallUrl;
    private String plistInstallUrl;
    private String webappInstallUrl;
    private String schemaInfo;
    private String updateNote;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public String getAndroidInstallUrl() {
        return androidInstallUrl;
    }

    public void setAndroidInstallUrl(String androidInstallUrl) {
        this.androidInstallUrl = androidInstallUrl;
    }

    /**
     * The plist link is kept apart from iosInstallUrl, and neither is derived from the other.
     */
    public String getPlistInstallUrl() {
        return plistInstallUrl;
    }

    public void setPlistInstallUrl(String plistInstallUrl) {
        this.plistInstallUrl = plistInstallUrl;
    }

    public String getIosInstallUrl() {
        return iosInstallUrl;
    }

    public void setIosInstallUrl(String iosInstallUrl) {
        this.iosInstallUrl = iosInstallUrl;
    }

    public String getWebappInstallUrl() {
        return webappInstallUrl;
    }

    public void setWebappInstallUrl(String webappInstallUrl) {
        this.webappInstallUrl = webappInstallUrl;
    }

    public String getSchemaInfo() {
        return schemaInfo;
    }

    public void setSchemaInfo(String schemaInfo) {
        this.schemaInfo = schemaInfo;
    }

    public String getUpdateNote() {
        return updateNote;
    }

    public void setUpdateNote(String updateNote) {
        this.updateNote = updateNote;
    }

    /**
     * Always returns false whatever the fields hold, so no field here can mark an update as
     * forced.
     */
    public boolean isForce(){
        return false;
    }

}
