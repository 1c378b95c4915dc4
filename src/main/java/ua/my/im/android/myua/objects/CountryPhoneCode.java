/*
 * Plain public-field record describing one country's phone code entry.
 */
package ua.my.im.android.myua.objects;

public class CountryPhoneCode {

    public String code;

    public String countryLetter;

    public String countryName;

    public String numberFormat;

    public int count;
}
