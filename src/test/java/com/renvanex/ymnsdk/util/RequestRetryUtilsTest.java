/*
 * Tests RequestRetryUtils.retryRequest with all three action kinds: it returns false and starts
 * the action again while retries remain, and returns true when the caller should stop.
 */
package com.renvanex.ymnsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvanex.ymnsdk.action.ActionSupport;
import com.renvanex.ymnsdk.actionv2.ActionSupportV2;
import com.renvanex.ymnsdk.actionv2.ActionSupportV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestRetryUtilsTest {

    /**
     * JUnit builds a new test object for each method, so the count starts at 0 in every test.
     */
    private int starts;

    @Test
    public void retriesTwiceThenStops() {
        RequestRetryUtils retry = RequestRetryUtils.getInstance();
        ActionSupport action = new ActionSupport() {
            @Override
            public void actionStart() {
                starts++;
            }
        };
        // The first two retries start the action again and return false; the third returns true
        // without starting it, so starts ends at 2.
        assertFalse(retry.retryRequest(action));
        assertFalse(retry.retryRequest(action));
        assertTrue(retry.retryRequest(action));
        assertEquals(2, starts);
    }

    @Test
    public void everyActionKindIsStartedAgainAndNullStopsAtOnce() {
        assertFalse(RequestRetryUtils.getInstance().retryRequest(new ActionSupportV2() {
            @Override
            public void actionStart() {
                starts++;
            }
        }));
        // Each new V2 and V3 action gets its first retry and is started once, for 2 starts in all.
        assertFalse(RequestRetryUtils.getInstance().retryRequest(new ActionSupportV3() {
            @Override
            public void actionStart() {
                starts++;
            }
        }));
        assertEquals(2, starts);
        // A null action of any kind returns true at once.
        assertTrue(RequestRetryUtils.getInstance().retryRequest((ActionSupport) null));
        assertTrue(RequestRetryUtils.getInstance().retryRequest((ActionSupportV2) null));
        assertTrue(RequestRetryUtils.getInstance().retryRequest((ActionSupportV3) null));
    }
}
