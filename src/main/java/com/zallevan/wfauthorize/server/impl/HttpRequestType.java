/*
 * Lowercase labels naming the POST and GET HTTP request methods.
 */
package com.zallevan.wfauthorize.server.impl;

public class HttpRequestType {

    public final static String POST = "post";
    public final static String GET = "get";
}
