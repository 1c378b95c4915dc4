/*
 * A list of country phone-code entries, usable wherever an ArrayList is expected.
 */
package ua.my.im.android.myua.objects;

import java.util.ArrayList;

public class Countries extends ArrayList<CountryPhoneCode> {

}
