/*
 * Masks a field by wrapping its text in a sequence that reports every character as a bullet, so no
 * character is shown plain. The length is read from the source on each call, so it follows edits.
 */
package com.example.view.EditText;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Shows every character of a field as a dot, at once (no last-character preview).
 */
public class PasswordTransformation extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(final CharSequence source, View view) {
        return new CharSequence() {
            @Override
            public int length() {
                return source.length();
            }

            @Override
            public char charAt(int index) {
                return '\u2022';
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                // The (?s) flag lets the dot match line breaks too, so they also become bullets.
                return source.subSequence(start, end).toString().replaceAll("(?s).", "\u2022");
            }

            @Override
            public String toString() {
                return subSequence(0, length()).toString();
            }
        };
    }
}
