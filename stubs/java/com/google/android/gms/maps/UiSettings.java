// Stand-in for Google Play services' maps UiSettings. The map draws no buttons, so the setting
// has nothing to show or hide.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
