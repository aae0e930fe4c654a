package com.qihoo.cleandroid.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.qihoo.cleandroid.sdk.internal.CleanSdk;
import com.qihoo.explorer.clean.TrashClearActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CleanSdkRefusalTest {
    private static final String REFUSED = "clear_sdk authorization code error, please set right authorization code";

    /**
     * The host holds no authorization code and the SDK's key data is not shipped: opening the trash
     * clear screen loads the plug-in through its Entry, whose AuthVerifier refuses, so the screen
     * gets Entry's own RuntimeException; a failed load is not kept, so the next request is refused
     * again.
     */
    @Test
    public void trashClearScreenIsRefusedByTheEntryWithoutACode() {
        Throwable thrown = null;
        try {
            Robolectric.buildActivity(TrashClearActivity.class).create();
        } catch (Throwable t) {
            thrown = t;
        }
        assertNotNull("the screen opened without an authorization", thrown);
        while (!REFUSED.equals(thrown.getMessage()) && thrown.getCause() != null) {
            thrown = thrown.getCause();
        }
        assertEquals(REFUSED, thrown.getMessage());
        assertEquals(RuntimeException.class, thrown.getClass());

        try {
            CleanSdk.getModule(RuntimeEnvironment.getApplication());
            fail("the module was handed out without an authorization");
        } catch (RuntimeException e) {
            assertEquals(REFUSED, e.getMessage());
        }
    }
}
