package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app lock: five wrong PINs in a row lock the unlock screen for a minute; the right PIN resets the count. */
@RunWith(RobolectricTestRunner.class)
public class LoginLimiterTest {

    @Test
    public void fiveWrongPinsLockForAMinute() {
        LoginLimiter limiter = LoginLimiter.getInstance();
        limiter.setToken("123456");
        // Four failures stay below the limit of five.
        for (int i = 0; i < 4; i++) {
            assertFalse(limiter.verifyToken("000000"));
        }
        assertEquals(0, limiter.getLockRemainingSeconds());
        // The right PIN resets the count, so the next four failures again stay below five.
        assertTrue(limiter.verifyToken("123456"));
        for (int i = 0; i < 4; i++) {
            limiter.verifyToken("000000");
        }
        assertEquals(0, limiter.getLockRemainingSeconds());
        // The fifth failure in a row locks. The remaining time is read at once, so it is still the
        // full 60 s.
        assertFalse(limiter.verifyToken("000000"));
        assertEquals(60, limiter.getLockRemainingSeconds());
    }
}
