/*
 * Static helpers shared across the app's screens, with no instance state. Several entry points
 * send image requests through Glide: one group loads avatars and media into an ImageView and
 * retries after failures, and another blocks the calling thread to return a Bitmap. The date
 * helpers turn epoch milliseconds into chat labels by comparing calendar days with today and
 * yesterday, using the system date-format setting. Other helpers build system-message text from
 * string resources by name, resolving a user id token through the preferences and the Realm
 * contact store. The rest build initials avatars, open a map for coordinates, check connectivity
 * and foreground state, and format counts, distances and errors.
 */
package ua.my.im.android.myua.helpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.realm.Realm;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import ua.my.im.android.myua.R;
import ua.my.im.android.myua.objects.realm.ContactEntityRealm;
import ua.my.im.android.myua.objects.realm.MessageRealm;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.realm.RealmContactHelper;

public class Utils {

    /**
     * Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
     */
    public static final long REFRESH_LOCATION_INTERVAL = 1000 * 60 * 5;//in ms

    /**
     * Scheme prefixes that the loadBitmap variants check for; a URL with neither prefix gets HTTP
     * put in front of it.
     */
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";

    /**
     * Returns true only when a context is given and the active network reports it is connected;
     * with no active network getActiveNetworkInfo returns null, which counts as offline.
     */
    public static boolean haveInternet(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        return netInfo != null
                && netInfo.isConnected();
    }

    /**
     * True on API 16 and above; hasApi21 below does the same for API 21 and above.
     */
    public static boolean hasApi16() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasApi21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Same as the six-argument overload with isLocal false, so the image is cached on disk.
     * Retries go through this overload, which means a retried load is never treated as local.
     */
    public static void loadAvatarImage(final ImageView view, final String url, final int heightPix, final Drawable placeholder, final int tryNumber) {
        loadAvatarImage(view, url, heightPix, placeholder, tryNumber, false);
    }

    /**
     * Loads url into view as a circle and retries on failure every 4 seconds. A caller normally
     * passes tryNumber 0. Each failure schedules a call with tryNumber + 1, so at most ten loads
     * run (tries 0 through 9). The eleventh call returns without starting a request.
     */
    public static void loadAvatarImage(final ImageView view, final String url, final int heightPix, final Drawable placeholder, final int tryNumber, boolean isLocal) {

        // Nothing is loaded for a detached view or a finishing activity, because Glide.with
        // refuses to start loads for an activity that is going away.
        if (view == null || view.getContext() == null)
            return;

        if (view.getContext() instanceof Activity) {
            Activity activity = Activity.class.cast(view.getContext());
            if (activity.isFinishing()) {
                return;
            }
        }

        RequestManager requestManager = Glide.with(view.getContext());

        DrawableTypeRequest<String> load = requestManager.load(url);
        // Local files skip both the disk and memory caches, so an edited file at the same path
        // shows its new contents. Remote images cache only the transformed result on disk.
        if (isLocal) {
            load.diskCacheStrategy(DiskCacheStrategy.NONE);
            load.skipMemoryCache(true);
        } else {
            load.diskCacheStrategy(DiskCacheStrategy.RESULT);
        }
        load.placeholder(placeholder);

        // The transformer gets half the target height as its radius, e.g. heightPix 96 gives
        // radius 48. The url is also passed to it.
        int radius = heightPix / 2;
        load.transform(new CircleImageTransformer(view.getContext(), radius, 0, url));
        // The listener and the into(view) call both sit inside this check. When tryNumber is 10 or
        // more, no request is made and the view keeps whatever it showed before.
        if (tryNumber < 10) {
            load.listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // An empty url is not retried, since it fails every time. The Handler binds to
                    // the looper of the thread that delivers the callback, and the retry runs
                    // there after 4000 ms.
                    if (!TextUtils.isEmpty(url)) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Glide.with throws IllegalArgumentException when the activity was
                                // destroyed during the delay. The exception is caught so that the
                                // retry chain just stops.
                                try {
                                    loadAvatarImage(view, url, heightPix, placeholder, tryNumber + 1);
                                } catch (IllegalArgumentException e) {
                                }
                            }
                        }, 4000);
                    }
                    // Returning false in both callbacks leaves Glide's normal handling in place,
                    // so the placeholder or the image is still set on the target.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(view);
        }
    }

    /**
     * Shows a local file as a preview, with no caching, so a changed file at the same path is
     * reloaded. An empty url loads an empty string, which fails and leaves the placeholder. With
     * override set, the file is decoded as a bitmap scaled to 200x200 pixels.
     */
    public static void loadPreviewImage(ImageView view, String url, boolean override) {
        RequestManager requestManager = Glide.with(view.getContext());
        DrawableTypeRequest<?> load = TextUtils.isEmpty(url)
                ? requestManager.load("") : requestManager.load(new File(url));
        // Kept as the generic builder type, so the same caching and placeholder calls below apply
        // to either the drawable request or the bitmap request.
        GenericRequestBuilder<?, ?, ?, ?> request = load;
        if (override) {
            request = load.asBitmap();
            request.override(200, 200);
        }
        request.diskCacheStrategy(DiskCacheStrategy.NONE);
        request.skipMemoryCache(true);
        request.placeholder(R.drawable.ic_image_placeholder);
        request.into(view);
    }

    public static void loadPreviewImage(ImageView view, String url) {
        loadPreviewImage(view, url, false);
    }

    public static void loadLocalImage(ImageView view, String localUrl) {
        Glide.with(view.getContext()).load(Uri.parse(localUrl)).into(view);
    }

    public static void loadLocalImage(ImageView view, Uri localUrl) {
        Glide.with(view.getContext()).load(localUrl).into(view);
    }

    public static Bitmap loadBitmap(final ImageView view, final String url) {
        try {
            String mUrl = "";
            if (TextUtils.isEmpty(url)) {
                mUrl = "";
            } else if (url.startsWith(HTTP) || url.startsWith(HTTPS)) {
                mUrl = url;
            } else {

                mUrl = HTTP + url;
            }
            RequestManager requestManager = Glide.with(view.getContext());
            DrawableTypeRequest<String> stringDrawableTypeRequest = requestManager.load(mUrl);
            stringDrawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.RESULT);
            // into(width, height) returns a future instead of binding a view; get() waits for the
            // whole request, including any network fetch.
            FutureTarget<Bitmap> futureTarget = stringDrawableTypeRequest.asBitmap().into(480, 150);
            return futureTarget.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same URL normalization and blocking behavior as the ImageView variant, but it center-crops
     * to 480x224 pixels. It returns null on interruption or a failed load.
     */
    public static Bitmap loadBitmap(final Context context, final String url) {
        try {
            String mUrl = "";
            if (TextUtils.isEmpty(url)) {
                mUrl = "";
            } else if (url.startsWith(HTTP) || url.startsWith(HTTPS)) {
                mUrl = url;
            } else {

                mUrl = HTTP + url;
            }
            RequestManager requestManager = Glide.with(context);
            DrawableTypeRequest<String> stringDrawableTypeRequest = requestManager.load(mUrl);
            stringDrawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.RESULT);
            FutureTarget<Bitmap> futureTarget = stringDrawableTypeRequest.asBitmap().centerCrop().into(480, 224);
            return futureTarget.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like loadBitmap(Context, String), but center-crops to 480x250 pixels and logs the final URL
     * before loading.
     */
    public static Bitmap loadBitmapVenue(final Context context, final String url) {
        try {
            String mUrl = "";
            if (TextUtils.isEmpty(url)) {
                mUrl = "";
            } else if (url.startsWith(HTTP) || url.startsWith(HTTPS)) {
                mUrl = url;
            } else {

                mUrl = HTTP + url;
            }
            RequestManager requestManager = Glide.with(context);
            DrawableTypeRequest<String> stringDrawableTypeRequest = requestManager.load(mUrl);

            stringDrawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.RESULT);
            Log.e("load", mUrl);
            FutureTarget<Bitmap> futureTarget = stringDrawableTypeRequest.asBitmap().centerCrop().into(480, 250);
            return futureTarget.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Blocking load of a path or URI string, used as is with no scheme added. It skips both caches
     * so the file is always read again, and it returns a 480x150 bitmap, or null on interruption
     * or failure.
     */
    public static Bitmap loadBitmapLocal(final Context context, final String url) {
        try {
            String mUrl = "";
            if (TextUtils.isEmpty(url)) {
                mUrl = "";
            } else {
                mUrl = url;
            }
            RequestManager requestManager = Glide.with(context);
            DrawableTypeRequest<String> stringDrawableTypeRequest = requestManager.load(mUrl);
            stringDrawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.NONE);
            stringDrawableTypeRequest.skipMemoryCache(true);
            FutureTarget<Bitmap> futureTarget = stringDrawableTypeRequest.asBitmap().into(480, 150);
            return futureTarget.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads a media image with the same retry scheme as loadAvatarImage: a retry every 4 seconds,
     * up to tries 0 through 9 when starting from 0. There is no circle transform, and the
     * processed result is cached on disk. With tryNumber 10 or more, nothing is loaded.
     */
    public static void loadMediaImageMediaToView(final ImageView view, final String url, int tryNumber) {

        if (view == null || view.getContext() == null)
            return;

        if (view.getContext() instanceof Activity) {
            Activity activity = Activity.class.cast(view.getContext());
            if (activity.isFinishing()) {
                return;
            }
        }

        RequestManager requestManager = Glide.with(view.getContext());
        DrawableTypeRequest<String> load = requestManager.load(url);
        load.diskCacheStrategy(DiskCacheStrategy.RESULT);
        load.placeholder(R.drawable.ic_image_placeholder);

        if (tryNumber < 10) {
            load.listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // Only a non-empty url is retried. A retry that meets a destroyed activity is
                    // swallowed inside run().
                    if (!TextUtils.isEmpty(url)) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadMediaImageMediaToView(view, url, tryNumber + 1);
                                } catch (IllegalArgumentException e) {
                                }
                            }
                        }, 4000);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(view);
        }
    }

    /**
     * Same retry flow as loadMediaImageMediaToView; it differs only in the placeholder drawable,
     * which is the one used for message bubbles.
     */
    public static void loadMediaMessageImageMediaToView(final ImageView view, final String url, int tryNumber) {

        if (view == null || view.getContext() == null)
            return;

        if (view.getContext() instanceof Activity) {
            Activity activity = Activity.class.cast(view.getContext());
            if (activity.isFinishing()) {
                return;
            }
        }

        RequestManager requestManager = Glide.with(view.getContext());
        DrawableTypeRequest<String> load = requestManager.load(url);
        load.diskCacheStrategy(DiskCacheStrategy.RESULT);
        load.placeholder(R.drawable.ic_placeholder_image);

        if (tryNumber < 10) {
            load.listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    if (!TextUtils.isEmpty(url)) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadMediaMessageImageMediaToView(view, url, tryNumber + 1);
                                } catch (IllegalArgumentException e) {
                                }
                            }
                        }, 4000);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(view);
        }
    }

    /**
     * Crops bm to its centered square and masks it to a circle; null is returned unchanged. For
     * example, a 300x200 bitmap becomes 200x200, with transparent corners outside the inscribed
     * circle.
     */
    public static Bitmap getCircularBitmap(Bitmap bm) {
        if (bm != null) {
            int size = Math.min(bm.getWidth(), bm.getHeight());
            Bitmap bitmap = ThumbnailUtils.extractThumbnail(bm, size, size);

            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xffff0000;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);

            // The canvas is cleared to fully transparent. The oval drawn next fixes which pixels
            // the bitmap may cover; only its alpha matters, not its red color.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawOval(rectF, paint);

            paint.setColor(Color.BLUE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);

            // SRC_IN keeps source pixels only where the destination (the opaque oval) already has
            // alpha. The bitmap therefore shows inside the circle and the corners stay
            // transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            bm = output;
        }
        return bm;
    }

    /**
     * Formats only the time of day, in the default locale's medium time style.
     */
    public static String convertTimeInMillisToTime(long timeInMillis) {
        DateFormat format = SimpleDateFormat.getTimeInstance();
        Date date = new Date(timeInMillis);
        return format.format(date);
    }

    /**
     * Chooses the formatter from the system DATE_FORMAT setting. When it is unset or empty, the
     * context's time format is used, which follows the device 12/24-hour choice. Otherwise a fixed
     * 24-hour "HH:mm" pattern in the given locale is used.
     */
    public static String getTime(Context context, long timeInMillis, Locale locale) {
        String dateFormat = android.provider.Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        DateFormat dateTimeFormat;
        if (android.text.TextUtils.isEmpty(dateFormat)) {
            dateTimeFormat = android.text.format.DateFormat.getTimeFormat(context);
        } else {
            dateTimeFormat = new SimpleDateFormat("HH:mm", locale);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return dateTimeFormat.format(calendar.getTime());
    }

    /* Get time is as HH:mm depending on user preferences, month and date according to current language */
    public static String getCalendarStringForChatUpdates(Context context, long timeInMillis, Locale locale) {
        // Days are matched on both YEAR and DAY_OF_YEAR. Yesterday is computed from now with
        // add(DATE, -1), so a message on Dec 31 still reads as yesterday when today is Jan 1.
        Calendar date = Calendar.getInstance(locale);
        date.setTimeInMillis(timeInMillis);
        Calendar today = Calendar.getInstance(locale);
        Calendar yesterday = Calendar.getInstance(locale);
        yesterday.add(Calendar.DATE, -1);
        String dateTimeString;
        if (date.get(Calendar.YEAR) == today.get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            // For today's messages the time is picked the same way as in getTime.
            String dateFormat = android.provider.Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
            DateFormat dateTimeFormat;
            if (android.text.TextUtils.isEmpty(dateFormat)) {
                dateTimeFormat = android.text.format.DateFormat.getTimeFormat(context);
            } else {
                dateTimeFormat = new SimpleDateFormat("HH:mm", locale);
            }
            dateTimeString = dateTimeFormat.format(date.getTime());
        } else if (date.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            dateTimeString = context.getResources().getString(R.string.common_yesterday);
        } else {
            // Older dates show day and short month, e.g. "5 Mar"; the year is never shown.
            dateTimeString = android.text.format.DateFormat.format("d MMM", date).toString();
        }
        return dateTimeString;
    }

    /* Get time is today or Yesterday from in month and date according to current language */
    public static String getCalendarStringForMessages(Context context, long timeInMillis, Locale locale) {
        // Same today/yesterday test as getCalendarStringForChatUpdates, but it returns localized
        // "today" or "yesterday" labels instead of a time. Older dates use the full month name,
        // e.g. "5 March".
        Calendar date = Calendar.getInstance(locale);
        date.setTimeInMillis(timeInMillis);
        Calendar today = Calendar.getInstance(locale);
        Calendar yesterday = Calendar.getInstance(locale);
        yesterday.add(Calendar.DATE, -1);
        String dateTimeString;
        if (date.get(Calendar.YEAR) == today.get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            dateTimeString = context.getResources().getString(R.string.common_today);

        } else if (date.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            dateTimeString = context.getResources().getString(R.string.common_yesterday);
        } else {
            dateTimeString = android.text.format.DateFormat.format("d MMMM", date).toString();
        }
        return dateTimeString;
    }

    /**
     * Builds a round avatar with up to two initials. The same id always maps to the same color
     * from the material palette, while an empty id gets a random color on each call. For example,
     * "john smith" gives "JS", "Ann" gives "A", and a blank name becomes "R".
     */
    public static TextDrawable getTextDrawable(String displayName, String id) {

        ColorGenerator generator = ColorGenerator.MATERIAL;

        int color;
        if (!TextUtils.isEmpty(id)) {
            color = generator.getColor(id);
        } else {
            color = generator.getRandomColor();
        }

        TextDrawable.IBuilder builder = TextDrawable.builder().beginConfig().endConfig().round();

        if (!TextUtils.isEmpty(displayName)) {
            displayName = displayName.trim();
        }

        if (TextUtils.isEmpty(displayName)) {
            displayName = "R";
        }

        String fLetter = displayName;
        String sLetter = "";
        if (!TextUtils.isEmpty(displayName)) {
            // Splits on single spaces. After trimming, the first piece is never empty. Two spaces
            // in a row leave an empty second piece, so "a  b" yields only "A".
            String[] s = displayName.split(" ");
            fLetter = s[0].substring(0, 1);
            if (s.length > 1) {
                if (s[1].length() > 0) {
                    sLetter = s[1].substring(0, 1);
                } else {
                    sLetter = "";
                }
            } else {
                sLetter = "";
            }
        }

        // Upper-casing uses the default locale.
        return builder.build(fLetter.toUpperCase() + sLetter.toUpperCase(), color);
    }

    /**
     * Same color and initials rules as getTextDrawable, but with a large font from dimen_144pt and
     * a 2-pixel border. The letters are not upper-cased, so "john smith" gives "js".
     */
    public static TextDrawable getBigTextDrawable(Context ctx, String displayName, String id) {

        ColorGenerator generator = ColorGenerator.MATERIAL;

        int color;
        if (!TextUtils.isEmpty(id)) {
            color = generator.getColor(id);
        } else {
            color = generator.getRandomColor();
        }

        TextDrawable.IBuilder builder = TextDrawable.builder().beginConfig()
                .fontSize(ctx.getResources().getDimensionPixelSize(R.dimen.dimen_144pt))
                .withBorder(2)
                .endConfig().round();

        if (!TextUtils.isEmpty(displayName)) {
            displayName = displayName.trim();
        }

        if (TextUtils.isEmpty(displayName)) {
            displayName = "R";
        }

        String fLetter = displayName;
        String sLetter = "";
        if (!TextUtils.isEmpty(displayName)) {
            String[] s = displayName.split(" ");
            fLetter = s[0].substring(0, 1);
            if (s.length > 1) {
                if (s[1].length() > 0) {
                    sLetter = s[1].substring(0, 1);
                } else {
                    sLetter = "";
                }
            } else {
                sLetter = "";
            }
        }

        return builder.build(fLetter + sLetter, color);
    }

    /**
     * True only if the process list has an entry with foreground importance whose process name
     * equals the package name. A null list, which the system can return, counts as background.
     */
    public static boolean isApplicationForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getApplicationContext().getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up a string resource by its entry name. getIdentifier returns 0 for an unknown name,
     * and getString then throws Resources.NotFoundException.
     */
    public static String getStringResourcesByName(String aString, Context application) {
        String packageName = application.getPackageName();
        int resId = application.getResources().getIdentifier(aString, "string", packageName);
        return application.getString(resId);
    }

    /**
     * Only the first element of params is used. It is resolved through getParamValue and passed as
     * the single format argument, so params must not be empty.
     */
    public static String getStringResourcesByName(String aString, ArrayList<String> params, Context application) {
        String packageName = application.getPackageName();
        int resId = application.getResources().getIdentifier(aString, "string", packageName);
        String param = getParamValue(params.get(0), application);
        return application.getString(resId, param);
    }

    /**
     * Turns a payload carrying a "<user:ID>" token into a display name; a payload without the
     * token is returned unchanged. The last token is used, e.g. "x <user:42> y" yields id "42".
     * The id must be followed by '>', or substring throws. The id is checked against the own user,
     * then the public user, and then the Realm contacts.
     */
    private static String getParamValue(String payLoad, Context application) {
        String toShow;
        String start = "<user:";
        String end = ">";
        toShow = payLoad;
        if (payLoad.contains(start)) {
            int indexEnd = payLoad.lastIndexOf(start);
            payLoad = payLoad.substring(indexEnd);
            payLoad = payLoad.substring(payLoad.indexOf(":") + 1);
            String id = payLoad.substring(0, payLoad.indexOf(end));
            if (id.equals(PreferenceHelper.getIdUser().id)) {
                toShow = PreferenceHelper.getIdUser().name;
            } else if (PreferenceHelper.getPublicUser() != null && !TextUtils.isEmpty(PreferenceHelper.getPublicUser().id) && id.equals(PreferenceHelper.getPublicUser().id)) {
                toShow = PreferenceHelper.getPublicUser().name;
            } else {
                // A Realm instance is opened for this one lookup and closed after the name is
                // read, so the returned String does not depend on the instance staying open.
                Realm mRealmI = Realm.getInstance(RealmContactHelper.getRoomConfiguration(application));
                ContactEntityRealm contactEntityRealm = mRealmI.where(ContactEntityRealm.class).equalTo("userId", id).findFirst();
                if (contactEntityRealm != null) {
                    toShow = contactEntityRealm.getName();
                } else {
                    toShow = application.getString(R.string.contact_unknown_user);
                }
                mRealmI.close();
            }
        }
        return toShow;
    }

    /**
     * Picks the formatted overload only when params has at least one element; null or empty params
     * use the plain resource string.
     */
    public static String getSystemMessageFormatted(Context application, String systemMessageType, ArrayList<String> params) {
        String msg;
        if (params != null && params.size() >= 1) {
            msg = getStringResourcesByName(systemMessageType, params, application);
        } else {
            msg = getStringResourcesByName(systemMessageType, application);
        }
        return msg;
    }

    /**
     * Opens the message's coordinates in a map app through a geo: URI whose query labels the point
     * "(Radius)". If no installed activity can handle that intent, a web maps URL with the same
     * coordinates opens instead, which relies on a browser being present.
     */
    public static void checkMapsOnBoardAndStart(Context ctx, MessageRealm item) {
        String s = "geo:" + String.valueOf(item.getLat()) + "," + String.valueOf(item.getLon());
        String query = "?q=" + String.valueOf(item.getLat()) + "," + String.valueOf(item.getLon()) + " (Radius)";
        s += query;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
        boolean isIntentSafe = false;
        PackageManager packageManager = ctx.getPackageManager();
        // queryIntentActivities with no flags lists every activity matching the intent, and an
        // empty list means startActivity would fail.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        isIntentSafe = activities.size() > 0;
        if (isIntentSafe) {
            ctx.startActivity(intent);
        } else {
            Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?q=loc:"
                            + String.valueOf(item.getLat()) + "," + String.valueOf(item.getLon())
                            + " (Radius)"
                    ));
            ctx.startActivity(marketIntent);
        }
    }

    /**
     * Same as the MessageRealm variant, reading latitude from index 0 and longitude from index 1,
     * so the list needs at least two elements.
     */
    public static void checkMapsOnBoardAndStart(Context ctx, ArrayList<Double> item) {
        String s = "geo:" + String.valueOf(item.get(0)) + "," + String.valueOf(item.get(1));
        String query = "?q=" + String.valueOf(item.get(0)) + "," + String.valueOf(item.get(1)) + " (Radius)";
        s += query;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
        boolean isIntentSafe = false;
        PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        isIntentSafe = activities.size() > 0;
        if (isIntentSafe) {
            ctx.startActivity(intent);
        } else {
            Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?q=loc:"
                            + String.valueOf(item.get(0)) + "," + String.valueOf(item.get(1))
                            + " (Radius)"
                    ));
            ctx.startActivity(marketIntent);
        }
    }

    /**
     * Caps the badge text, e.g. 150 gives "99+" and 99 gives "99". Negative values are printed as
     * is.
     */
    public static String unreadCountString(int unreadCount) {
        return unreadCount > 99 ? "99+" : String.valueOf(unreadCount);
    }

    /**
     * Adds a divider after each row, including the last one, inset by dimen_50px on the left and 0
     * on the right. Each call adds one more decoration, so calling it twice on the same list draws
     * the dividers twice.
     */
    public static void setItemDecoratorToList(RecyclerView contactsRecyclerView) {
        HorizontalDividerItemDecoration itemDecoration = new HorizontalDividerItemDecoration.Builder(contactsRecyclerView.getContext())
                .colorResId(R.color.divider)
                .sizeResId(R.dimen.dimen_divider)
                .showLastDivider()
                .marginResId(R.dimen.dimen_50px, R.dimen.dimen_0)
                .build();
        contactsRecyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Distances above 1000 meters are shown in kilometers with two decimals, e.g. 1534 gives
     * "1.53" plus the km suffix, while exactly 1000 stays "1000" plus the m suffix. String.format
     * uses the default locale, so the decimal separator may be a comma.
     */
    public static String calculateDistance(int distanceInt, Context ctx){
        String distance;
        if(distanceInt > 1000){
            distance = String.format("%.2f", (float)distanceInt / 1000) + ctx.getString(R.string.venue_distance_km);

        }else {
            distance = String.valueOf(distanceInt) + ctx.getString(R.string.venue_distance_m);
        }
        return distance;
    }


    /**
     * A null error gives an empty string, and an error with an empty message gives the generic
     * request-error text. Otherwise the server's message is returned as is.
     */
    public static String getErrorMessage(Resources resources, ErrorResp error){
        String message = "";
        if(error != null) {
            if(TextUtils.isEmpty(error.message)){
                message = resources.getString(R.string.informer_error_in_requets);
            }else {
                message = error.message;
            }
        }
        return  message;
    }
}
