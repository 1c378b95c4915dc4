/*
 * Fetches venues over the app's client channel instead of an HTTP request, with the reply
 * delivered to a RosterCallback.
 */
package ua.my.im.android.myua.api.callers;

import ua.my.im.android.myua.MyUaApplication;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.roster.Venues;
import ua.my.im.android.myua.objects.roster.VenuesResp;
import ua.my.im.android.myua.websocket.RosterCallback;

public class VenueCaller {

    public static void getVenues(MyUaApplication app, Venues venues, RosterCallback<VenuesResp> callback) {
        // The request is tagged with a fresh ref from the app, and that same ref is passed to
        // sendClientTuple alongside the serialized request.
        venues.ref = app.getRef();
        app.sendClientTuple(RosterObjectHydrator.generateBytesToSendFromObject(venues),
                venues.ref, false, callback);
    }

}
