/*
 * Pages the picker's gallery fragments: an image fragment is always built, and a video fragment as
 * well only for SEND_FROM_CHAT, with tab titles taken from string resources. getCount reports a
 * single page, so only the image fragment at position 0 is requested.
 */
package ua.my.im.android.myua.screens.gallery;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ua.my.im.android.myua.R;

public class GalleryAdapter extends FragmentStatePagerAdapter {

    private final List<ImagesGalleryFragment> mFragmentList = new ArrayList<>();
    /**
     * Always holds two titles, while mFragmentList holds one or two fragments.
     */
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private Context context;
    private View dialogView;
    private View groupsView;

    public GalleryAdapter(FragmentActivity context, int type) {
        super(context.getSupportFragmentManager());
        this.context = context;
        mFragmentTitleList.add(context.getString(R.string.gallery_tab_image));
        mFragmentTitleList.add(context.getString(R.string.gallery_tab_video));
        // The pick type is passed on so the fragment knows which mode it serves.
        mFragmentList.add(ImagesGalleryFragment.newInstance(type, ImagesGalleryFragment.IMAGE));
        if (type == GalleryActivity.SEND_FROM_CHAT)
            mFragmentList.add(ImagesGalleryFragment.newInstance(type, ImagesGalleryFragment.VIDEO));
    }

    @Override
    public ImagesGalleryFragment getItem(int position) {
        // Positions past the list size would throw, but getCount limits the pager to position 0.
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }
}
