/*
 * Runs an image picker whose checked paths live in static sets that outlast any one activity
 * instance and are reached through static package-level helpers such as addCheckedImage and
 * containsImage. onCreate reads the pick type from the launch intent, builds a pager of gallery
 * fragments and clears any leftover image selection. The done button hands the selection on: for
 * AVATAR one path goes to CroppingScreen, otherwise the whole set goes to GalleryPreviewActivity.
 * A RESULT_OK coming back from either is passed unchanged to this picker's caller before it
 * finishes. Video paths go into a second set that no counter or button here reads.
 */
package ua.my.im.android.myua.screens.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashSet;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.R;

public class GalleryActivity extends BaseActivity {

    /**
     * Request code for the preview screen; onActivityResult treats its result the same way as one
     * from REQUEST_CROP.
     */
    private static final int REQUEST_PREVIEW = 199;

    /**
     * Checked image paths, created on the first add; null and empty both mean nothing is checked.
     * Being static, the set is shared by every instance and survives this activity being
     * destroyed.
     */
    private static HashSet<String> result;
    /**
     * Video counterpart of result, created on the first add in the same way, but it drives no
     * counter.
     */
    private static HashSet<String> resultVideo;

    private GalleryAdapter adapter;
    private ViewPager viewPager;
    private TabLayout tabs;
    private Uri imagesUri;
    TextView checkedCount;
    /**
     * True from onPause until the next onResume.
     */
    boolean isClosed;

    /**
     * SEND_FROM_CHAT and AVATAR serve both as the pick type extra and as the request code in the
     * start helpers.
     */
    public static final int SEND_FROM_CHAT = 878;
    public static final int AVATAR = 989;
    public static final int REQUEST_CROP = 299;
    private static final String EXTRA_PICK_TYPE = "gallery.picker.type";


    @Override
    public boolean needEventBus() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallery_activity);
        setupToolbar();
        buildActionBar();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        checkedCount = (TextView) findViewById(R.id.checked_count);
        checkedCount.setVisibility(View.VISIBLE);

        // Bundle.getInt gives 0 when the key is absent, which matches neither AVATAR nor
        // SEND_FROM_CHAT, so such a launch takes the preview branch on done.
        final int type = getIntent().getExtras().getInt(EXTRA_PICK_TYPE);

        // prepare the ViewPager
        viewPager = (ViewPager) findViewById(R.id.gallery_pager);
        tabs = (TabLayout) findViewById(R.id.tabs);
        // The tabs stay hidden because the adapter reports one page.
        tabs.setVisibility(View.GONE);
        adapter = new GalleryAdapter(this, type);
        viewPager.setAdapter(adapter);
        tabs.setupWithViewPager(viewPager);
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        tabs.setTabMode(TabLayout.MODE_FIXED);

        findViewById(R.id.fab_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked the tap does nothing; setCounter also keeps the button
                // disabled in that state.
                if (result != null && result.size() > 0) {
                    if (type == AVATAR) {// avatar
                        Intent start = new Intent(GalleryActivity.this, CroppingScreen.class);
                        // Takes whichever path the set's iterator returns first, since a HashSet
                        // keeps no order.
                        start.putExtra("path", result.iterator().next());
                        startActivityForResult(start, REQUEST_CROP);
                    }
                    else {
                        Intent start = new Intent(GalleryActivity.this, GalleryPreviewActivity.class);
                        // The extra needs an ArrayList, so the set is copied; the preview edits
                        // that copy and updates this set through removeCheckedImage.
                        start.putStringArrayListExtra("set", new ArrayList<>(result));
                        startActivityForResult(start, REQUEST_PREVIEW);
                    }
                }
            }
        });

        // Clears a selection left in the static set by an earlier picker; it runs after
        // setContentView because setCounter needs checkedCount and fab_done to exist.
        uncheckAllSelection(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static set may have changed while another screen was on top, so the counter and
        // button are refreshed here.
        setCounter(this);
        isClosed = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("gallery", " -- onActivityResult - " + resultCode);
        // Any other result code keeps the picker open with its selection intact.
        if (resultCode == RESULT_OK) {
            // The caller receives the crop or preview data under its own request code, AVATAR or
            // SEND_FROM_CHAT.
            setResult(RESULT_OK, data);
            finish();
            uncheckAllSelection(this);
        }
    }

    static void addCheckedImage(Context ctx, String path) {
        if (result == null) {
            result = new HashSet<>();
        }
        result.add(path);
        setCounter(ctx);
    }

    static int getCount() {
        return result == null ? 0 : result.size();
    }

    static void uncheckAllSelection(Context ctx) {
        if (ctx != null) {
            if (result != null) {
                result.clear();
            }
            setCounter(ctx);
        }
    }

    static void removeCheckedImage(Context ctx, String path) {
        if (result != null) {
            result.remove(path);
        }
        setCounter(ctx);
    }

    static boolean containsImage(String path) {
        return result != null && result.contains(path);
    }

    /**
     * Casts the context to GalleryActivity; any other context throws ClassCastException, which is
     * caught, so callers still change the set but no view is updated. With three paths checked the
     * label reads "3", is visible and the button is enabled; once empty it reads "0", is hidden
     * and the button is disabled.
     */
    private static void setCounter(Context ctx) {
        try {
            if (ctx != null) {
                ((GalleryActivity) ctx).checkedCount.setText(result != null ? String.valueOf(result.size()) : "0");
                ((GalleryActivity) ctx).checkedCount.setVisibility(result != null && result.size() != 0 ? View.VISIBLE : View.GONE);
                ((GalleryActivity) ctx).findViewById(R.id.fab_done).setEnabled(result != null && result.size() != 0);
            }
        }
        catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Video helpers take no context because there is no video counter to refresh.
     */
    static void addCheckedVideo(String path) {
        if (resultVideo == null) {
            resultVideo = new HashSet<>();
        }
        resultVideo.add(path);
    }

    static void uncheckAllVideoSelection() {
        if (resultVideo != null) {
            resultVideo.clear();
        }
    }

    static void removeCheckedVideo(String path) {
        if (resultVideo != null) {
            resultVideo.remove(path);
        }
    }

    static boolean containsVideo(String path) {
        return resultVideo != null && resultVideo.contains(path);
    }

    public static void startAvatarPicker(Activity ctx) {
        Intent intent = new Intent(ctx, GalleryActivity.class);
        intent.putExtra(EXTRA_PICK_TYPE, AVATAR);
        // Using the pick type as the request code lets the caller's onActivityResult tell which
        // picker returned.
        ctx.startActivityForResult(intent, AVATAR);
    }

    public static void startImageSendPicker(Activity ctx) {
        Intent intent = new Intent(ctx, GalleryActivity.class);
        intent.putExtra(EXTRA_PICK_TYPE, SEND_FROM_CHAT);
        ctx.startActivityForResult(intent, SEND_FROM_CHAT);
    }

    public static void startAvatarPicker(BaseFragment fr) {
        Intent intent = new Intent(fr.getContext(), GalleryActivity.class);
        intent.putExtra(EXTRA_PICK_TYPE, AVATAR);
        // Fragment variant, so the result reaches the fragment's own onActivityResult.
        fr.startActivityForResult(intent, AVATAR);
    }

    public static void startImageSendPicker(BaseFragment fr) {
        Intent intent = new Intent(fr.getContext(), GalleryActivity.class);
        intent.putExtra(EXTRA_PICK_TYPE, SEND_FROM_CHAT);
        fr.startActivityForResult(intent, SEND_FROM_CHAT);
    }

    @Override
    public void onBackPressed() {
        // The static selection is not cleared here; the next onCreate clears it.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both Glide's memory cache and its bitmap pool are dropped on every pause, including when
        // the crop or preview screen opens, so thumbnails load again on return.
        Glide.get(this).clearMemory();
        Glide.get(this).getBitmapPool().clearMemory();
        isClosed = true;
    }

}
