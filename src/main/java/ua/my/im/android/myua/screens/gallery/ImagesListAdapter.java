/*
 * Shows one bucket's files as square cells in a three-column grid and records picks in
 * GalleryActivity's static selection. A cell tap runs checks in a fixed order: GIF and BMP limits
 * that depend on pickType, then the MAX_FILE_SIZE limit, then a cap on the selection count. A tap
 * that passes them marks the cell and adds its path; a tap on the check mark removes it. Marks
 * start from GalleryActivity.containsImage, so a rebuilt adapter shows earlier picks.
 */
package ua.my.im.android.myua.screens.gallery;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ua.my.im.android.myua.R;
import ua.my.im.android.myua.helpers.Constants;
import ua.my.im.android.myua.helpers.FileUtils;

/**
 * Grid of the files from one bucket. visibility runs parallel to data and holds each cell's
 * check-mark visibility, View.VISIBLE or View.GONE.
 */
public class ImagesListAdapter extends RecyclerView.Adapter<ImagesListAdapter.ImagesViewHolder> {

    /**
     * Index-aligned with visibility; both are filled together in the constructor.
     */
    private List<File> data = new ArrayList<>();
    private final int pickType;
    private List<Integer> visibility;

    public ImagesListAdapter(List<String> paths, int pickType) {
        this.pickType = pickType;
        visibility = new ArrayList<>();
        for (String path : paths) {
            data.add(new File(path));
            if (GalleryActivity.containsImage(path)) visibility.add(View.VISIBLE);
            else visibility.add(View.GONE);
        }
    }

    @Override
    public ImagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImagesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, null));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(final ImagesViewHolder holder, final int position) {
        final File image = data.get(position);
        // Glide decodes the file as a bitmap sized for a 300×300 target, showing the placeholder
        // until it is ready.
        Glide.with(holder.image.getContext()).load(image).asBitmap().override(300, 300).placeholder(R.drawable.ic_image_placeholder).into(holder.image);
        holder.checked.setVisibility(visibility.get(position));

        // The listeners capture the bind-time position, which stays correct because items are
        // never inserted or removed here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = data.get(position).getName();
                Log.e("file", "name - " + name);
                String ext = FileUtils.getFileExtensionFromUrl(name);
                // The first matching branch wins: a GIF picked in AVATAR mode gets the GIF message
                // even if it is also over the size limit.
                if (ext.equalsIgnoreCase("gif") && pickType == GalleryActivity.AVATAR) {
                    Snackbar.make(holder.itemView, R.string.informer_gif_restricted, Snackbar.LENGTH_SHORT).show();
                } else if (ext.equalsIgnoreCase("bmp") && pickType == GalleryActivity.AVATAR) {
                    Snackbar.make(holder.itemView, R.string.informer_profile_bmp_restricted, Snackbar.LENGTH_SHORT).show();
                } else if (ext.equalsIgnoreCase("bmp") && pickType == GalleryActivity.SEND_FROM_CHAT) {
                    Snackbar.make(holder.itemView, R.string.informer_profile_bmp_restricted_send, Snackbar.LENGTH_SHORT).show();
                } else if (image.length() > Constants.MAX_FILE_SIZE) {
                    Snackbar.make(holder.itemView, R.string.informer_cannot_choose_file, Snackbar.LENGTH_SHORT).show();
                }  else if (GalleryActivity.getCount() < 10) {
                    // For AVATAR, every mark and the activity's selection are cleared first, so at
                    // most one image stays selected.
                    if (pickType == GalleryActivity.AVATAR) {
                        setUncheck(view.getContext());
                    }
                    // Reached only while GalleryActivity.getCount() is below 10, so a tenth pick
                    // is accepted and the next one gets the file-limit message.
                    visibility.set(position, View.VISIBLE);
                    holder.checked.setVisibility(View.VISIBLE);
                    // A full rebind is needed because setUncheck may have cleared marks on other
                    // cells.
                    notifyDataSetChanged();
                    GalleryActivity.addCheckedImage(holder.itemView.getContext(), data.get(position).getPath());

                } else {
                    Snackbar.make(holder.itemView, R.string.informer_file_limit, Snackbar.LENGTH_SHORT).show();
                }
            }

        });

        holder.checked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this cell changes here, so updating its view directly is enough and no
                // rebind is done.
                visibility.set(position, View.GONE);
                holder.checked.setVisibility(View.GONE);
                GalleryActivity.removeCheckedImage(v.getContext(), data.get(position).getPath());
            }
        });
    }

    /**
     * Marks are cleared before the activity's selection; the caller redraws through
     * notifyDataSetChanged.
     */
    private void setUncheck(Context ctx) {
        Collections.fill(visibility, View.GONE);
        GalleryActivity.uncheckAllSelection(ctx);
    }

    public static class ImagesViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private View checked;

        public ImagesViewHolder(View itemView) {
            super(itemView);
            // Cell side = (screen width − 2 × 45px) / 3; e.g. 1080 px wide and a 45 px dimen gives
            // (1080 − 90) / 3 = 330. The item's context must be an Activity, or the cast throws.
            int width = width((Activity) itemView.getContext());
            width -= itemView.getResources().getDimensionPixelSize(R.dimen.dimen_45px) * 2;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width / 3, width / 3);
            itemView.setLayoutParams(params);
            image = (ImageView) itemView.findViewById(R.id.image);
            checked = itemView.findViewById(R.id.checked_layout);
        }

        private int width(Activity context) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            return displaymetrics.widthPixels;
        }

    }
}
