/*
 * Fills the partner application form under Robolectric, picks a bank through the form's picker
 * dialog, and submits twice. The first submission, with a 17-character ID number, must bring up
 * the failure dialog; the second, with an 18-character one, must switch the screen to its success
 * panel and hide the form. A second instance of the screen, built afterwards, must open straight
 * on the success panel. pickBank and findList serve the dialog, whose list is found by walking its
 * window's view tree.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.example.bean.Bank;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.BankRegistry;

/** Applying to become a partner of the account's server (MainServerFragment's "apply partner"), the bank picked from BankRegistry. */
@RunWith(RobolectricTestRunner.class)
public class RequestPartnerActivityTest {

    /**
     * Taps the opening-bank field, waits for the picker by its title, clicks the row whose index
     * matches the named bank's index in BankRegistry, then confirms. This relies on the dialog's
     * rows following BankRegistry.getBanks order; if no bank has the name, nothing is clicked.
     */
    private static void pickBank(RequestPartnerActivity screen, String name) throws Exception {
        Mall.tap(screen.findViewById(R.id.tvOpeningBank));
        Dialog picker = Mall.awaitDialog("选择银行卡所属");
        assertNotNull(picker);
        // The dialog's list may not exist yet when the dialog shows, so the search is polled until
        // it finds a ListView.
        ListView banks = Mall.await(() -> findList(picker.getWindow().getDecorView()));
        List<Bank> all = BankRegistry.getBanks();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getName().equals(name)) {
                // The row view is made fresh by the adapter so the click needs no laid-out row;
                // position and id are both i. The loop does not break, so with duplicate names
                // each match is clicked in turn.
                banks.performItemClick(banks.getAdapter().getView(i, null, banks), i, i);
            }
        }
        // button1 is the positive button of Android's alert dialogs.
        Mall.tap(picker.findViewById(android.R.id.button1));
    }

    /**
     * Depth-first search that returns the first ListView in child order, the view itself included;
     * null when the tree holds none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void applicationWithAValidIdAndBankMakesThePartner() throws Exception {
        // Cleared so that only the account logged in below is stored.
        UserUtil.deleteAllUsers();
        SxtService service = AndroidHost.provideService(SxtService.class);
        Mall.account(service);
        Mall.logIn(service, Mall.newPhone());
        RequestPartnerActivity partner = Robolectric.buildActivity(RequestPartnerActivity.class, Mall.intent(RequestPartnerActivity.class)).setup().get();

        ((EditText) partner.findViewById(R.id.tvName)).setText("张三");
        ((EditText) partner.findViewById(R.id.tvCardId)).setText("11010519491231002");
        ((EditText) partner.findViewById(R.id.tvBankId)).setText("6225880123456789");
        // With name, ID and card number filled, submit stays disabled until a bank is chosen.
        assertFalse("a bank must be picked", partner.findViewById(R.id.btnSubmit).isEnabled());
        pickBank(partner, "招商银行");
        assertEquals("招商银行", ((EditText) partner.findViewById(R.id.tvOpeningBank)).getText().toString());
        Mall.tap(partner.findViewById(R.id.btnSubmit));
        // The first submission must fail on the 17-character ID; the dialog is matched by its
        // exact text.
        assertNotNull("17 digits are no ID number", Mall.awaitDialog("申请失败，原因：身份证号码不正确"));

        ((EditText) partner.findViewById(R.id.tvCardId)).setText("11010519491231002X");
        Mall.tap(partner.findViewById(R.id.btnSubmit));
        // The poll yields true once the success panel is shown, null until then.
        assertNotNull(Mall.await(() -> partner.findViewById(R.id.llSubmitSucceed).isShown() ? true : null));
        assertFalse(partner.findViewById(R.id.llRequestContent).isShown());

        // the center info now names the account's server as one the phone is a partner of
        RequestPartnerActivity again = Robolectric.buildActivity(RequestPartnerActivity.class, Mall.intent(RequestPartnerActivity.class)).setup().get();
        // A screen built after the submission must show the success panel by itself.
        assertTrue(Mall.await(() -> again.findViewById(R.id.llSubmitSucceed).isShown() ? true : null));
    }
}
