package com.renvanex.ymnsdk.actionv2;

/**
 * A request of the SDK; RequestRetryUtils starts it again on retry.
 */
public abstract class ActionSupportV3 {

    public abstract void actionStart();
}
