/*
 * Wraps one CountryPhoneCode, set by the constructor and read back unchanged through the getter;
 * null is stored as given.
 */
package ua.my.im.android.myua.events;

import ua.my.im.android.myua.objects.CountryPhoneCode;

public class CountrySelectedEvent {

    private CountryPhoneCode countryPhoneCode;

    public CountrySelectedEvent(CountryPhoneCode countryPhoneCode) {
        this.countryPhoneCode = countryPhoneCode;
    }

    public CountryPhoneCode getCountryPhoneCode() {
        return countryPhoneCode;
    }
}
