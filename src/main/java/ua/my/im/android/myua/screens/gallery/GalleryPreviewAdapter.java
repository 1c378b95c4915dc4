/*
 * Backs a view pager with preview pages: getItem builds a new GalleryPreviewFragment for the path
 * at that position, and getCount is the list's size.
 */
package ua.my.im.android.myua.screens.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * One preview page per picked image path.
 */
public class GalleryPreviewAdapter extends FragmentStatePagerAdapter {

    /**
     * The caller's own list, not a copy.
     */
    private final ArrayList<String> paths;

    public GalleryPreviewAdapter(FragmentManager fm, ArrayList<String> paths) {
        super(fm);
        this.paths = paths;
    }

    @Override
    public Fragment getItem(int position) {
        return GalleryPreviewFragment.newInstance(paths.get(position));
    }

    @Override
    public int getCount() {
        return paths.size();
    }
}
