package ua.my.im.android.myua.screens.activities;

import android.os.Bundle;
import android.view.MenuItem;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.screens.fragments.ContactsTabFragment;

/**
 * Friends of both profiles in tabs, to start a direct chat or create a group.
 */
public class CreateChatActivity extends BaseActivity {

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
        setTitle(R.string.create_chat_members_of_chat);
        // The "listType" extra of Intents.getCreateGroupActivity is not read: ContactsTabFragment
        // has no way to start on a given tab.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ContactsTabFragment.newInstance(ContactsTabFragment.CHAT))
                    .commit();
        }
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
