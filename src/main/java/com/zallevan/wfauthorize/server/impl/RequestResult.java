/*
 * Request callback base: every hook does nothing and getType returns null, so subclasses override
 * only what they use.
 */
package com.zallevan.wfauthorize.server.impl;

public abstract class RequestResult {
    public ProtocolType getType() {
        return null;
    }

    public void onSuccess(Object data) {
    }

    public void onFailure(CharSequence result) {
    }

    public void OnErrorResult(CharSequence result) {
    }
}
