/*
 * Builds the server addresses the API layer posts to. The ID and IM base URLs come from system
 * properties with built-in defaults, and each getter joins base, PREFIX and version path.
 */
package ua.my.im.android.myua.api;

public class ApiConstants {
    private static final String BASE_URL = System.getProperty("myua.id.url", "https://id.messenger.example/");
    private static final String BASE_URL_IM = System.getProperty("myua.im.url", "https://im.messenger.example/");
    public static final String PREFIX = "";
    public static final String ID_DEV_VERSION = "api/v1/";
    public static final String IM_DEV_VERSION = "api/v1/";
    public static final String ID_DEV_TOKEN_PATH = "?token=";
    public static final String WS_URL_DEV = System.getProperty("myua.ws.url", "wss://im.messenger.example/ws?token=");
    public static final String UPLOAD_URL = System.getProperty("myua.upload.url", "wss://media.example/upload/");
    public static final String WS_MEDIA = "cloud.messenger.example";
    public static final int SUCCESS = 200;
    public static final String TAG_WS = "WS-MyUa";
    public static final String SYSTEM_USER_ID = "000000000000000000000666";

    private ApiConstants() {
    }

    public static String getIDEndpoint() {
        return BASE_URL + PREFIX + ID_DEV_VERSION;
    }

    public static String getIMEndpointWithToken() {
        // Token getters return a URL ending in "?token=", so MyUaApi can append the raw token with
        // no separator.
        return BASE_URL_IM + PREFIX + IM_DEV_VERSION + ID_DEV_TOKEN_PATH;
    }

    public static String getIDEndpointWithToken() {
        return BASE_URL + PREFIX + ID_DEV_VERSION + ID_DEV_TOKEN_PATH;
    }
}
