package com.renvanex.ymnsdk.action;

/**
 * A request of the SDK; RequestRetryUtils starts it again on retry.
 */
public abstract class ActionSupport {

    public abstract void actionStart();
}
