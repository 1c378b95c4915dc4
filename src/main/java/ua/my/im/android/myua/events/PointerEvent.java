/*
 * Wraps the Pointer passed to the constructor; the getter hands back that same reference.
 */
package ua.my.im.android.myua.events;

import ua.my.im.android.myua.objects.roster.Pointer;

public class PointerEvent {

    private Pointer pointer;

    public PointerEvent(Pointer pointer) {
        this.pointer = pointer;
    }

    public Pointer getPointer() {
        return pointer;
    }
}
