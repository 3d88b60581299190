package com.brivivel.android;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

/**
 * Stand-in for the embedded file-sync client's Application class com.brivivel.android.MainApp
 * (the client's own classes are not in the first commit). SyimApp checks whether it subclasses
 * it; the private cloud stores its accounts under the client's account type.
 */
public class MainApp extends MultiDexApplication {

    /** The Android account type of the client's accounts (string account_type). */
    public static String getAccountType(Context context) {
        return context.getString(R.string.account_type);
    }
}
