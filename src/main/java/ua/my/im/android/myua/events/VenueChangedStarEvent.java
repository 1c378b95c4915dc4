/*
 * Pairs a venue id with its starred flag; both are set in the constructor and only read
 * afterwards.
 */
package ua.my.im.android.myua.events;

public class VenueChangedStarEvent {

    private boolean starred;

    private String venueId;

    public VenueChangedStarEvent(boolean starred, String venueId) {
        this.starred = starred;
        this.venueId = venueId;
    }

    public boolean isStarred() {
        return starred;
    }

    public String getVenueId() {
        return venueId;
    }
}
