/*
 * Hosts an ImageMediaFragment in R.id.container and hands it this activity's intent extras
 * unchanged as its arguments. The fragment is created only on a fresh start, and the Up button
 * behaves like Back.
 */
package ua.my.im.android.myua.screens.activities;

import android.os.Bundle;
import android.view.MenuItem;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.screens.fragments.ImageMediaFragment;

public class ImageMediaActivity extends BaseActivity {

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
        if (savedInstanceState == null) {
            ImageMediaFragment fragment = new ImageMediaFragment();
            // Passing the extras as arguments means the fragment manager keeps them across
            // recreation, so the restored fragment can still read them.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment).commit();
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
