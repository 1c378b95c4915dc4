/*
 * Drives the messaging app end to end under Robolectric to check how pictures are picked,
 * previewed, captured, sent, received, viewed and downloaded, with the test server and a connected
 * peer on the far side. Pictures are written with AWT into external storage and registered through
 * PhoneStore, which setup mounts under the media and contacts authorities, so the app's gallery
 * and camera code read them back through ordinary content queries. Each test drives screens by
 * clicks and then checks what the peer received, what the server serves at the media link, or what
 * the screens show. Helpers find laid-out cells and preview pages, read the bitmap Glide finally
 * set, and act as the upload socket and the download service.
 */
package ua.my.im.android.myua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.java_websocket.client.WebSocketClient;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import ua.my.im.android.myua.helpers.FileUtils;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.MediaFile;
import ua.my.im.android.myua.helpers.MediaProcessor;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.objects.RosterObject;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.roster.MediaEntity;
import ua.my.im.android.myua.objects.roster.Message;
import ua.my.im.android.myua.objects.roster.MessageReceived;
import ua.my.im.android.myua.objects.roster.UploadComplete;
import ua.my.im.android.myua.objects.roster.UploadDone;
import ua.my.im.android.myua.objects.roster.UploadReady;
import ua.my.im.android.myua.screens.activities.ImageMediaActivity;
import ua.my.im.android.myua.screens.activities.MainNavigatorActivity;
import ua.my.im.android.myua.screens.activities.MessagingActivity;
import ua.my.im.android.myua.screens.gallery.GalleryActivity;
import ua.my.im.android.myua.screens.gallery.GalleryPreviewActivity;
import ua.my.im.android.myua.screens.gallery.GalleryPreviewFragment;

/** Images from the gallery and the camera, viewed and downloaded. */
public class ImagesTest extends AppHarness {

    /**
     * Runs before every test, so each test starts with storage and contacts allowed and with a
     * fresh, empty PhoneStore.
     */
    @Before
    public void phoneWithStorage() throws Exception {
        // Granting these up front keeps the app's runtime permission checks from blocking gallery
        // and camera flows; the permission screen is still answered where the app shows its own.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Mounting the provider here is what makes MediaStore.scanFile in photo() land in
        // PhoneStore.call.
        Robolectric.setupContentProvider(PhoneStore.class, MediaStore.AUTHORITY);
        // Contacts queries have paths without "/images/", so PhoneStore answers them with an empty
        // cursor and the phone book looks empty.
        Robolectric.setupContentProvider(PhoneStore.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void twoImagesPickedOneRemovedTheOtherReachesThePeer() throws Exception {
        File beach = photo("DCIM/Camera", "beach.png", 64, 48, Color.BLUE);
        File cat = photo("DCIM/Camera", "cat.png", 40, 40, Color.ORANGE);
        Peer peer = new Peer(server, "+380511000101", "Ostap").connect();
        MessagingActivity chat = chatWith(peer, "511000102");

        // openPhotos also enters the single folder, so the grid then holds the two pictures.
        GalleryActivity gallery = openPhotos(chat);
        GalleryPreviewActivity preview = pickForPreview(gallery, 0, 1);
        // The preview's "set" extra lists the picked paths in its own order, so the removed
        // picture is chosen from that list rather than assumed to be the beach.
        String removed = preview.getIntent().getStringArrayListExtra("set").get(0);
        File kept = removed.equals(beach.getPath()) ? cat : beach;
        // Removing works through the page found by path, not by tab index, so the test does not
        // depend on page order.
        page(preview, removed).findViewById(R.id.remove_button).performClick();
        settle();
        // Two picked, one removed: the checked counter must read 1.
        assertEquals("1", text(preview, R.id.checked_count));
        click(preview, R.id.fab_done);
        finishInto(preview, gallery);
        finishInto(gallery, chat);

        // Kind 2 marks an image message; waiting on it skips any other roster traffic the peer
        // sees.
        MessageReceived received = peer.await(MessageReceived.class, m -> m.message.kind == 2);
        assertEquals(1, received.message.media.size());
        assertEquals(1, received.message.media.get(0).type);
        // The image is fetched from the server's link, so the dimensions below are those of what
        // was actually uploaded, not of the local file.
        BufferedImage served = served(received);
        BufferedImage original = ImageIO.read(kept);
        // Small pictures are expected to keep their size, so the served width and height equal the
        // kept original's, for example 40 by 40 for the cat.
        assertEquals(original.getWidth(), served.getWidth());
        assertEquals(original.getHeight(), served.getHeight());
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.list_messages);
        // The sender's own chat must show the sent message, and its cell must end up with a Glide
        // bitmap, not just a placeholder.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        waitUntil(() -> loaded((ImageView) cell(list, 0).findViewById(R.id.image_media)) != null);
    }

    @Test
    public void photoFromTheCameraReachesThePeer() throws Exception {
        // Registers a camera activity that answers ACTION_IMAGE_CAPTURE, so the app finds an app
        // to take the picture.
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.CaptureActivity");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        Peer peer = new Peer(server, "+380511000103", "Marta").connect();
        MessagingActivity chat = chatWith(peer, "511000104");

        click(chat, R.id.camera_button);
        answerPermissionScreen(true);
        // The app is expected to start the capture for a result, naming in EXTRA_OUTPUT the
        // content link where the camera must write.
        Intent shot = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the camera: the output link resolves through PhoneStore to a file path, and a 72
        // by 54 green picture is written there.
        try (Cursor row = chat.getContentResolver().query(output, null, null, null, null)) {
            row.moveToFirst();
            draw(new File(row.getString(row.getColumnIndex(MediaStore.Images.Media.DATA))), 72, 54, Color.GREEN);
        }
        // Returning RESULT_OK with no data makes the app read the picture from the output it chose
        // itself.
        shadowOf(chat).receiveResult(shot, Activity.RESULT_OK, null);

        BufferedImage served = served(peer.await(MessageReceived.class, m -> m.message.kind == 2));
        assertEquals(72, served.getWidth());
        assertEquals(54, served.getHeight());
    }

    @Test
    public void receivedImageOpensFullSizeDownloadsAndShowsItsPlace() throws Exception {
        // Registers a maps activity for geo: links so the location button has somewhere to go.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, geo);
        Peer peer = new Peer(server, "+380511000105", "Bohdan").connect();
        MainNavigatorActivity main = signUp("511000106", "Iryna");
        answerPermissionScreen(true);
        // The sunset is kept outside the phone's photo folder; it only has to exist on the server.
        File sunset = File.createTempFile("sunset", ".png");
        draw(sunset, 90, 60, Color.RED);
        // The picture goes to the server over the upload socket and comes back as a link, as a
        // peer's phone would send it.
        String link = upload(sunset);
        // The message is addressed to the signed-up user's id, so it arrives in the chat with the
        // peer.
        peer.post(imageMessage(PreferenceHelper.getIdUser().id, link, 50.45, 30.52));
        MessagingActivity chat = openChat(main, "Bohdan");

        RecyclerView list = (RecyclerView) chat.findViewById(R.id.list_messages);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        waitUntil(() -> loaded((ImageView) cell(list, 0).findViewById(R.id.image_media)) != null);

        cell(list, 0).findViewById(R.id.location_ic).performClick();
        Intent place = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, place.getAction());
        // The geo link carries the message's latitude and longitude twice, once as the position
        // and once as the query.
        assertEquals("geo:50.45,30.52?q=50.45,30.52 (Radius)", place.getData().toString());

        cell(list, 0).findViewById(R.id.image_media).performClick();
        ImageMediaActivity viewer = next(chat, ImageMediaActivity.class);
        ImageView full = (ImageView) viewer.findViewById(R.id.image_media);
        waitUntil(() -> loaded(full) != null);
        // The full viewer shows the picture at the view's width, checked against the width of the
        // bitmap Glide loaded.
        assertEquals(full.getWidth(), loaded(full).getWidth());

        shadowOf(viewer).clickMenuItem(R.id.action_download);
        answerPermissionScreen(true);
        File saved = download(viewer);
        // The constant ends with a slash, hence the slash appended to the parent path.
        assertEquals(FileUtils.EXTERNAL_PICTURE_RADIUS_FOLDER, saved.getParent() + "/");
        // The saved file must be byte for byte what the server serves at the link.
        assertTrue(Arrays.equals(fetch(link), Files.readAllBytes(saved.toPath())));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(FileUtils.EXTERNAL_PICTURE_RADIUS_FOLDER));

        // Opened again, the image comes from the saved copy and is not offered for download.
        cell(list, 0).findViewById(R.id.image_media).performClick();
        ImageMediaActivity again = next(chat, ImageMediaActivity.class);
        answerPermissionScreen(true);
        // On reopening, the viewer gets the saved copy's path in EXTRA_LOCAL_URI.
        assertEquals(saved.getPath(), again.getIntent().getStringExtra(Intents.EXTRA_LOCAL_URI));
        assertFalse(shadowOf(again).getOptionsMenu().findItem(R.id.action_download).isVisible());
    }

    @Test
    public void pickerListsUsualPicturesOnlyAndRefusesBitmapsAndFilesOver10Mb() throws Exception {
        // Four files are scanned: a bitmap, a jpg grown past 10 MB below, a tiff and a normal jpg;
        // the folder is expected to count three, so one of them is left out of the picker.
        photo("DCIM/Camera", "scan.bmp", 30, 30, Color.GRAY);
        File huge = photo("DCIM/Camera", "huge.jpg", 30, 30, Color.BLACK);
        // Growing the file to 11 MB keeps its picture header but makes it too large to send.
        try (RandomAccessFile grow = new RandomAccessFile(huge, "rw")) {
            grow.setLength(11 * 1024 * 1024);
        }
        photo("DCIM/Camera", "fax.tiff", 30, 30, Color.YELLOW);
        photo("DCIM/Camera", "fine.jpg", 30, 30, Color.WHITE);
        Peer peer = new Peer(server, "+380511000107", "Lesia");
        MessagingActivity chat = chatWith(peer, "511000108");

        click(chat, R.id.gallery_button);
        GalleryActivity gallery = next(chat, GalleryActivity.class);
        answerPermissionScreen(true);
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.list);
        // All files share DCIM/Camera, so the folder list has exactly one entry.
        waitUntil(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals("3 images", ((TextView) cell(grid, 0).findViewById(R.id.num)).getText().toString());
        cell(grid, 0).findViewById(R.id.selector).performClick();
        // PhoneStore lists newest first (fine, fax, huge, scan); with three shown, cell 2 is
        // expected to be the bitmap and cell 1 the grown jpg.
        cell(grid, 2).performClick();
        settle();
        assertTrue(says(gallery, R.string.informer_profile_bmp_restricted_send));
        cell(grid, 1).performClick();
        settle();
        assertTrue(says(gallery, R.string.informer_cannot_choose_file));
        // Both refused picks leave nothing chosen, so done stays disabled until the normal jpg is
        // picked.
        assertFalse(gallery.findViewById(R.id.fab_done).isEnabled());
        cell(grid, 0).performClick();
        assertEquals("1", text(gallery, R.id.checked_count));
    }

    @Test
    public void largePicturesAreScaledDown() throws Exception {
        // A 2560 by 640 panorama, wider than the sending limit.
        photo("DCIM/Camera", "panorama.png", 2560, 640, Color.CYAN);
        Peer peer = new Peer(server, "+380511000109", "Yurii").connect();
        MessagingActivity chat = chatWith(peer, "511000110");

        GalleryActivity gallery = openPhotos(chat);
        GalleryPreviewActivity preview = pickForPreview(gallery, 0);
        click(preview, R.id.fab_done);
        finishInto(preview, gallery);
        finishInto(gallery, chat);

        BufferedImage served = served(peer.await(MessageReceived.class, m -> m.message.kind == 2));
        // Halving both sides keeps the 4 to 1 ratio: 2560 by 640 becomes 1280 by 320.
        assertEquals(1280, served.getWidth());
        assertEquals(320, served.getHeight());
    }

    @Test
    public void aPictureGoneBeforeItsUploadReportsOneError() throws Exception {
        AtomicInteger errors = new AtomicInteger();
        // The path points at a file that is never written, so the processor fails when it tries to
        // read it.
        File gone = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/gone.png");
        MediaProcessor.getInstance().addMediaFileToQueue(MediaFile.build().type(MediaFile.PICTURE).path(gone.getPath()),
                new MediaProcessor.SendingCallback() {
                    @Override
                    public void success(String filePathServer) {
                    }

                    @Override
                    public void error() {
                        errors.incrementAndGet();
                    }
                });
        // The first error must arrive before the clock is moved on.
        waitUntil(() -> errors.get() == 1);
        // Advances the main looper by 61 seconds so that any delayed retry or timeout would run
        // and report again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Exactly one error: a missing file must not be reported again after that time.
        assertEquals(1, errors.get());
    }

    @Test
    public void previewKeepsATabPerPictureAndRemovingTheLastGoesBackToThePicker() throws Exception {
        photo("DCIM/Camera", "left.png", 20, 20, Color.PINK);
        photo("DCIM/Camera", "right.png", 20, 20, Color.MAGENTA);
        MessagingActivity chat = chatWith(new Peer(server, "+380511000111", "Roman"), "511000112");
        GalleryActivity gallery = openPhotos(chat);
        GalleryPreviewActivity preview = pickForPreview(gallery, 0, 1);
        // The picked paths are copied before any removal, so both stay known after pages go away.
        ArrayList<String> picked = new ArrayList<>(preview.getIntent().getStringArrayListExtra("set"));
        TabLayout tabs = (TabLayout) preview.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());

        // Removing the second picture drops its tab, and the remaining tab keeps its custom view.
        page(preview, picked.get(1)).findViewById(R.id.remove_button).performClick();
        settle();
        assertEquals(1, tabs.getTabCount());
        assertTrue(tabs.getTabAt(0).getCustomView() != null);
        page(preview, picked.get(0)).findViewById(R.id.remove_button).performClick();
        settle();
        // Removing the last picture finishes the preview as cancelled, returning to the picker
        // instead of sending nothing.
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
        finishInto(preview, gallery);
        assertFalse(gallery.isFinishing());
    }

    /** The picture the view shows once loaded (cross-faded from the placeholder or not), or null. */
    private static Bitmap loaded(ImageView view) {
        // Glide may set a cross-fade whose second layer is the loaded picture; otherwise the
        // drawable itself is used.
        Drawable drawable = view.getDrawable();
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        // getCurrent unwraps state or level drawables to the one actually drawn.
        drawable = drawable == null ? null : drawable.getCurrent();
        // Placeholders and other drawables give null, so waitUntil on this keeps polling until the
        // real bitmap is set.
        return drawable instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) drawable).getBitmap() : null;
    }

    /** Uploads a file as the peer's phone does, over the upload socket; the link the server gives. */
    private static String upload(File file) throws Exception {
        // Replies arrive on the socket's thread; the queue hands them to this thread in order.
        BlockingQueue<RosterObject> replies = new LinkedBlockingQueue<>();
        // The query asks the server for an image upload with png extension and picture thumbnails.
        WebSocketClient socket = rosterSocket(new URI("ws://127.0.0.1:" + server.wsPort()
                + "/upload/?type=image&extension=png&thumbs=picture"), replies::add);
        socket.connectBlocking(5, TimeUnit.SECONDS);
        // The server must say it is ready before any bytes are sent.
        assertTrue(replies.poll(5, TimeUnit.SECONDS) instanceof UploadReady);
        socket.send(Files.readAllBytes(file.toPath()));
        // The file bytes go first and the UploadDone marker after them; the server answers the
        // marker with UploadComplete carrying the link.
        socket.send(RosterObjectHydrator.generateBytesToSendFromObject(new UploadDone()));
        UploadComplete done = (UploadComplete) replies.poll(5, TimeUnit.SECONDS);
        socket.close();
        return done.resourceLink;
    }

    /** An image message with a place, to the user with this id. */
    private static Message imageMessage(String to, String link, double lat, double lon) {
        // Kind 2 and media type 1 are the values the other tests expect on image messages.
        Message message = message(1, to, 2, "");
        MediaEntity media = new MediaEntity();
        media.type = 1;
        media.link = link;
        message.message.media.add(media);
        // Latitude first, then longitude, as they appear in the geo link the chat builds.
        message.message.geo.addAll(Arrays.asList(lat, lon));
        return message;
    }

    /** Does what the phone's download service does with the one request: the file where asked, the broadcast. */
    private static File download(Activity from) throws Exception {
        DownloadManager manager = (DownloadManager) from.getSystemService(Context.DOWNLOAD_SERVICE);
        // Waits until the app has queued exactly one download request.
        waitUntil(() -> shadowOf(manager).getRequestCount() == 1);
        // The first row of the queue is that one request, whose id ties the request to the
        // broadcast.
        Cursor queued = manager.query(new DownloadManager.Query());
        queued.moveToFirst();
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        File file = new File(request.getDestination().getPath());
        // Writes to the request's own destination the bytes the server serves at the request's
        // link.
        Files.write(file.toPath(), fetch(request.getUri().toString()));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries the request id, so the app can find its request and
        // report where the file went.
        from.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Lets the app's receiver run before the file is returned and checked.
        settle();
        return file;
    }

    /** A new user logs in and opens the chat with the peer. */
    private static MessagingActivity chatWith(Peer peer, String nationalNumber) throws Exception {
        // Every chat in these tests is on the signed-up user's side, named Iryna.
        MainNavigatorActivity main = signUp(nationalNumber, "Iryna");
        answerPermissionScreen(true);
        return startChatWith(main, peer);
    }

    /** Opens the picker from the chat, with storage allowed, and in it the folder of the phone's photos. */
    private static GalleryActivity openPhotos(MessagingActivity chat) throws Exception {
        click(chat, R.id.gallery_button);
        GalleryActivity gallery = next(chat, GalleryActivity.class);
        answerPermissionScreen(true);
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.list);
        // With all test pictures in one folder, the folder grid holds a single cell.
        waitUntil(() -> grid.getAdapter().getItemCount() == 1);
        // Tapping the folder's selector opens it and turns the grid into its pictures.
        cell(grid, 0).findViewById(R.id.selector).performClick();
        return gallery;
    }

    /** Picks the pictures at these places of the folder's grid and taps done: the preview that opens. */
    private static GalleryPreviewActivity pickForPreview(GalleryActivity gallery, int... positions) throws Exception {
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.list);
        // Each click toggles one picture; the positions follow the grid's order, newest first.
        for (int position : positions) {
            cell(grid, position).performClick();
        }
        click(gallery, R.id.fab_done);
        return next(gallery, GalleryPreviewActivity.class);
    }

    /** Whether the screen shows this message (a snackbar's). */
    private static boolean says(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window, so a snackbar's text is found as well as any other view's.
        activity.getWindow().getDecorView()
                .findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** The preview page of this picture. */
    private static View page(GalleryPreviewActivity preview, String path) {
        for (Fragment fragment : preview.getSupportFragmentManager().getFragments()) {
            // Pages are matched on the "path" argument each preview fragment carries.
            if (fragment instanceof GalleryPreviewFragment && path.equals(fragment.getArguments().getString("path"))) {
                return fragment.getView();
            }
        }
        // A missing page fails the test at once instead of a null view failing later.
        throw new AssertionError("no page for " + path);
    }

    /** The grid's cell at this position once it is laid out. */
    private static View cell(RecyclerView grid, int position) throws Exception {
        // Waits for the holder to exist and for pending layout to finish, so clicks land on a
        // placed view.
        waitUntil(() -> grid.findViewHolderForAdapterPosition(position) != null && !grid.isLayoutRequested());
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A real picture file (without a colour: a file of that name that is no picture) where a phone
     * keeps its photos, registered in the media store.
     */
    private static File photo(String folder, String name, int width, int height, Color color) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // Creates DCIM/Camera and any missing parents; an existing folder is kept.
        dir.mkdirs();
        File file = new File(dir, name);
        draw(file, width, height, color);
        // Registers the file through PhoneStore.call, which gives it the next id.
        MediaStore.scanFile(RuntimeEnvironment.getApplication().getContentResolver(), file);
        return file;
    }

    /** Writes a picture of one colour, in the format its name gives. */
    private static void draw(File file, int width, int height, Color color) throws Exception {
        // RGB without alpha, which every format used here can store.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        String name = file.getName();
        // The format is taken from the extension after the last dot, such as "png" for beach.png.
        ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), file);
    }

    /** The picture the server serves for the message's first media. */
    private static BufferedImage served(MessageReceived received) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(fetch(received.message.media.get(0).link)));
    }

    private static byte[] fetch(String link) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(link).openStream()) {
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte blocks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The phone's media store, as far as the app and a camera use it: the scanner registers a file
     * (scan_file), images are listed newest first or one by its content link; the phone book beside
     * it is empty.
     */
    public static class PhoneStore extends QueryOnlyProvider {
        /**
         * The columns the gallery reads: id, file path, folder name and time added in seconds.
         */
        private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
        /**
         * Index i holds the file with id i + 1; ids count up from 1 in scan order.
         */
        private final List<File> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Only scan_file calls are answered; any other method gives null.
            if (!MediaStore.SCAN_FILE_CALL.equals(method)) return null;
            images.add(new File(path));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM,
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.size()));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any non-image link, such as a contacts query, gets an empty cursor with the asked
            // columns.
            if (!uri.getPath().contains("/images/")) return new MatrixCursor(projection);
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            // Walks ids from highest to lowest, so rows come out newest first whatever sort order
            // is asked.
            for (int id = images.size(); id > 0; id--) {
                File file = images.get(id - 1);
                // A link ending in digits asks for one image; for .../images/media/2 every row but
                // id 2 is skipped.
                if (uri.getLastPathSegment().matches("\\d+") && ContentUris.parseId(uri) != id) continue;
                cursor.addRow(new Object[] {id, file.getPath(), file.getParentFile().getName(),
                        file.lastModified() / 1000});
            }
            return cursor;
        }
    }
}
