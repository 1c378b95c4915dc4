/*
 * Shows device media from MediaStore as a two-level grid: first folders (buckets), then the files
 * of one chosen folder. Once the media permission is granted, a loader is started whose id is the
 * "type" argument, and onCreateLoader uses that id to pick the image or video query. setData
 * groups the cursor's paths by bucket into a sorted map and hands it to the folders adapter. A
 * folder click saves the folder grid's scroll state and swaps in a three-column ImagesListAdapter;
 * the back key, the home item or onResume swap back and restore that state.
 */
package ua.my.im.android.myua.screens.gallery;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.helpers.FileUtils;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.PermissionHelper;

public class ImagesGalleryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Used as loader ids; onCreateLoader treats any id other than IMAGE as a video query.
     */
    public static final int IMAGE = 343;
    public static final int VIDEO = 565;

    private RecyclerView list;
    private Cursor data;
    private View noPhoto;
    private GridLayoutManager gridLayoutManager;

    private Uri imagesUri, imagesUri2;
    private Uri videoUri;

    /**
     * Maps bucket display name to file paths in cursor order; being a TreeMap, the buckets come
     * out sorted by name.
     */
    private Map<String, List<String>> folders;
    private ImagesFoldersAdapter adapter;
    private ImagesListAdapter imagesAdapter;
    private String currentBucket;
    /**
     * Layout manager state of the folder grid, captured on a folder click and restored by
     * setFoldersAdapter.
     */
    private Parcelable foldersState;

    public ImagesGalleryFragment() {
    }

    /**
     * pickType ("single") is passed unchanged to ImagesListAdapter as its selection mode. mediaType
     * ("type") becomes the loader id, and onCreateLoader uses it to choose images or video.
     */
    public static ImagesGalleryFragment newInstance(int pickType, int mediaType) {
        ImagesGalleryFragment fragment = new ImagesGalleryFragment();
        Bundle args = new Bundle(2);
        args.putInt("single", pickType);
        args.putInt("type", mediaType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The indicator stays up until setData or the denied branch hides it.
        showLoadingIndicator();

        list = (RecyclerView) view.findViewById(R.id.list);
        noPhoto = view.findViewById(R.id.empty_text);
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        list.setLayoutManager(gridLayoutManager);
        // The folder grid uses two columns and the 30px padding; setFilesAdapter and
        // setFoldersAdapter switch between this and three columns with 45px.
        int p = getResources().getDimensionPixelSize(R.dimen.dimen_30px);
        list.setPadding(p, p, p, p);
        list.setItemAnimator(new DefaultItemAnimator());
        list.setHasFixedSize(true);
        adapter = new ImagesFoldersAdapter(new OnFolderClickListener() {
            @Override
            public void onFolderClick(String bucket) {
                // Captured before the adapter swap, while the folder grid's position is still
                // current.
                foldersState = list.getLayoutManager().onSaveInstanceState();
                currentBucket = bucket;
                getActivity().setTitle(bucket);
                setFilesAdapter(folders.get(bucket), ImagesGalleryFragment.this.getArguments().getInt("single"));
            }
        });
        list.setAdapter(adapter);

        imagesUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        videoUri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        imagesUri2 = android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI;

        folders = new TreeMap<>();

        PermissionHelper.checkMedia(new PermissionHelper.GrantPermissionCallback() {
            @Override
            public void granted() {
                ((TextView) noPhoto.findViewById(R.id.tv_empty_text)).setText(R.string.informer_no_pictures_find);
                // The activity's loader manager is used, with the media type as the loader id, so
                // the same id always maps to the same query.
                getActivity().getSupportLoaderManager().initLoader(getArguments().getInt("type"), null, ImagesGalleryFragment.this);
            }

            @Override
            public void denied() {
                hideLoadingIndicator();
                noPhoto.setVisibility(View.VISIBLE);
                ((TextView) noPhoto.findViewById(R.id.tv_empty_text)).setText(R.string.informer_permission_media_reason);
                list.setVisibility(View.GONE);

                // The snackbar stays until dismissed; its action opens the app's settings screen.
                Snackbar.make(noPhoto, R.string.informer_permission_media_denied, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.common_grant_perm, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intents.showApplicationSettings(getActivity());
                            }
                        }).show();
            }
        });

        // The root view must be focusable and focused to receive key events at all.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean handled = false;
                // Back is consumed only while the file grid is shown; in folder view it returns
                // false and the normal back handling runs.
                if (!(list.getAdapter() instanceof ImagesFoldersAdapter)) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ImagesGalleryFragment.this.setFoldersAdapter();
                        handled = true;
                    }
                }
                return handled;
            }
        });
    }

    /**
     * Three columns with 45px padding match the cell size that ImagesViewHolder computes, (screen
     * width − 2 × 45px) / 3.
     */
    private void setFilesAdapter(List<String> files, int pickType) {
        imagesAdapter = new ImagesListAdapter(files, pickType);
        list.setAdapter(imagesAdapter);
        gridLayoutManager.setSpanCount(3);
        int p = getResources().getDimensionPixelSize(R.dimen.dimen_45px);
        list.setPadding(p, p, p, p);
    }

    private void setFoldersAdapter() {
        list.setAdapter(adapter);
        // A null imagesAdapter tells setData not to rebuild a file grid when the loader delivers
        // again.
        imagesAdapter = null;
        if (foldersState != null)
            list.getLayoutManager().onRestoreInstanceState(foldersState);
        getActivity().setTitle(R.string.common_label_gallery);
        gridLayoutManager.setSpanCount(2);
        int p = getResources().getDimensionPixelSize(R.dimen.dimen_30px);
        list.setPadding(p, p, p, p);
    }

    public void setData(Cursor data) {
        this.data = data;
        Log.e("loader", "data - " + data.getCount());
        // On an empty cursor the list is hidden and the empty message shown; folders and the
        // adapter keep whatever they held before.
        if (data.getCount() == 0) {
            hideLoadingIndicator();
            noPhoto.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            noPhoto.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            // The map is rebuilt from scratch on each delivery, so files no longer in the cursor
            // drop out.
            folders = new TreeMap<>();
            if (data.moveToFirst()) {
                int pathColumn = data.getColumnIndex(MediaStore.Images.Media.DATA);
                int bucketColumn = data.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

                do {
                    String path = data.getString(pathColumn);
                    String bucket = data.getString(bucketColumn);
                    Log.e("files", path + " | " + FileUtils.getFileExtensionFromUrl(path));
                    // Only paths whose extension passes FileUtils.isExtNormal are kept, so a
                    // bucket with no such file never gets an entry.
                    if (FileUtils.isExtNormal(FileUtils.getFileExtensionFromUrl(path))) {
                        if (folders.get(bucket) == null) folders.put(bucket, new ArrayList<String>());
                        folders.get(bucket).add(path);
                    }
                } while (data.moveToNext());
            }
            adapter.setData(folders);
            adapter.notifyDataSetChanged();
            // If a file grid is open, it is rebuilt from the fresh map for the same bucket and
            // selection mode, so it reflects the new load.
            if (imagesAdapter != null && currentBucket != null) {
                imagesAdapter = new ImagesListAdapter(folders.get(currentBucket),
                        ImagesGalleryFragment.this.getArguments().getInt("single"));
                list.setAdapter(imagesAdapter);
            }
            hideLoadingIndicator();
        }
    }

    @Override
    public boolean needEventBus() {
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Images are ordered newest first by DATE_ADDED; video uses the provider's default order.
        // A null projection returns all columns.
        return id == IMAGE ? new CursorLoader(getActivity(), imagesUri, null, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC") :
                new CursorLoader(getActivity(), videoUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader can deliver more than once, and each delivery goes through setData again.
        setData(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home steps back from the file grid to folders, or otherwise leaves the screen; super
            // is called in both cases.
            if (list.getAdapter() instanceof ImagesListAdapter) {
                setFoldersAdapter();
            } else getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen always shows the folder grid, even if a folder was open before.
        if (list.getAdapter() instanceof ImagesListAdapter) setFoldersAdapter();
    }

    /**
     * Called by the folders adapter with the tapped bucket's name, which is also the key into
     * folders.
     */
    public interface OnFolderClickListener {
        void onFolderClick(String bucket);
    }
}
