package com.brivivel.android.ui.activity;

import android.accounts.Account;
import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.norsalor.common.account.AccountStore;

/**
 * Plain stand-in for the file-sync client's file browser screen (the client is not in the first commit):
 * shows the account the chat app switched to before opening it.
 */
public class FileDisplayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = AccountStore.fromContext(this).getCurrentAccount();
        TextView text = new TextView(this);
        text.setText(account != null ? account.name : "");
        setContentView(text);
    }
}
