/*
 * Wraps the VenueUpdate passed to its constructor; the getter returns that same reference,
 * unchanged.
 */
package ua.my.im.android.myua.events;

import ua.my.im.android.myua.objects.roster.VenueUpdate;

public class VenueUpdateEvent {

    private VenueUpdate venueUpdate;

    public VenueUpdateEvent(VenueUpdate venueUpdate) {
        this.venueUpdate = venueUpdate;
    }

    public VenueUpdate getVenueUpdate() {
        return venueUpdate;
    }
}
