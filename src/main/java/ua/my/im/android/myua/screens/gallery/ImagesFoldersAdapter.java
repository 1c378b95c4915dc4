/*
 * Shows a grid of folders, each card with the first file's thumbnail, the folder name and the
 * number of files. setData takes a map from folder name to file paths and copies its keys into an
 * array whose order fixes the card positions. A tap reports the folder name to the listener when
 * one was given. Each card is a square whose side the view holder computes from the screen width.
 */
package ua.my.im.android.myua.screens.gallery;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ua.my.im.android.myua.R;

public class ImagesFoldersAdapter extends RecyclerView.Adapter<ImagesFoldersAdapter.ImagesViewHolder> {

    /**
     * Every list must hold at least one path, because onBindViewHolder loads the entry at index 0.
     */
    private Map<String, List<String>> data = new HashMap<>();
    /**
     * Empty until setData runs, so the grid starts with no items.
     */
    private String[] folders = new String[]{};
    private final ImagesGalleryFragment.OnFolderClickListener listener;

    public ImagesFoldersAdapter(ImagesGalleryFragment.OnFolderClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ImagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; the view holder then sets the layout params itself.
        return new ImagesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, null));
    }

    @Override
    public int getItemCount() {
        return folders.length;
    }

    @Override
    public void onBindViewHolder(final ImagesViewHolder holder, final int position) {
        // The folder's first path becomes the card's cover.
        Glide.with(holder.image.getContext())
                .load(new File(data.get(folders[position]).get(0)))
                .override(300, 300)
                .placeholder(R.drawable.ic_image_placeholder)
                .into(holder.image);
        holder.name.setText(folders[position]);
        // The count shown is the size of the folder's path list.
        holder.files.setText(String.format(holder.files.getContext().getString(R.string.gallery_image_count_format),
                data.get(folders[position]).size()));
        holder.selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onFolderClick(folders[position]);
            }
        });
    }

    public void setData(Map<String, List<String>> data) {
        this.data = data;
        // The array is sized to the key count and filled by toArray, in the map's key iteration
        // order.
        folders = new String[data.keySet().size()];
        folders = data.keySet().toArray(folders);
        notifyDataSetChanged();
    }

    public static class ImagesViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private View selector;
        private TextView name;
        private TextView files;

        public ImagesViewHolder(View itemView) {
            super(itemView);
            // The item view's context must be an Activity, since the cast throws otherwise.
            int w = width((Activity) itemView.getContext());
            // Example: a 1080 px wide screen with a 30 px margin dimension gives 1080 - 60 = 1020,
            // so each card is 510 by 510.
            w -= itemView.getResources().getDimensionPixelSize(R.dimen.dimen_30px)*2;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w / 2, w / 2);
            itemView.setLayoutParams(params);

            image = (ImageView) itemView.findViewById(R.id.image);
            selector = itemView.findViewById(R.id.selector);
            name = (TextView) itemView.findViewById(R.id.name);
            files = (TextView) itemView.findViewById(R.id.num);
        }

        /**
         * Reads the full display width in pixels from the activity's default display metrics.
         */
        private int width(Activity context) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        }

    }
}
