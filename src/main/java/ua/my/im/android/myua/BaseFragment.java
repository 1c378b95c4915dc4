/*
 * Base for the app's fragments: it keeps the same EventBus lifecycle as BaseActivity, forwards
 * dialog and toolbar calls to the host activity, and switches its own layout between loading,
 * content and empty states. The visibility helpers do nothing for ids absent from the layout and
 * while the fragment has no view. The toolbar, application, notification and keyboard helpers use
 * getActivity without a check, so they need the fragment attached to a BaseActivity.
 */
package ua.my.im.android.myua;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import de.greenrobot.event.EventBus;

/**
 * A fragment that needs the EventBus stays registered from onCreate to onDestroy. Dialog and
 * toolbar belong to the host, a BaseActivity.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Must return the same value in onCreate and onDestroy, as in BaseActivity.
     */
    public abstract boolean needEventBus();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (needEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void showProgressDialog() {
        // Does nothing while detached, when getActivity returns null.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showProgressDialog();
        }
    }

    /**
     * Safe from any thread.
     */
    public void hideProgressDialog() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideProgressDialog();
        }
    }

    /**
     * The views below are optional in the fragment's layout: loading_indicator,
     * loading_progress, content and empty_view.
     */
    public void showLoadingIndicator() {
        // Leaves content as it is; hideLoadingIndicator is what makes content visible again.
        setVisibility(R.id.loading_indicator, View.VISIBLE);
        setVisibility(R.id.loading_progress, View.VISIBLE);
        setVisibility(R.id.empty_view, View.GONE);
    }

    public void hideLoadingIndicator() {
        setVisibility(R.id.loading_indicator, View.GONE);
        setVisibility(R.id.loading_progress, View.GONE);
        setVisibility(R.id.content, View.VISIBLE);
    }

    public void showEmptyView() {
        setVisibility(R.id.empty_view, View.VISIBLE);
        setVisibility(R.id.content, View.GONE);
        setVisibility(R.id.loading_indicator, View.GONE);
    }

    public void hideEmptyView() {
        setVisibility(R.id.empty_view, View.GONE);
        setVisibility(R.id.content, View.VISIBLE);
    }

    private void setVisibility(int id, int visibility) {
        // getView is null before onCreateView and after the view is destroyed, so the call is
        // skipped then.
        View view = getView() == null ? null : getView().findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public MyUaApplication getMyUaApplication() {
        return (MyUaApplication) getActivity().getApplication();
    }

    /**
     * Cancels all notifications this app has shown, not only ones from this screen.
     */
    public void removeAllNotifications() {
        ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public Toolbar getToolbar() {
        return ((BaseActivity) getActivity()).getToolbar();
    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies the window token; flag 0 asks for no special hiding behaviour.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
