/*
 * Builds instances of annotated model classes from org.json objects and arrays by reflection, and
 * writes annotated objects back into flat JSON objects. Both parse methods check for null and hand
 * off to toObject or toArray, which call convert for each value. convert calls back into toObject
 * for annotated classes and into toArray for array types, so a nested reply is built depth first.
 * Every failure while reading becomes JSONParserFailureException, with each enclosing key added to
 * the front of its message, while serialize wraps its failures in IllegalArgumentException. The
 * parser keeps no state between calls.
 */
package br.com.quaverex.parser;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;
import br.com.quaverex.exception.JSONParserFailureException;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Maps JSON to and from classes marked with {@link JSONType}. Every field marked with
 * {@link JSONAttribute}, in the class and in its superclasses, is read from or written to the key
 * given by the annotation's name. The field itself is read and set, not its getter or setter.</p>
 *
 * <p>A missing key (or a JSON null) leaves the field at its default. Dates are read from strings of
 * the form yyyy-MM-dd'T'HH:mm:ss'Z' in UTC. A value of the wrong shape, such as a string where an
 * object or array is declared, makes parse fail with {@link JSONParserFailureException}.</p>
 */
public class JSONParser {
////    CONSTANTS
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

////    METHODS
    /**
     * Fills a new instance of the given @JSONType class from the JSON object.
     *
     * @return The filled instance, to be cast to the class.
     */
    public Object parse(JSONObject json, Class<?> clazz) throws JSONParserFailureException {
        // A null reply fails here with the parser's own exception naming the target class, before
        // any instance is made.
        if (json == null) {
            throw new JSONParserFailureException("No JSON object to parse as " + clazz.getName());
        }
        return toObject(json, clazz);
    }

    /**
     * Parses every entry of the array as the given class.
     *
     * @return An array whose component type is clazz (for example Idea[]), to be cast by the caller.
     */
    public Object parse(JSONArray json, Class<?> clazz) throws JSONParserFailureException {
        if (json == null) {
            throw new JSONParserFailureException("No JSON array to parse as " + clazz.getName());
        }
        return toArray(json, clazz);
    }

    /**
     * Writes the annotated fields of a @JSONType object into a new JSON object. The requests hold
     * only strings, numbers and booleans. A null field is written as JSON null, or left out when
     * its annotation says ignoreNulls.
     */
    public JSONObject serialize(Object object) {
        JSONObject json = new JSONObject();
        try {
            // Values are put as they are, with no recursion into nested @JSONType objects or
            // arrays, so only scalar fields come out as plain JSON values.
            for (Field field : annotatedFields(object.getClass())) {
                JSONAttribute attribute = field.getAnnotation(JSONAttribute.class);
                field.setAccessible(true);
                Object value = field.get(object);
                if (value != null) {
                    json.put(attribute.name(), value);
                } else if (!attribute.ignoreNulls()) {
                    json.put(attribute.name(), JSONObject.NULL);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot serialize " + object, e);
        }
        return json;
    }

    private Object toObject(JSONObject json, Class<?> clazz) throws JSONParserFailureException {
        // convert only sends annotated types here, so this check matters for the top-level call:
        // parse(json, String.class) fails here rather than producing an empty String.
        if (!clazz.isAnnotationPresent(JSONType.class)) {
            throw new JSONParserFailureException(clazz.getName() + " is not a @JSONType class");
        }
        Object instance;
        try {
            // The class needs a no-argument constructor of any visibility; a non-static inner
            // class has none and fails with "Cannot create".
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
        } catch (Exception e) {
            throw new JSONParserFailureException("Cannot create " + clazz.getName(), e);
        }

        for (Field field : annotatedFields(clazz)) {
            JSONAttribute attribute = field.getAnnotation(JSONAttribute.class);
            // opt gives null for a missing key, so a missing key and a JSON null both leave the
            // field at the value the constructor gave it.
            Object raw = json.opt(attribute.name());
            if (raw == null || raw == JSONObject.NULL) {
                continue;
            }
            Object value;
            try {
                value = convert(raw, field.getType());
            } catch (JSONParserFailureException e) {
                // Messages chain as the recursion unwinds, for example: Key "author" of Idea: Key
                // "age" of User: Expected a number but found the string "x".
                throw new JSONParserFailureException("Key \"" + attribute.name() + "\" of "
                        + clazz.getName() + ": " + e.getMessage(), e);
            }
            try {
                field.setAccessible(true);
                // The boxed Integer, Double or Boolean from convert is unboxed by Field.set when
                // the field is primitive.
                field.set(instance, value);
            } catch (Exception e) {
                throw new JSONParserFailureException("Cannot set key \"" + attribute.name() + "\" of "
                        + clazz.getName(), e);
            }
        }
        return instance;
    }

    private Object toArray(JSONArray json, Class<?> elementClass) throws JSONParserFailureException {
        // For a primitive component such as int, skipped null entries stay 0; for object
        // components they stay null. The array always has the JSON array's length.
        Object array = Array.newInstance(elementClass, json.length());
        for (int i = 0; i < json.length(); i++) {
            Object raw = json.opt(i);
            if (raw == null || raw == JSONObject.NULL) {
                continue;
            }
            Array.set(array, i, convert(raw, elementClass));
        }
        return array;
    }

    /**
     * Converts one JSON value to the declared type. An array's entries are read as its component
     * type (the models' collectionArrayClass names that same class).
     */
    private Object convert(Object raw, Class<?> type) throws JSONParserFailureException {
        // Order matters: arrays and annotated classes are matched first, so the container check
        // below only has to turn away objects and arrays given for scalar fields.
        if (type.isArray()) {
            if (!(raw instanceof JSONArray)) {
                throw wrongShape(raw, "an array");
            }
            return toArray((JSONArray) raw, type.getComponentType());
        }
        if (type.isAnnotationPresent(JSONType.class)) {
            if (!(raw instanceof JSONObject)) {
                throw wrongShape(raw, "an object");
            }
            return toObject((JSONObject) raw, type);
        }
        if (raw instanceof JSONObject || raw instanceof JSONArray) {
            throw wrongShape(raw, type.getSimpleName());
        }
        if (type == String.class) {
            // A String field takes any scalar as text: 42 becomes "42" and true becomes "true".
            return raw.toString();
        }
        if (type == Date.class) {
            try {
                // A new format for each call shares no state between calls; its non-lenient mode
                // refuses out-of-range fields such as month 13.
                return dateFormat().parse(raw.toString());
            } catch (ParseException e) {
                throw new JSONParserFailureException("\"" + raw + "\" is not a date of the form " + DATE_FORMAT, e);
            }
        }
        if (type == boolean.class || type == Boolean.class) {
            // Only a JSON boolean is taken; the string "true" is refused.
            if (raw instanceof Boolean) {
                return raw;
            }
            throw wrongShape(raw, "a boolean");
        }
        // The models declare no other number types than int and double.
        if (type == int.class || type == double.class) {
            Number number;
            // org.json may hand back Integer, Long, Double or other Number types; intValue
            // truncates, so 3.9 read into an int field gives 3.
            if (raw instanceof Number) {
                number = (Number) raw;
            } else {
                throw wrongShape(raw, "a number");
            }
            if (type == int.class) return number.intValue();
            return number.doubleValue();
        }
        // Any other declared type, such as long, float or a List, ends here with its simple name
        // in the message.
        throw wrongShape(raw, type.getSimpleName());
    }

    /**
     * The annotated fields of the class and of all its superclasses.
     */
    private static List<Field> annotatedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        // Fields of the class come first, then those of each superclass up to Object; if two
        // levels map the same key, both fields are filled from it.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(JSONAttribute.class)) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Non-lenient parsing rejects values such as day 32 instead of rolling them into the next
        // month.
        format.setLenient(false);
        return format;
    }

    private static JSONParserFailureException wrongShape(Object raw, String expected) {
        // Example message: Expected a number but found the string "abc". Other scalars are shown
        // with String.valueOf.
        String found = raw instanceof JSONObject ? "an object"
                : raw instanceof JSONArray ? "an array"
                : raw instanceof String ? "the string \"" + raw + "\""
                : String.valueOf(raw);
        return new JSONParserFailureException("Expected " + expected + " but found " + found);
    }
}
