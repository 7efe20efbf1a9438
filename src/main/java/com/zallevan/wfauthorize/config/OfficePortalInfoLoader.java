/*
 * Looks up the helper app's package name, minimum version and web address from one classpath
 * properties resource. Each getter falls back to a built-in value when its key is absent. No state
 * is kept between calls. PackageUtil calls getPackageName to pin its authorization intents to the
 * helper.
 */
package com.zallevan.wfauthorize.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads helper settings from the classpath properties resource
 * com/zallevan/wfauthorize/config/info. Each getter opens and parses it again on every call.
 */
public class OfficePortalInfoLoader {
    /**
     * Returns the packageName property, or the built-in helper package when the key is missing or
     * loading throws IOException.
     */
    public String getPackageName() {
        String packageName = "com.zallevan.officehelper";
        try {
            Properties properties = new Properties();
            InputStream in = getClass().getClassLoader().getResourceAsStream("com/zallevan/wfauthorize/config/info");
            properties.load(in);
            packageName = properties.getProperty("packageName", "com.zallevan.officehelper");
        } catch (IOException e) {
            packageName = "com.zallevan.officehelper";
        }
        return packageName;
    }

    /**
     * Returns the minVersion property as an unparsed string in the dotted form that
     * isVersionUseable splits.
     */
    public String getMinVersion() {
        String minVersion = "2.0.12";
        try {
            Properties properties = new Properties();
            InputStream in = getClass().getClassLoader().getResourceAsStream("com/zallevan/wfauthorize/config/info");
            properties.load(in);
            minVersion = properties.getProperty("minVersion", "2.0.12");
        } catch (IOException e) {
            minVersion = "2.0.12";
        }
        return minVersion;
    }

    public String getWebUrl() {
        String webUrl = "2.0.12";
        try {
            Properties properties = new Properties();
            InputStream in = getClass().getClassLoader().getResourceAsStream("com/zallevan/wfauthorize/config/info");
            properties.load(in);
            // The download page address is the default only for a missing key.
            webUrl = properties.getProperty("webUrl", "https://download.example");
        } catch (IOException e) {
            webUrl = "2.0.12";
        }
        return webUrl;
    }
}
