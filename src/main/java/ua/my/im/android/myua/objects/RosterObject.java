package ua.my.im.android.myua.objects;

import java.io.Serializable;

/**
 * Base of every record on the wire. The hydrator encodes only the fields declared on the concrete
 * class, so these three are never sent; ref and hasRef are filled on decode when the class maps a
 * ref.
 */
public abstract class RosterObject implements Serializable {

    public String objectType;
    public boolean hasRef;
    public int ref;

    public abstract MapHelperObject[] getMap();
}
