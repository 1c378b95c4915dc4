/*
 * Base for the app's activities: it registers with the default EventBus for the whole onCreate to
 * onDestroy span when the subclass asks, installs the layout's toolbar as the support action bar,
 * and owns one progress dialog and an optional info banner that BaseFragment also drives through
 * its host. setupToolbar must run after the content view is set, and buildActionBar needs an
 * action bar, such as the one setupToolbar installs.
 */
package ua.my.im.android.myua;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An activity that needs the EventBus stays registered from onCreate to onDestroy, so it also
 * gets events while another activity covers it.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Null until setupToolbar runs.
     */
    private Toolbar toolbar;
    /**
     * Built on the first showProgressDialog and reused afterwards.
     */
    private ProgressDialog progressDialog;

    /**
     * Read in both onCreate and onDestroy, so it must give the same answer each time; otherwise
     * the activity could be unregistered without having been registered, or stay registered.
     */
    public abstract boolean needEventBus();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (needEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    public void buildActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Unlike hideProgressDialog this does not post to the UI thread, so call it there.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.base_progress_message));
        }
        progressDialog.show();
    }

    /**
     * Safe from any thread.
     */
    public void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * The offline banner; activities without R.id.info_box ignore it.
     */
    public void showInfoBox(int stringRes) {
        TextView infoBox = (TextView) findViewById(R.id.info_box);
        if (infoBox != null) {
            infoBox.setText(stringRes);
            infoBox.setVisibility(View.VISIBLE);
        }
    }

    public void hideInfoBox() {
        View infoBox = findViewById(R.id.info_box);
        if (infoBox != null) {
            infoBox.setVisibility(View.GONE);
        }
    }

    /**
     * The country list of the asset countries.json, or null when it cannot be read.
     */
    public String loadJSONFromAsset() {
        try {
            InputStream in = getAssets().open("countries.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in chunks of up to 4096 bytes until read returns -1 at the end of the asset.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Callers get null on any read error and must check for it.
            return null;
        }
    }

    public MyUaApplication getMyUaApplication() {
        return (MyUaApplication) getApplication();
    }
}
