/*
 * Converts roster model objects to and from Erlang external-term bytes by reflection. Each
 * RosterObject gives getMap(), an array of MapHelperObject entries; the entry at index i describes
 * the field carried in tuple element i + 1, and element 0 holds the record type name. Decoding
 * reads one tuple, instantiates the roster class named by element 0, and feelFieldsWithData fills
 * each declared field from its entry's type and relatedType, recursing into nested records.
 * Encoding walks the same map in generateTupleForObject, writes an undefined atom for each null
 * field, and prefixes the format's version tag. A class's map must therefore name every declared
 * field in wire order.
 */
package ua.my.im.android.myua.objects;

import com.ericsson.otp.erlang.OtpErlangAtom;
import com.ericsson.otp.erlang.OtpErlangBinary;
import com.ericsson.otp.erlang.OtpErlangBoolean;
import com.ericsson.otp.erlang.OtpErlangDecodeException;
import com.ericsson.otp.erlang.OtpErlangDouble;
import com.ericsson.otp.erlang.OtpErlangInt;
import com.ericsson.otp.erlang.OtpErlangList;
import com.ericsson.otp.erlang.OtpErlangLong;
import com.ericsson.otp.erlang.OtpErlangObject;
import com.ericsson.otp.erlang.OtpErlangString;
import com.ericsson.otp.erlang.OtpErlangTuple;
import com.ericsson.otp.erlang.OtpExternal;
import com.ericsson.otp.erlang.OtpOutputStream;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.directory.shared.util.GeneralizedTime;
import org.erlide.util.erlang.SignatureException;
import org.erlide.util.erlang.TypeConverter;
import org.json.JSONException;

import ua.my.im.android.myua.otp.CustomOtpInputStream;

public class RosterObjectHydrator {

    /**
     * Wire type names are appended to this prefix to find the class, so type Contacts loads the
     * Contacts class of the roster package.
     */
    private static final String OBJECT_START_PATH = "ua.my.im.android.myua.objects.roster.";
    /**
     * These strings are compared with map entry type and relatedType. Any relatedType other than
     * the four scalar names is taken as a roster class name.
     */
    private static final String BOOLEAN_TYPE = "boolean";
    private static final String INTEGER_TYPE = "integer";
    private static final String STRING_TYPE = "string";
    private static final String GENERALIZED_TIME_TYPE = "generalizedtime";
    private static final String REAL_TYPE = "real";
    private static final String SET = "set";
    private static final String SEQUENCE = "sequence";
    private static final String SEQUENCE_OF = "sequenceof";
    private static final String CLIENT_ATOM = "client";
    /**
     * Written in place of a null field and skipped on decode, so a null field decodes to the
     * field's initial value.
     */
    private static final String UNDEFINED_VALUE = "undefined";
    private static final String REF = "ref";

    /**
     * Needs a public no-argument constructor. An unknown name, a failed construction or a class
     * that is not a RosterObject each print a stack trace and return null.
     */
    public static RosterObject getObjectByType(String objectType) {
        try {
            Class<?> c = Class.forName(OBJECT_START_PATH + objectType);
            return  (RosterObject)c.newInstance();
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills a caller-supplied instance and is used for nested records. On a checked conversion
     * failure it returns the object filled up to that point rather than null.
     */
    public static <T extends RosterObject> T generateClass(OtpErlangTuple tuple, T object) {
        OtpErlangObject[] array = tuple.elements();
        try {
            // Element 0 is read as the record type name; it is not compared with the instance's
            // class.
            object.objectType = (String) TypeConverter.erlang2java(array[0], String.class);
            return feelFieldsWithData(array, object);
        } catch (SignatureException | IllegalAccessException | JSONException | ParseException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Reads exactly one term, which must be a tuple. Returns null when the type name has no
     * matching class or when decoding or conversion fails.
     */
    public static RosterObject generateClassFromByteArray(byte[] byteArray) {
        OtpErlangObject object;
        try {
            CustomOtpInputStream otpis = new CustomOtpInputStream(byteArray);
            object = otpis.read_any();
            OtpErlangTuple tuple = (OtpErlangTuple) object;
            otpis.close();
            OtpErlangObject[] array = tuple.elements();
            String type = (String) TypeConverter.erlang2java(array[0], String.class);
            // The decoded name chooses the class, so the bytes decide which roster type is built.
            RosterObject rosterObject = getObjectByType(type);
            if (rosterObject == null) return null;
            rosterObject.objectType = type;
            return feelFieldsWithData(array, rosterObject);
        } catch (OtpErlangDecodeException | SignatureException | JSONException
                | IllegalAccessException | ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Visits only fields declared by the concrete class, not inherited ones. Each field reads the
     * tuple element at its map index plus one, so the declaration order does not matter but the
     * map order does.
     */
    private static <T extends RosterObject> T feelFieldsWithData(OtpErlangObject[] array,
            T object) throws SignatureException, IllegalAccessException, JSONException,
            ParseException {

        List<Field> fields = Arrays.asList(object.getClass().getDeclaredFields());
        // The map comes from the instance, so nested records use their own class's map.
        MapHelperObject[] map = object.getMap();

        for (Field field : fields) {
            String name = field.getName();
            // Every declared field must have a map entry; an absent name gives -1, and indexing
            // the map with it throws.
            int position = getPositionInMap(name, map);
            MapHelperObject singleMap = map[position];
            // The map entry named ref also sets hasRef and the int ref on the object, besides
            // filling the field itself; an undefined ref (an atom) sets neither.
            if (singleMap.name.equals(REF) && !(array[position + 1] instanceof OtpErlangAtom)) {
                object.hasRef = true;
                object.ref = (Integer) TypeConverter.erlang2java(array[position + 1], int.class);
            }
            // Lets private fields be written.
            field.setAccessible(true);

            // Only the undefined atom skips a field; other atoms still go to conversion.
            if (!(array[position + 1] instanceof OtpErlangAtom
                    && array[position + 1].toString().equals(UNDEFINED_VALUE))) {
                if (singleMap.relatedType == null) {
                    // A time string is parsed and stored as epoch milliseconds, so the field must
                    // accept a long.
                    if (singleMap.type.equals(GENERALIZED_TIME_TYPE)) {
                        String genTimeString = (String) TypeConverter
                                .erlang2java(array[position + 1], String.class);
                        GeneralizedTime genTime = new GeneralizedTime(genTimeString);
                        field.set(object, genTime.getCalendar().getTimeInMillis());
                    } else {
                        // TypeConverter converts to the field's declared Java type, so the Java
                        // field type decides the conversion.
                        field.set(object, TypeConverter.erlang2java(array[position + 1],
                                field.getType()));
                    }
                } else {
                    // With a related type, sequence means one nested tuple decoded into a new
                    // instance of that class.
                    if (singleMap.type.equals(SEQUENCE)) {
                        RosterObject rosterObject = getObjectByType(singleMap.relatedType);
                        field.set(object, generateClass(
                                (OtpErlangTuple) array[position + 1], rosterObject));
                    } else if (singleMap.type.equals(SET) || singleMap.type.equals(SEQUENCE_OF)) {
                        // Set and sequenceof both arrive as Erlang lists. Scalar related types
                        // fill ArrayLists of String, Long, Double or epoch-millisecond Long.
                        switch (singleMap.relatedType) {
                            case STRING_TYPE:
                                ArrayList<String> stringArray = new ArrayList<>();
                                OtpErlangList stringOtpList = (OtpErlangList) array[position + 1];
                                OtpErlangObject[] stringListObjects = stringOtpList.elements();
                                for (OtpErlangObject string : stringListObjects) {
                                    stringArray.add((String) TypeConverter.erlang2java(string,
                                            String.class));
                                }
                                field.set(object, stringArray);
                                break;
                            case INTEGER_TYPE:
                                ArrayList<Long> longArray = new ArrayList<>();
                                OtpErlangList longOtpList = (OtpErlangList) array[position + 1];
                                OtpErlangObject[] longListObjects = longOtpList.elements();
                                for (OtpErlangObject longO : longListObjects) {
                                    longArray.add((Long) TypeConverter.erlang2java(longO,
                                            Long.class));
                                }
                                field.set(object, longArray);
                                break;
                            case REAL_TYPE:
                                ArrayList<Double> realArray = new ArrayList<>();
                                OtpErlangList realOtpList = (OtpErlangList) array[position + 1];
                                OtpErlangObject[] realListObjects = realOtpList.elements();
                                for (OtpErlangObject realO : realListObjects) {
                                    // Each element is cast straight to OtpErlangDouble, so the
                                    // list must hold floats only.
                                    realArray.add(((OtpErlangDouble) realO).doubleValue());
                                }
                                field.set(object, realArray);
                                break;
                            case GENERALIZED_TIME_TYPE:
                                ArrayList<Long> timeArray = new ArrayList<>();
                                OtpErlangList timeOtpList = (OtpErlangList) array[position + 1];
                                OtpErlangObject[] timeListObjects = timeOtpList.elements();
                                for (OtpErlangObject time : timeListObjects) {
                                    String genTimeString = (String) TypeConverter
                                            .erlang2java(time, String.class);
                                    // Each list time is parsed separately into epoch milliseconds.
                                    GeneralizedTime genTime = new GeneralizedTime(genTimeString);
                                    timeArray.add(genTime.getCalendar().getTimeInMillis());
                                }
                                field.set(object, timeArray);
                                break;
                            default:
                                // Any other related type names a roster class; each list element
                                // is a tuple decoded into a fresh instance of it.
                                ArrayList anyArray = new ArrayList();
                                OtpErlangList anyOtpList = (OtpErlangList) array[position + 1];
                                OtpErlangObject[] anyListObjects = anyOtpList.elements();
                                for (OtpErlangObject any : anyListObjects) {
                                    RosterObject rosterObject =
                                            getObjectByType(singleMap.relatedType);
                                    anyArray.add(generateClass(
                                            (OtpErlangTuple) any, rosterObject));
                                }
                                field.set(object, anyArray);
                                break;
                        }
                    }
                }
            }
        }
        return object;
    }

    /**
     * Linear search by exact field name; returns the first matching index, or -1 when none
     * matches.
     */
    private static int getPositionInMap(String name, MapHelperObject[] map) {
        for (int i = 0; i < map.length; i++) {
            if (name.equals(map[i].name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Encodes the tuple, then prepends the version tag; returns null if building the tuple fails.
     */
    public static <T extends RosterObject> byte[] generateBytesToSendFromObject(T object) {
        try {
            OtpErlangTuple tupleToSend = generateTupleForObject(object);
            OtpOutputStream encodeTupleStream = new OtpOutputStream();
            tupleToSend.encode(encodeTupleStream);
            return addByte131toStart(encodeTupleStream.toByteArray());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Mirror of feelFieldsWithData: each declared field's value goes to element map index plus
     * one. Slots that no field reaches stay null, so every map index must be below the declared
     * field count.
     */
    public static <T extends RosterObject> OtpErlangTuple generateTupleForObject(T object)
            throws JSONException, IllegalAccessException {

        // Both directions take fields from getDeclaredFields and place each one by name, not by
        // declaration position.
        List<Field> fields = Arrays.asList(object.getClass().getDeclaredFields());
        MapHelperObject[] map = object.getMap();

        //Extra space for Atom of object type
        OtpErlangObject[] fieldsToSend = new OtpErlangObject[fields.size() + 1];
        // The type name is sent as an atom; decoding reads element 0 back through TypeConverter as
        // a string.
        fieldsToSend[0] = new OtpErlangAtom(object.objectType);

        for (Field field : fields) {
            String name = field.getName();
            int position = getPositionInMap(name, map);
            MapHelperObject singleMap = map[position];
            field.setAccessible(true);

            if (field.get(object) != null) {
                if (singleMap.relatedType == null) {
                    if (singleMap.type.equals(GENERALIZED_TIME_TYPE)) {
                        // The field must hold a Long of epoch milliseconds. It is formatted with
                        // three fraction digits and a Z zone, then sent as an Erlang string.
                        Long timestamp = (Long) field.get(object);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(timestamp);
                        GeneralizedTime genTime = new GeneralizedTime(calendar);
                        String genTimeString = genTime.toGeneralizedTime(
                                GeneralizedTime.Format.YEAR_MONTH_DAY_HOUR_MIN_SEC_FRACTION,
                                GeneralizedTime.FractionDelimiter.DOT, 3,
                                GeneralizedTime.TimeZoneFormat.Z);
                        fieldsToSend[position + 1] =
                                getOtpObject(genTimeString, singleMap.type, singleMap.name);
                    } else {
                        // Scalars go through getOtpObject using the entry's type and name.
                        fieldsToSend[position + 1] =
                                getOtpObject(field.get(object), singleMap.type, singleMap.name);
                    }
                } else {
                    if (singleMap.type.equals(SEQUENCE)) {
                        // A nested record becomes a nested tuple by recursion.
                        fieldsToSend[position + 1] =
                                generateTupleForObject((RosterObject) field.get(object));
                    } else if (singleMap.type.equals(SET) || singleMap.type.equals(SEQUENCE_OF)) {
                        switch (singleMap.relatedType) {
                            case STRING_TYPE:
                                ArrayList<String> stringArrayList =
                                        (ArrayList<String>) field.get(object);
                                OtpErlangObject[] strings =
                                        new OtpErlangObject[stringArrayList.size()];
                                for (int i = 0; i < stringArrayList.size(); i++) {
                                    // Strings go out as UTF-8 binaries, not Erlang strings.
                                    strings[i] = new OtpErlangBinary(stringArrayList.get(i)
                                            .getBytes(Charset.forName("utf-8")));
                                }
                                fieldsToSend[position + 1] =
                                        new OtpErlangList(strings);
                                break;
                            case INTEGER_TYPE:
                                ArrayList<Long> longArrayList = (ArrayList<Long>) field.get(object);
                                OtpErlangObject[] longs = new OtpErlangObject[longArrayList.size()];
                                for (int i = 0; i < longArrayList.size(); i++) {
                                    // Integer lists are always sent as longs.
                                    longs[i] = new OtpErlangLong(longArrayList.get(i));
                                }
                                fieldsToSend[position + 1] =
                                        new OtpErlangList(longs);
                                break;
                            case REAL_TYPE:
                                ArrayList<Double> realArrayList =
                                        (ArrayList<Double>) field.get(object);
                                OtpErlangObject[] reals =
                                        new OtpErlangObject[realArrayList.size()];
                                for (int i = 0; i < realArrayList.size(); i++) {
                                    reals[i] = new OtpErlangDouble(realArrayList.get(i));
                                }
                                fieldsToSend[position + 1] =
                                        new OtpErlangList(reals);
                                break;
                            case GENERALIZED_TIME_TYPE:
                                ArrayList<Long> timeArrayList =
                                        (ArrayList<Long>) field.get(object);
                                OtpErlangObject[] times =
                                        new OtpErlangObject[timeArrayList.size()];
                                for (int i = 0; i < timeArrayList.size(); i++) {
                                    Long timestamp = timeArrayList.get(i);
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTimeInMillis(timestamp);
                                    GeneralizedTime genTime = new GeneralizedTime(calendar);
                                    // List timestamps keep one fraction digit, unlike the three
                                    // used for a single time field.
                                    String genTimeString = genTime.toGeneralizedTime(
                                            GeneralizedTime.Format.YEAR_MONTH_DAY_HOUR_MIN_SEC_FRACTION,
                                            GeneralizedTime.FractionDelimiter.DOT, 1,
                                            GeneralizedTime.TimeZoneFormat.Z);
                                    // List times are sent as Erlang strings, like the single time
                                    // field.
                                    times[i] = new OtpErlangString(genTimeString);
                                }
                                fieldsToSend[position + 1] =
                                        new OtpErlangList(times);
                                break;
                            default:
                                // Every element must be a RosterObject; each becomes a nested
                                // tuple.
                                ArrayList myUaList = (ArrayList) field.get(object);
                                OtpErlangObject[] arrayTuple =
                                        new OtpErlangObject[myUaList.size()];
                                for (int i = 0; i < myUaList.size(); i++) {
                                    arrayTuple[i] =
                                            generateTupleForObject((RosterObject) myUaList.get(i));
                                }
                                fieldsToSend[position + 1] =
                                        new OtpErlangList(arrayTuple);
                                break;
                        }
                    }
                }
            } else {
                // Null fields become the undefined atom, which decoding skips.
                fieldsToSend[position + 1] =
                        new OtpErlangAtom(UNDEFINED_VALUE);
            }
        }
        // The tuple holds the type atom followed by one element per slot.
        return new OtpErlangTuple(fieldsToSend);
    }

    /**
     * Unknown type names return null, which would leave that tuple element null. The cast for each
     * type must match the value's runtime class, or it throws ClassCastException.
     */
    public static <T> OtpErlangObject getOtpObject(T object, String type, String name) {
        switch (type) {
            case STRING_TYPE:
                return new OtpErlangBinary(((String) object).getBytes(Charset.forName("utf-8")));
            case INTEGER_TYPE:
                // These names are encoded as OtpErlangLong, so their Java values must be Long;
                // every other integer field must hold an Integer.
                if (name.equals("created")
                        || name.equals("delivered")
                        || name.equals("seen")
                        || name.equals("syncTime")
                        || name.equals("topCreated")
                        || name.equals("updated")
                        || name.equals("serverTime")) {
                    // From generateTupleForObject the value is never null here, since null fields
                    // become the undefined atom first.
                    return new OtpErlangLong(((Long) object));
                } else {
                    return new OtpErlangInt(((Integer) object));
                }
            case GENERALIZED_TIME_TYPE:
                // The caller passes an already formatted time string.
                return new OtpErlangString((String)object);
            case BOOLEAN_TYPE:
                return new OtpErlangBoolean(((Boolean) object));
            case REAL_TYPE:
                return new OtpErlangDouble(((Double) object));
        }
        return null;
    }

    /**
     * Builds a new array one byte longer: OtpExternal.versionTag, the leading byte of the Erlang
     * external term format, followed by the encoded term unchanged.
     */
    private static byte[] addByte131toStart(byte[] encodeTuple) {
        byte[] firstElement = new byte[] {(byte) OtpExternal.versionTag};
        byte[] finalByteArray = new byte[firstElement.length + encodeTuple.length];
        System.arraycopy(firstElement, 0, finalByteArray, 0, firstElement.length);
        System.arraycopy(encodeTuple, 0, finalByteArray, firstElement.length, encodeTuple.length);
        return finalByteArray;
    }
}
