/*
 * Hosts one ContactsFragment in the container under a toolbar, and goes back when the action bar's
 * home item is tapped. It opts out of the event bus through needEventBus.
 */
package ua.my.im.android.myua.screens.activities;

import android.os.Bundle;
import android.view.MenuItem;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.screens.fragments.ContactsFragment;

public class ContactsActivity extends BaseActivity {

    @Override
    public boolean needEventBus() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        setupToolbar();
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, so adding it again would put a second copy in the container.
        if (savedInstanceState == null) {
            ContactsFragment fragment = new ContactsFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment).commit();

        }
        buildActionBar();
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
