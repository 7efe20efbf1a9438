package com.zallevan.wfauthorize.server.impl;

/**
 * Request kinds of the authorize SDK; only RequestResult.getType() names it and no request uses a
 * kind, so it has no constants.
 */
public enum ProtocolType {
}
