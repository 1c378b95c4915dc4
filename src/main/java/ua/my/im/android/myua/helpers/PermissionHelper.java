package ua.my.im.android.myua.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.List;

/**
 * Helper class to handle permissions requirements for current android API
 */
public class PermissionHelper {

    /**
     * Checks external storage read and write permissions.
     *
     * @param callback the callback will be notified when user responds to permission dialog
     */
    public static void checkMedia(final GrantPermissionCallback callback){
        // The two storage permissions are requested together. Both must be granted to report
        // granted. If either is refused, the callback gets denied.
        MultiplePermissionsListener perm = new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                if (multiplePermissionsReport.areAllPermissionsGranted()){
                    if (callback != null)
                        callback.granted();
                }else
                    if (callback != null)
                        callback.denied();
            }

            // No rationale is shown here. Continuing the token moves straight on to the system
            // dialog. Without it the request would stay pending and no listener method would fire.
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                permissionToken.continuePermissionRequest();
            }
        };
        // While another Dexter request is in progress, this check is skipped entirely. The
        // callback then receives neither granted nor denied, so callers must not wait on it.
        if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermissions(perm, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Checks location permission.
     *
     * @param callback the callback will be notified when user responds to permission dialog
     */
    public static void checkLocation(final GrantPermissionCallback callback) {
        PermissionListener perm = new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                if (callback != null)
                    callback.granted();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                if (callback != null)
                    callback.denied();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                permissionToken.continuePermissionRequest();
            }
        };
            // This call has no ongoing-request check, unlike the media and contacts checks.
            Dexter.checkPermission(perm, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Checks contacts reading permission.
     *
     * @param callback the callback will be notified when user responds to permission dialog
     */
    public static void checkContacts(final GrantPermissionCallback callback) {
        PermissionListener perm = new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                if (callback != null)
                    callback.granted();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                if (callback!= null)
                    callback.denied();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                permissionToken.continuePermissionRequest();
            }
        };
        // As with the media check, nothing is requested and no callback fires while another Dexter
        // request is running.
        if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermission(perm, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Check whether camera hardware available in device.
     *
     * @param ctx - context
     * @return true if camera is present
     */
    public static boolean isCameraOnBoard(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        // Either a back or a front camera is enough to return true.
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /**
     * The interface Grant permission callback.
     */
    public interface GrantPermissionCallback {
        /**
         * Granted.
         */
        void granted();

        /**
         * Denied.
         */
        void denied();
    }
}
