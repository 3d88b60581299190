package com.norsalor.common.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.brivivel.android.MainApp;

/**
 * Stand-in for the embedded file-sync client's account store (scrambled com.norsalor.a.a.g, made by
 * com.norsalor.a.a.h.r(Context); the client's AccountStoreFactory names it AccountStore; the client is not
 * in the first commit). Keeps the client's accounts in Android's AccountManager under MainApp's account
 * type; the current account is the one named by the preference "select_oc_account".
 */
public class AccountStore {
    private static final String PREF_SELECT_OC_ACCOUNT = "select_oc_account";

    private final Context context;
    private final AccountManager accountManager;

    public AccountStore(Context context, AccountManager accountManager) {
        this.context = context;
        this.accountManager = accountManager;
    }

    public static AccountStore fromContext(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new AccountStore(app, AccountManager.get(app));
    }

    public Account[] getAccounts() {
        return accountManager.getAccountsByType(MainApp.getAccountType(context));
    }

    public boolean exists(Account account) {
        if (account == null) {
            return false;
        }
        for (Account a : getAccounts()) {
            if (a.name.equals(account.name) && a.type.equals(account.type)) {
                return true;
            }
        }
        return false;
    }

    public boolean removeAccount(Account account) {
        return accountManager.removeAccountExplicitly(account);
    }

    public void removeAllAccounts() {
        for (Account account : getAccounts()) {
            accountManager.removeAccountExplicitly(account);
        }
        preferences().edit().remove(PREF_SELECT_OC_ACCOUNT).apply();
    }

    /** The account named by "select_oc_account", or null when none is chosen or it is gone. */
    public Account getCurrentAccount() {
        String name = preferences().getString(PREF_SELECT_OC_ACCOUNT, null);
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (Account a : getAccounts()) {
            if (a.name.equals(name)) {
                return a;
            }
        }
        return null;
    }

    public boolean setCurrentAccount(String accountName) {
        for (Account a : getAccounts()) {
            if (a.name.equals(accountName)) {
                return preferences().edit().putString(PREF_SELECT_OC_ACCOUNT, accountName).commit();
            }
        }
        return false;
    }

    public User getUser() {
        return new User(getCurrentAccount());
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The current user; anonymous while no account is chosen. */
    public static class User {
        private final Account account;

        User(Account account) {
            this.account = account;
        }

        public boolean isAnonymous() {
            return account == null;
        }
    }
}
