/*
 * Hosts a two-page ViewPager of venue views and keeps the toolbar toggle items, the back key and
 * an empty placeholder in step with it. VenuesViewPagerAdapter is built in onViewCreated, and
 * onStart, onResume, onPause, onStop and onDestroy are then forwarded to it. Page 0 shows the
 * to-map item and page 1 the back-to-list item. The menu items, the back key and a
 * SearchOnMapEvent from the event bus all move the pager between those two pages. When the adapter
 * calls failedToFindServices, the pager is swapped for a text placeholder and both toggle items
 * stay hidden.
 */
package ua.my.im.android.myua.screens.venues;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.R;

public class VenueTabsFragment extends BaseFragment implements VenuesViewPagerAdapter.GoogleServicesFailed{

    private ViewPager venuePager;
    private VenuesViewPagerAdapter adapter;

    private View emptyView;
    private TextView emptyText;

    private MenuItem toMapItem;
    private MenuItem toListItem;

    /**
     * Cleared by failedToFindServices and never set back, so onPrepareOptionsMenu hides the toggle
     * items again each time the menu is rebuilt.
     */
    private boolean hasServices = true;

    /**
     * The SearchOnMapEvent handler below is only reached through event bus delivery.
     */
    @Override
    public boolean needEventBus() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMenuVisibility(true);
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment
        // at all.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_venue_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        venuePager = (ViewPager) view.findViewById(R.id.venue_pager);
        emptyView =  view.findViewById(R.id.empty_view_pager);
        emptyText = (TextView) view.findViewById(R.id.empty_view_text_pager);
        // Starts with the pager visible; the placeholder only appears later through showEmptyView.
        hideEmptyView();
        adapter = new VenuesViewPagerAdapter((BaseActivity)getActivity());
        adapter.addListener(this);
        venuePager.setAdapter(adapter);
        // With two pages, a limit of one keeps the page that is not current alive while the other
        // is shown.
        venuePager.setOffscreenPageLimit(1);
        venuePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e("venue", " on page selected - "+position);
                // The menu items are null until onPrepareOptionsMenu has run, hence the checks.
                // Page 0 offers the to-map item and any other page the back-to-list item.
                if (position == 0){
                    if (toMapItem != null){ toMapItem.setVisible(true);}
                    if (toListItem != null){ toListItem.setVisible(false);}
                } else {
                    if (toMapItem != null){ toMapItem.setVisible(false);}
                    if (toListItem != null){ toListItem.setVisible(true);}
                }
                // Called on every page change, whichever page becomes current.
                adapter.update();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The root view must be focusable and hold focus for its OnKeyListener to receive the back
        // key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // On page 1 the back key returns to page 0 and is consumed; on page 0 it
                    // returns false, so the back press is handled as usual.
                    if (venuePager.getCurrentItem() == 1) {
                        venuePager.setCurrentItem(0);
                        result = true;
                    }
                }
                return result;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // adapter was created in onViewCreated, which the fragment lifecycle runs before onStart.
        adapter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_venue_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Kept in fields so onPageSelected and failedToFindServices can toggle the items later.
        toListItem = menu.findItem(R.id.action_back_to_list);
        toMapItem = menu.findItem(R.id.action_to_map);
        if (!hasServices){
            toListItem.setVisible(false);
            toMapItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_to_map:
                venuePager.setCurrentItem(1);
                // The tapped item is hidden directly; onPageSelected also sets both items whenever
                // the page actually changes.
                item.setVisible(false);
                result = true;
                break;
            case R.id.action_back_to_list:
                venuePager.setCurrentItem(0);
                item.setVisible(false);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    boolean isClosed;

    @Override
    public void onPause() {
        super.onPause();
        adapter.onPause();
        isClosed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.onResume();
        isClosed = false;
    }

    /**
     * Delivered by the event bus on the main thread; VenuesList posts this event from its
     * search-on-map button.
     */
    public void onEventMainThread(SearchOnMapEvent event) {
        venuePager.setCurrentItem(1);
    }

    @Override
    public void failedToFindServices(String text) {
        // The flag is set before hiding the items so a later menu rebuild keeps them hidden too.
        hasServices = false;
        showEmptyView(text);
        if (toMapItem != null){  toMapItem.setVisible(false); }
        if (toListItem != null){  toListItem.setVisible(false); }
    }

    /**
     * Replaces the whole pager with the placeholder text; hideEmptyView reverses only the
     * visibility and leaves the text as it was.
     */
    public void showEmptyView(String text){
        emptyView.setVisibility(View.VISIBLE);
        venuePager.setVisibility(View.GONE);
        emptyText.setText(text);
    }

    @Override
    public void hideEmptyView(){
        emptyView.setVisibility(View.GONE);
        venuePager.setVisibility(View.VISIBLE);
    }

}
