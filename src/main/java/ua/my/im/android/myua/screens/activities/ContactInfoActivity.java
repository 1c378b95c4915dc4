/*
 * Hosts a ContactInfoFragment built from this activity's intent extras in R.id.container, with the
 * action bar's own title switched off. The fragment is added only on a fresh start, and the Up
 * button behaves like Back.
 */
package ua.my.im.android.myua.screens.activities;

import android.os.Bundle;
import android.view.MenuItem;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.screens.fragments.ContactInfoFragment;

/**
 * Contact card. The toolbar shows the name and profile in its own TextViews, set by the fragment.
 */
public class ContactInfoActivity extends BaseActivity {

    @Override
    public boolean needEventBus() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        setupToolbar();
        buildActionBar();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // On recreation the fragment manager restores the earlier fragment itself, so adding again
        // here would stack a second ContactInfoFragment in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ContactInfoFragment.newInstance(getIntent().getExtras()))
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
