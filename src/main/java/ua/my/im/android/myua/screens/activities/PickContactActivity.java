package ua.my.im.android.myua.screens.activities;

import android.os.Bundle;
import android.view.MenuItem;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.api.callers.ContactsCaller;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.screens.fragments.AddToChatFragment;
import ua.my.im.android.myua.screens.listeners.BaseCallerCallback;
import ua.my.im.android.myua.screens.listeners.SwipeRefreshListener;

/**
 * Picks friends (main profile) to add to the room of EXTRA_ROOM_ID. The fragment sets the "set"
 * result itself; this activity refreshes the contacts and turns the fragment's spinner off.
 */
public class PickContactActivity extends BaseActivity implements SwipeRefreshListener {

    private AddToChatFragment fragment;

    @Override
    public boolean needEventBus() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setupToolbar();
        buildActionBar();
        setTitle(R.string.create_chat_add_users);
        if (savedInstanceState == null) {
            fragment = AddToChatFragment.newInstance(1, getIntent().getStringExtra(Intents.EXTRA_ROOM_ID));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment).commit();
        } else {
            fragment = (AddToChatFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        fragment.addListener(this);
        // The fragment starts with its spinner on.
        loadContacts();
    }

    @Override
    public void actionSwipeToRefresh() {
        fragment.showSwipeToRefresh();
        loadContacts();
    }

    /**
     * registerType 0 makes ContactsCaller post ContactsChangedEvent, which reloads the list.
     */
    private void loadContacts() {
        ContactsCaller.getContacts(getApplicationContext(), PreferenceHelper.getContactsTimestamp(), 0,
                new BaseCallerCallback() {
                    @Override
                    public void success() {
                        hideSwipeToRefresh();
                    }

                    @Override
                    public void error(ErrorResp error) {
                        hideSwipeToRefresh();
                    }
                });
    }

    private void hideSwipeToRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.hideSwipeToRefresh();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
