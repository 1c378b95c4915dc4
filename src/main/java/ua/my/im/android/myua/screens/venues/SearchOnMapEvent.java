/*
 * Empty class with no fields or methods, so only its type can tell it apart.
 */
package ua.my.im.android.myua.screens.venues;

public class SearchOnMapEvent {
}
