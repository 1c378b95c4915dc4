/*
 * Shows one chat image full screen in a zoomable view and lets the user save it to the device with
 * the system DownloadManager. onCreate reads the remote url, message id, room type and optional
 * local path from the arguments. onActivityCreated shows the local file when it exists, after a
 * storage permission check, and otherwise loads the remote url. The download menu item runs
 * checkPermission(1) and then createDownloadRequest, which keeps the enqueued id in enqueue.
 * downloadReceiver, registered only between onResume and onPause, matches completion broadcasts
 * against that id, records the saved path in localUrl and, for non-venue rooms, writes it to the
 * message in Realm and posts a MessageChangedEvent.
 */
package ua.my.im.android.myua.screens.fragments;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import de.greenrobot.event.EventBus;

import io.realm.Realm;

import java.io.File;
import java.util.List;

import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.events.MessageChangedEvent;
import ua.my.im.android.myua.helpers.FileUtils;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.realm.MessageRealm;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.realm.RealmMessageHelper;

import uk.co.senab.photoview.PhotoView;

public class ImageMediaFragment extends BaseFragment {

    /**
     * Remote image address; its last path segment becomes the name of the downloaded file.
     */
    private String url;
    /**
     * Realm id of the message whose local uri is set once a download completes.
     */
    private String id;
    /**
     * Venue feed messages are never written back to Realm after a download.
     */
    private int roomType;
    private String localUrl;
    private PhotoView imageMedia;
    private DownloadManager downloadManager;
    /**
     * Id returned by DownloadManager.enqueue, and the only download whose completion the receiver
     * handles.
     */
    private long enqueue;
    private MenuItem itemDownload;


    @Override
    public boolean needEventBus() {
        return false;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        url = getArguments().getString(Intents.EXTRA_URL);
        id = getArguments().getString(Intents.EXTRA_REALM_ID);
        roomType = getArguments().getInt(Intents.EXTRA_ROOM_TYPE);
        // A missing local uri argument gives null, which TextUtils.isEmpty later treats as no
        // local copy.
        localUrl = getArguments().getString(Intents.EXTRA_LOCAL_URI, null);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so a download that completes while the fragment
        // is paused sends no broadcast here and neither localUrl nor the message is updated.
        getActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_media, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs before onActivityCreated, so the view is set before onActivityCreated
        // loads into it.
        imageMedia = (PhotoView) view.findViewById(R.id.image_media);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A stale local path whose file is gone is cleared to null and the remote url is shown
        // instead; with localUrl cleared, onCreateOptionsMenu shows the download item when it runs
        // afterwards.
        if (!TextUtils.isEmpty(localUrl)) {
            File file = new File(localUrl);
            if (file.exists()) {
                // Reading the local file needs storage permission, so display waits for the
                // permission callback with type 2.
                checkPermission(2);
            } else {
                localUrl = null;
                Utils.loadMediaImageMediaToView(imageMedia, url, 0);
            }
        } else {
            Utils.loadMediaImageMediaToView(imageMedia, url, 0);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_image_view, menu);
        itemDownload = menu.findItem(R.id.action_download);

        // Download is offered only when no local copy is known.
        if (!TextUtils.isEmpty(localUrl)) {
            itemDownload.setVisible(false);
        } else {
            itemDownload.setVisible(true);
        }
    }

    // permissionType: 1 - download the remote image, otherwise show the local file
    private void checkPermission(final int permissionType) {
        MultiplePermissionsListener perm = new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // When both permissions are granted the menu returns and the pending action runs;
                // on denial the dialog's OK repeats the same check, so the user can retry as many
                // times as they accept.
                if (report.areAllPermissionsGranted()) {
                    setMenuVisibility(true);
                    grantedPermission(permissionType);

                } else {
                    setMenuVisibility(false);
                    hideLoadingIndicator();
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.informer_title_media_perm_need)
                            .setMessage(R.string.informer_message_media_perm_need)
                            .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkPermission(permissionType);
                                }
                            })
                            .setNegativeButton(R.string.common_cancel, null)
                            .create().show();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continues straight to the system prompt without a custom rationale screen.
                token.continuePermissionRequest();
            }
        };

        // While another Dexter request is pending the call is skipped, so a second tap during a
        // pending prompt does nothing.
        if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermissions(perm, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void grantedPermission(int permissionType) {
        if (permissionType == 1) {
            String[] spl = url.split("/");
            createDownloadRequest(url, spl[spl.length - 1]);
        } else {
            // The scheme is added here because localUrl is stored without it.
            Utils.loadLocalImage(imageMedia, "file://" + localUrl);
        }
        Log.e("media fragment", "localUrl - " + localUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_download:
                // The actual enqueue happens in grantedPermission once permission is confirmed.
                checkPermission(1);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    private void createDownloadRequest(String url, String filename) {
        // Creates the target folder first so the destination uri points into an existing
        // directory.
        File extDir = new File(FileUtils.EXTERNAL_PICTURE_RADIUS_FOLDER);
        if (!extDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            extDir.mkdirs();
        }
        File picture = new File(extDir.getPath() + '/' + filename);

        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
        // Allows Wi-Fi or mobile data but not roaming, lists the download in the system downloads
        // screen and shows a notification on completion.
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle(getString(R.string.notification_download_image))
                .setDescription(filename)
                .setVisibleInDownloadsUi(true)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationUri(Uri.fromFile(picture));

        Log.e("mime type", " - url - " + url);
        Log.e("mime type", " -- " + getMimeType(url));
        // Derived from the url's extension; it is null when the extension is unknown.
        req.setMimeType(getMimeType(url));

        // Kept so downloadReceiver can tell this download's completion from any other.
        enqueue = downloadManager.enqueue(req);
    }

    /**
     * Maps the url's extension to a MIME type through MimeTypeMap, e.g. an extension "png" maps to
     * "image/png"; returns null when no extension is found or it has no mapping.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = FileUtils.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume.
        getActivity().unregisterReceiver(downloadReceiver);
    }

    /**
     * Handles download completion broadcasts; reads the result from DownloadManager and stores the
     * saved path locally and on the message.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                // A broadcast for any other download is not this fragment's.
                if (downloadId != enqueue) {
                    return;
                }
                // The broadcast carries only the id, so status and local uri are read back from
                // DownloadManager by querying that id.
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(enqueue);
                try {
                    Cursor cursor = downloadManager.query(query);
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int columnLocalIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                        int status = cursor.getInt(columnIndex);
                        // Only a successful download updates anything; other statuses leave the
                        // screen as it is.
                        if (DownloadManager.STATUS_SUCCESSFUL == status) {
                            String tmpUrl = cursor.getString(columnLocalIndex);

                            Log.e("download", "result - " + tmpUrl);

                            // If the fragment is no longer attached, neither the path nor the
                            // message is updated.
                            if (getActivity() != null) {
                                localUrl = tmpUrl.replace("file://", "");
                                Toast.makeText(getActivity(), String.format(getString(R.string.informer_image_success_download), FileUtils.EXTERNAL_PICTURE_RADIUS_FOLDER), Toast.LENGTH_LONG).show();

                                Realm realm = null;
                                MessageRealm message = null;
                                // For non-venue rooms the message is looked up by id and the menu
                                // hidden since the image is now saved.
                                if (roomType != EnumConstants.MESSAGE_FEED_TYPE_VENUE) {
                                    realm = Realm.getInstance(RealmMessageHelper.getMessagesConfiguration(getActivity()));
                                    message = realm.where(MessageRealm.class).equalTo("id", id).findFirst();
                                    setMenuVisibility(false);
                                }

                                // message stays null for venue rooms or when no message has this
                                // id, and then nothing is written.
                                if (message != null) {
                                    realm.beginTransaction();
                                    message.setLocalMessageUri(localUrl);
                                    realm.copyToRealmOrUpdate(message);
                                    realm.commitTransaction();
                                    // Lets other screens holding this message refresh its local
                                    // uri.
                                    EventBus.getDefault().post(new MessageChangedEvent(id));
                                }
                                // Closes only the instance opened above; for venue rooms none was
                                // opened.
                                if (realm != null) {
                                    realm.close();
                                }
                            }

                        }
                    }
                    cursor.close();
                } catch (SQLiteException ex) {
                    ex.printStackTrace();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.informer_error_image_download, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };


}
