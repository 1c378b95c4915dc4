/*
 * Listener with a single action fired by a swipe-to-refresh gesture.
 */
package ua.my.im.android.myua.screens.listeners;

public interface SwipeRefreshListener {
    public void actionSwipeToRefresh();
}
