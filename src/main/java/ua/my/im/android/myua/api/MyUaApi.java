/*
 * Sends roster requests as HTTP POSTs through the shared default async client. Every method wraps
 * the given bytes in a stream body with their exact length. They differ only in target and
 * decoding: ID or IM endpoint, with or without the stored auth token appended, and IDRosterParser
 * for typed RosterObject callbacks or StringParser for raw string callbacks.
 */
package ua.my.im.android.myua.api;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.body.StreamBody;
import com.koushikdutta.async.http.callback.RequestCallback;
import com.koushikdutta.async.parser.StringParser;

import java.io.ByteArrayInputStream;

import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.objects.RosterObject;

public class MyUaApi {

    /**
     * Posts to the ID endpoint without a token. The callback gets the parsed object, or a
     * RosterException when the body decodes to an ErrorResp.
     */
    public static <T extends RosterObject> void sendIDRequest(byte[] messageBytes, RequestCallback<T> callback) {
        String url = ApiConstants.getIDEndpoint();
        AsyncHttpPost httpPost = new AsyncHttpPost(url);
        // The declared length is messageBytes.length, so a null array fails here before anything
        // is sent.
        httpPost.setBody(new StreamBody(new ByteArrayInputStream(messageBytes), messageBytes.length));
        AsyncHttpClient.getDefaultInstance().execute(httpPost, new IDRosterParser(), callback);
    }

    public static <T extends RosterObject> void sendIDRequestWithToken(byte[] messageBytes,
                                                                       RequestCallback<T> callback) {
        // The token is concatenated right after "?token=" with no encoding, so its characters go
        // into the URL as stored.
        String url = ApiConstants.getIDEndpointWithToken() + PreferenceHelper.getAuthToken();
        AsyncHttpPost httpPost = new AsyncHttpPost(url);
        httpPost.setBody(new StreamBody(new ByteArrayInputStream(messageBytes), messageBytes.length));
        AsyncHttpClient.getDefaultInstance().execute(httpPost, new IDRosterParser(), callback);
    }

    /**
     * String overload: the body comes back undecoded, so server errors inside it are not turned
     * into exceptions.
     */
    public static void sendIDRequest(byte[] messageBytes, AsyncHttpClient.StringCallback callback) {
        String url = ApiConstants.getIDEndpoint();
        AsyncHttpPost httpPost = new AsyncHttpPost(url);
        httpPost.setBody(new StreamBody(new ByteArrayInputStream(messageBytes), messageBytes.length));
        AsyncHttpClient.getDefaultInstance().execute(httpPost, new StringParser(), callback);
    }

    public static void sendIDRequestWithToken(byte[] messageBytes,
                                              AsyncHttpClient.StringCallback callback) {
        String url = ApiConstants.getIDEndpointWithToken() + PreferenceHelper.getAuthToken();
        AsyncHttpPost httpPost = new AsyncHttpPost(url);
        httpPost.setBody(new StreamBody(new ByteArrayInputStream(messageBytes), messageBytes.length));
        AsyncHttpClient.getDefaultInstance().execute(httpPost, new StringParser(), callback);
    }

    public static <T extends RosterObject> void sendIMRequestWithToken(byte[] messageBytes,
                                                                       RequestCallback<T> callback) {
        // Same token scheme as the ID variant but on the IM base URL.
        // ChatUpdatesCaller.createGroup uses the typed form.
        String url = ApiConstants.getIMEndpointWithToken() + PreferenceHelper.getAuthToken();
        AsyncHttpPost httpPost = new AsyncHttpPost(url);
        httpPost.setBody(new StreamBody(new ByteArrayInputStream(messageBytes), messageBytes.length));
        AsyncHttpClient.getDefaultInstance().execute(httpPost, new IDRosterParser(), callback);
    }

    public static void sendIMRequestWithToken(byte[] messageBytes,
                                              AsyncHttpClient.StringCallback callback) {
        String url = ApiConstants.getIMEndpointWithToken() + PreferenceHelper.getAuthToken();
        AsyncHttpPost httpPost = new AsyncHttpPost(url);
        httpPost.setBody(new StreamBody(new ByteArrayInputStream(messageBytes), messageBytes.length));
        AsyncHttpClient.getDefaultInstance().execute(httpPost, new StringParser(), callback);
    }

}
