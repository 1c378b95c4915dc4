package ua.my.im.android.myua.objects.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import ua.my.im.android.myua.objects.roster.VenueEntity;

/**
 * Realm copy of a starred venue, keyed by id. nameSearch holds the name in lower case for sorting.
 */
public class VenueRealm extends RealmObject {
    @PrimaryKey
    private String id;
    private String name;
    private String nameSearch;
    private String image;
    private String category;
    private String address;
    private String description;
    private double lat;
    private double lon;
    private boolean starred;
    private int distance;
    private int attendees;

    public VenueRealm() {
    }

    public VenueRealm(VenueEntity venue) {
        this.id = venue.id;
        this.name = venue.name;
        this.nameSearch = venue.name == null ? "" : venue.name.toLowerCase();
        this.image = venue.image;
        this.category = venue.category;
        this.address = venue.address;
        this.description = venue.information;
        // geo is read as [lat, lon] by position. Without both, lat and lon keep 0.0.
        if (venue.geo != null && venue.geo.size() > 1) {
            this.lat = venue.geo.get(0);
            this.lon = venue.geo.get(1);
        }
        // starred is boxed in the entity; null is stored as false.
        this.starred = venue.starred != null && venue.starred;
        this.distance = venue.distance;
        this.attendees = venue.attendees;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getCategory() {
        return category;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public boolean isStarred() {
        return starred;
    }

    public int getDistance() {
        return distance;
    }

    public int getAttendees() {
        return attendees;
    }
}
