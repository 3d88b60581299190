package com.mj.aotusize;

/**
 * Stand-in for the screen-autosize library that the app calls under the scrambled name
 * com.mj.aotusize.a_2 (its start-up call b()); the library is not served. Plain: layouts keep
 * their own sizes.
 */
public class a_2 {

    public static void b() {
    }
}
