/*
 * Shows the paths passed in the "set" extra one per page, with a scrollable strip of small
 * thumbnail tabs, and lets the user drop items before confirming. The done button returns the
 * current list under the same "set" key with RESULT_OK, which GalleryActivity forwards to its
 * caller. Removals arrive as ImageCounterChanged events over the event bus, which needEventBus
 * turns on; each unchecks the path in GalleryActivity's static set, then rebuilds the pager,
 * counter and tabs. Emptying the list finishes with RESULT_CANCELED.
 */
package ua.my.im.android.myua.screens.gallery;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.events.ImageCounterChanged;

public class GalleryPreviewActivity extends BaseActivity {

    private GalleryPreviewAdapter adapter;
    private ViewPager viewPager;
    private TabLayout tabs;
    private TextView checkedCount;

    /**
     * Mutated in place on each removal and returned as is by the done button.
     */
    private ArrayList<String> photos;


    boolean isClosed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallery_preview_activity);
        setupToolbar();
        buildActionBar();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        checkedCount = (TextView) findViewById(R.id.checked_count);
        checkedCount.setVisibility(View.VISIBLE);

        photos = getIntent().getExtras().getStringArrayList("set");

        // prepare the ViewPager
        viewPager = (ViewPager) findViewById(R.id.gallery_pager);
        // ViewPager raises any value below 1 to its default of 1, so neighbouring pages are still
        // kept.
        viewPager.setOffscreenPageLimit(0);
        tabs = (TabLayout) findViewById(R.id.tabs);
        setupViewPager(viewPager);

        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        updateTabs();
        // Only the text is set here; the done button keeps its enabled layout state until
        // setCounter runs.
        checkedCount.setText(String.valueOf(photos.size()));
        viewPager.setCurrentItem(0);
    }

    private void updateTabs() {
        // Tabs are built from the adapter, one per page, so tab i matches photos index i.
        tabs.setupWithViewPager(viewPager);

        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            assert tab != null;
            View layTab = LayoutInflater.from(this).inflate(R.layout.item_tab, null);
            ImageView image = (ImageView) layTab.findViewById(R.id.image);
            // The tab is sized from the small_preview_size dimension, while the thumbnail bitmap
            // is decoded at 200 by 200.
            int h = getResources().getDimensionPixelSize(R.dimen.small_preview_size);
            ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(h, h);
            layTab.setLayoutParams(imageParams);
            Glide.with(this)
                    .load(photos.get(i))
                    .override(200, 200)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.ic_image_placeholder)
                    .into(image);
            // Marks the first tab to match setCurrentItem(0) and the pager's return to page 0
            // after each rebuild.
            if (i == 0)
                layTab.setSelected(true);
            tab.setCustomView(layTab);
        }
    }

    /**
     * With three photos the label reads "3", is visible and the button is enabled; at zero the
     * label is hidden and the button disabled just before the activity finishes.
     */
    private void setCounter() {
        try {
            checkedCount.setText(photos != null ? String.valueOf(photos.size()) : "0");
            checkedCount.setVisibility(photos != null && photos.size() != 0 ? View.VISIBLE : View.GONE);
            findViewById(R.id.fab_done).setEnabled(photos != null && photos.size() != 0);
        }
        catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new GalleryPreviewAdapter(getSupportFragmentManager(), photos);
        viewPager.setAdapter(adapter);

        findViewById(R.id.fab_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button ignores a second tap while finish is pending.
                v.setEnabled(false);
                Intent finish = new Intent();
                finish.putStringArrayListExtra("set", photos);
                setResult(RESULT_OK, finish);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed so it also reports RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public boolean needEventBus() {
        return true;
    }

    /**
     * event.path must be in photos, because its index drives the list removal.
     */
    public void onEventMainThread(ImageCounterChanged event) {
        // GalleryActivity.setCounter casts this context to GalleryActivity; here the cast throws
        // and is caught, so only the static set changes and the picker's counter catches up in its
        // onResume.
        GalleryActivity.removeCheckedImage(this, event.path);
        // Example: photos [a, b, c] with path b gives i = 1 and leaves [a, c].
        int i = photos.indexOf(event.path);
        photos.remove(i);
        // A fresh adapter makes the pager build its pages again from the shortened list, starting
        // at page 0.
        adapter = new GalleryPreviewAdapter(getSupportFragmentManager(), photos);
        viewPager.setAdapter(adapter);
        setCounter();
        // The tabs follow the new adapter by themselves; their thumbnails are set again.
        updateTabs();
        // GalleryActivity sees a non-OK result and stays open with its remaining selection.
        if (photos.size() == 0) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // True from onPause until the next onResume.
        isClosed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isClosed = false;
    }
}
