/*
 * Fixed values for sending authorization to the office helper app: intent action, package,
 * activity class, URI scheme, minimum version string and download page address. PackageUtil uses
 * the action and scheme, but takes the package name from OfficePortalInfoLoader.
 */
package com.zallevan.wfauthorize.config;

public class Config {
    // 办公助手跳转目标的action
    public final static String HELPER_AUTHOR_ACTION = "com.zallevan.officehelper.Author";
    // 办公助手的包名
    public final static String HELPER_AUTHOR_PACKAGE_NAME = "com.zallevan.officehelper";
    // 办公助手跳转授权activity的全类名
    public final static String HELPER_AUTHOR_ACTIVITY_NAME = "com.zallevan.officehelper.activity.author.AuthorActivity";
    // 办公助手跳转授权activity的schema
    public final static String HELPER_AUTHOR_ACTIVITY_SCHEMA = "officePortal://authorNoUi";
    // 调用办公助手时要求的最低版本
    public final static String HELPER_AUTHOR_MIN_VERSION = "2.0.12";
    // 办公助手下载安装的主页地址
    public final static String HELPER_DOWNLAOD_URL = "https://download.example";
}
