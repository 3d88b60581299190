/*
 * Checks the invitation code that VasPresenter fetches for a logged-in account. The code arrives
 * through the showHint callback of a ShareView probe, and a second SxtService then registers new
 * accounts with it. Without a session the callback carries null.
 */
package app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.bean.User;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import app.chat.view.ShareView;
import app.mvp.presenter.VasPresenter;
import app.xmpp.error.ErrorCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** InvitationActivity's invitation code through its presenter (VasPresenter → InvitationCodePresenter). */
@RunWith(RobolectricTestRunner.class)
public class InvitationCodePresenterTest {

    /** The code comes from the server's getRegCode; one registration may use it, a second may not. */
    @Test
    public void codeFromTheServerServesOneRegistration() throws Exception {
        User inviter = TestAccounts.newUser("inviter");
        SxtService service = TestAccounts.loggedIn(inviter);
        TestAccounts.Probe<ShareView> probe = new TestAccounts.Probe<>(ShareView.class, service);
        VasPresenter presenter = new VasPresenter();
        presenter.attachView(probe.view);

        presenter.requestVas();
        String code = (String) probe.next("showHint")[0];
        // The code must be exactly eight digits, and a second request must return a different one.
        assertTrue(code, code.matches("[0-9]{8}"));
        presenter.requestVas();
        String second = (String) probe.next("showHint")[0];
        assertTrue(!code.equals(second));

        // A separate service with no login registers the invited accounts, so registration does
        // not go through the inviter's session.
        SxtService newcomers = Robolectric.buildService(SxtService.class).create().get();
        assertEquals(ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS),
                newcomers.register(TestAccounts.newUser("invited"), false, code).getCode());
        // Reusing the code fails with REGCODE_AVAILABLE, the same result as an eight-digit code
        // the server never issued.
        assertEquals(ErrorCodes.codeOf(ErrorCodes.ErrorCode.REGCODE_AVAILABLE),
                newcomers.register(TestAccounts.newUser("again"), false, code).getCode());
        assertEquals(ErrorCodes.codeOf(ErrorCodes.ErrorCode.REGCODE_AVAILABLE),
                newcomers.register(TestAccounts.newUser("made-up"), false, "12345678").getCode());
    }

    /** Without a logged-in account there is no code. */
    @Test
    public void noCodeWithoutASession() throws Exception {
        SxtService service = Robolectric.buildService(SxtService.class).create().get();
        TestAccounts.Probe<ShareView> probe = new TestAccounts.Probe<>(ShareView.class, service);
        VasPresenter presenter = new VasPresenter();
        presenter.attachView(probe.view);
        // The fresh service has no logged-in account, so showHint receives null.
        presenter.requestVas();
        assertNull(probe.next("showHint")[0]);
    }
}
