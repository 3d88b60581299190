/*
 * Contract for objects that can be told to refresh through a no-argument call.
 */
package com.example.adapter;

public interface Refreshable {
    void refresh();
}
