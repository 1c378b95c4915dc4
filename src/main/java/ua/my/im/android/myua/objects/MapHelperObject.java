package ua.my.im.android.myua.objects;

/**
 * One getMap() entry: field name, wire type tag, and for sequences and lists the element type
 * (a scalar tag or a roster class name); relatedType is null for scalars.
 */
public class MapHelperObject {

    public String name;
    public String type;
    public String relatedType;

    public MapHelperObject(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public MapHelperObject(String name, String type, String relatedType) {
        this.name = name;
        this.type = type;
        this.relatedType = relatedType;
    }
}
