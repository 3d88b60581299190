/*
 * Single-method callback interface: implementations receive a SwipeMenu through createMenu and
 * return nothing.
 */
package com.huawei.phsm.SwipeMenuListView;

public interface SwipeMenuCreator {

	public void createMenu(SwipeMenu menu);

}
