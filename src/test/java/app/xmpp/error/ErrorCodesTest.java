/*
 * Checks how error conditions map to numeric codes and shown messages: an app-defined condition
 * has its own code, type and string resource, a standard Smack condition keeps its usual number,
 * and a condition without a message of its own falls back to a generic string.
 */
package app.xmpp.error;

import static org.junit.Assert.assertEquals;

import com.example.app.SyimApp;
import com.ljs.sxt.R;

import org.jivesoftware.smack.packet.XMPPError;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's conditions carry their own codes; other conditions keep Smack's, and unmapped codes show both. */
@RunWith(RobolectricTestRunner.class)
public class ErrorCodesTest {

    @Test
    public void appConditionsHaveTheirCodeAndMessage() {
        ErrorCodes error = new ErrorCodes(ErrorCodes.ErrorCode.PASSWORD_MISMATCHING);
        // 802 and CONTINUE are the values ErrorCodes gives this condition, not numbers taken from
        // Smack.
        assertEquals(802, error.getCode());
        assertEquals(XMPPError.Type.CONTINUE, error.getType());
        assertEquals(SyimApp.getAppInstance().getString(R.string.password_mismatching), ErrorCodes.messageOf(error));
    }

    @Test
    public void standardConditionsKeepSmacksCode() {
        assertEquals(409, ErrorCodes.codeOf(XMPPError.Condition.conflict));
        // getErrorCodeBy, a second lookup, also returns the standard number for a condition.
        assertEquals(402, ErrorCodes.getErrorCodeBy(XMPPError.Condition.payment_required));
    }

    @Test
    public void anUnmappedCodeShowsConditionAndCode() {
        XMPPError error = new XMPPError(XMPPError.Condition.conflict);
        // The fallback puts "conflict(409)" into the unknown_err_by_code string, so the message
        // names both the condition and its code.
        assertEquals(SyimApp.getAppInstance().getString(R.string.unknown_err_by_code, "conflict(409)"), ErrorCodes.messageOf(error));
    }
}
