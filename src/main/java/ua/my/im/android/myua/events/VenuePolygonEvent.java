/*
 * Carries a Venues and a VenuesResp in public fields, both null until assigned.
 */
package ua.my.im.android.myua.events;

import ua.my.im.android.myua.objects.roster.Venues;
import ua.my.im.android.myua.objects.roster.VenuesResp;

public class VenuePolygonEvent {

    public Venues polygon;
    public VenuesResp polygonResp;

    public VenuePolygonEvent() {
    }
}
