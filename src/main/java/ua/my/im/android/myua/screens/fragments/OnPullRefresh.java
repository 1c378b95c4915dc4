/*
 * Declares one callback, showSwipeToRefresh, for implementers to provide.
 */
package ua.my.im.android.myua.screens.fragments;

public interface OnPullRefresh {
    void showSwipeToRefresh();
}
