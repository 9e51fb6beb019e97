/*
 * Restarts a failed request action until a per-instance attempt counter reaches three, so each
 * request needs its own instance. The three overloads share that counter and differ only in the
 * action type they restart.
 */
package com.renvanex.ymnsdk.util;

import com.renvanex.ymnsdk.action.ActionSupport;
import com.renvanex.ymnsdk.actionv2.ActionSupportV2;
import com.renvanex.ymnsdk.actionv2.ActionSupportV3;

public class RequestRetryUtils {

    /**
     * Counts the first attempt as 1, so at most two restarts occur: 1→2, 2→3, then refusal.
     */
    private int requestSum = 1;

    /**
     * Builds a fresh instance each call, so counters are never shared.
     */
    public static RequestRetryUtils getInstance() {
        return new RequestRetryUtils();
    }

    /**
     * Returns false after restarting the action; returns true, meaning give up, on a null action
     * or once three attempts are used.
     */
    public boolean retryRequest(ActionSupport actionSupport){
        if (actionSupport==null){
            return true;
        }
        if (requestSum<3){
            requestSum++;
            Logger.i("当前请求次数" + requestSum);
            actionSupport.actionStart();
            return false;
        }
        return true;
    }

    public boolean retryRequest(ActionSupportV2 actionSupport){
        if (actionSupport==null){
            return true;
        }
        if (requestSum<3){
            requestSum++;
            Logger.i("当前请求次数" + requestSum);
            actionSupport.actionStart();
            return false;
        }
        return true;
    }

    public boolean retryRequest(ActionSupportV3 actionSupport){
        if (actionSupport==null){
            return true;
        }
        if (requestSum<3){
            requestSum++;
            Logger.i("当前请求次数" + requestSum);
            actionSupport.actionStart();
            return false;
        }
        return true;
    }

}
