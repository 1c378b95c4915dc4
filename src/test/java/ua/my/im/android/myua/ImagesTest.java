package ua.my.im.android.myua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.objects.roster.MessageReceived;
import ua.my.im.android.myua.screens.activities.MainNavigatorActivity;
import ua.my.im.android.myua.screens.activities.MessagingActivity;
import ua.my.im.android.myua.screens.gallery.GalleryActivity;
import ua.my.im.android.myua.screens.gallery.GalleryPreviewActivity;
import ua.my.im.android.myua.screens.gallery.GalleryPreviewFragment;

/** Jobs 13, 14 and 16: images from the gallery and the camera, viewed and downloaded. */
public class ImagesTest extends AppHarness {

    @Before
    public void phoneWithStorage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Field dexter = Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
        Dexter.initialize(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(PhoneStore.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(PhoneStore.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void twoImagesPickedOneRemovedTheOtherReachesThePeer() throws Exception {
        File beach = photo("DCIM/Camera", "beach.png", 64, 48, Color.BLUE);
        File cat = photo("DCIM/Camera", "cat.png", 40, 40, Color.ORANGE);
        Peer peer = new Peer(server, "+380511000101", "Ostap").connect();
        MessagingActivity chat = chatWith(peer, "511000102");

        click(chat, R.id.gallery_button);
        GalleryActivity gallery = next(chat, GalleryActivity.class);
        allowPermissions();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.list);
        waitUntil(() -> grid.getAdapter().getItemCount() == 1);
        cell(grid, 0).findViewById(R.id.selector).performClick();
        cell(grid, 0).performClick();
        cell(grid, 1).performClick();
        click(gallery, R.id.fab_done);

        GalleryPreviewActivity preview = next(gallery, GalleryPreviewActivity.class);
        String removed = preview.getIntent().getStringArrayListExtra("set").get(0);
        File kept = removed.equals(beach.getPath()) ? cat : beach;
        page(preview, removed).findViewById(R.id.remove_button).performClick();
        settle();
        assertEquals("1", ((TextView) preview.findViewById(R.id.checked_count)).getText().toString());
        click(preview, R.id.fab_done);
        finishInto(preview, gallery);
        finishInto(gallery, chat);

        MessageReceived received = peer.await(MessageReceived.class, m -> m.message.kind == 2);
        assertEquals(1, received.message.media.size());
        assertEquals(1, received.message.media.get(0).type);
        BufferedImage served = ImageIO.read(new ByteArrayInputStream(fetch(received.message.media.get(0).link)));
        BufferedImage original = ImageIO.read(kept);
        assertEquals(original.getWidth(), served.getWidth());
        assertEquals(original.getHeight(), served.getHeight());
    }

    /** A new user logs in and opens the chat with the peer. */
    private static MessagingActivity chatWith(Peer peer, String nationalNumber) throws Exception {
        MainNavigatorActivity main = signUp(nationalNumber, "Iryna");
        allowPermissions();
        MessagingActivity chat = start(MessagingActivity.class,
                Intents.getMessagingRoomActivity(main, peer.user.id, peer.user.name, 1));
        settle();
        return chat;
    }

    /** The preview page of this picture. */
    private static View page(GalleryPreviewActivity preview, String path) {
        for (Fragment fragment : preview.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GalleryPreviewFragment && path.equals(fragment.getArguments().getString("path"))) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page for " + path);
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    private static void finishInto(Activity finished, Activity caller) throws Exception {
        waitUntil(finished::isFinishing);
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        settle();
    }

    /** The grid's cell at this position once it is laid out. */
    private static View cell(RecyclerView grid, int position) throws Exception {
        waitUntil(() -> grid.findViewHolderForAdapterPosition(position) != null && !grid.isLayoutRequested());
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Answers the app's pending permission request as the system would: all are granted here. */
    private static void allowPermissions() throws Exception {
        waitUntil(Dexter::isRequestOngoing);
        Robolectric.buildActivity(DexterActivity.class).setup();
        settle();
    }

    /** A real picture file where a phone keeps its photos, registered in the media store. */
    private static File photo(String folder, String name, int width, int height, Color color) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ImageIO.write(image, "png", file);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private static byte[] fetch(String link) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(link).openStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The phone's media store (the rows registered for images, newest first) and its empty phone book. */
    public static class PhoneStore extends ContentProvider {
        private final List<ContentValues> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (!uri.getPath().contains("/images/")) return null;
            images.add(0, values);
            return Uri.withAppendedPath(uri, String.valueOf(images.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED};
            if (!uri.getPath().contains("/images/")) return new MatrixCursor(projection);
            MatrixCursor cursor = new MatrixCursor(columns);
            {
                for (int i = 0; i < images.size(); i++) {
                    ContentValues row = images.get(i);
                    cursor.addRow(new Object[] {images.size() - i, row.get(columns[1]), row.get(columns[2]),
                            row.get(columns[3]), row.get(columns[4]), row.get(columns[5])});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
