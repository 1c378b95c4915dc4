/*
 * Shows one picked image as a pager page with a remove button. newInstance puts the path into the
 * fragment's arguments, and onViewCreated reads it back. It then has Glide load the image into the
 * image view and gives the button a listener that posts an ImageCounterChanged carrying that path
 * on the default EventBus. Because the path lives in the arguments rather than a field, a page the
 * pager recreates from saved state still knows its image.
 */
package ua.my.im.android.myua.screens.gallery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.greenrobot.event.EventBus;

import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.events.ImageCounterChanged;

/**
 * A page of the gallery preview: the image at full size and a button that removes it from the
 * selection (GalleryPreviewActivity handles the ImageCounterChanged it posts).
 */
public class GalleryPreviewFragment extends BaseFragment {

    private static final String EXTRA_PATH = "path";

    public static GalleryPreviewFragment newInstance(String path) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PATH, path);
        GalleryPreviewFragment fragment = new GalleryPreviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The page only posts to the bus and declares no event handlers of its own.
     */
    @Override
    public boolean needEventBus() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments exist only when the page came from newInstance; the path is final so the
        // listener below can capture it.
        final String path = getArguments().getString(EXTRA_PATH);
        ImageView image = (ImageView) view.findViewById(R.id.image_preview);
        Glide.with(this)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.ic_image_placeholder)
                .into(image);
        view.findViewById(R.id.remove_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageCounterChanged event = new ImageCounterChanged();
                event.path = path;
                EventBus.getDefault().post(event);
            }
        });
    }
}
