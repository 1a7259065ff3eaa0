package br.com.quaverex.parser;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;
import br.com.quaverex.exception.JSONParserFailureException;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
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
 * given by the annotation's name.</p>
 *
 * <p>A missing key (or a JSON null) leaves the field at its default. Dates travel as strings of
 * the form yyyy-MM-dd'T'HH:mm:ss'Z' in UTC; a number is also read as epoch milliseconds. A value of
 * the wrong shape, such as a string where an object or array is declared, makes parse fail with
 * {@link JSONParserFailureException}.</p>
 */
public class JSONParser {
////    CONSTANTS
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

////    METHODS
    /**
     * Fills a new instance of the given @JSONType class from the JSON object.
     *
     * @return The filled instance, to be cast to the class.
     */
    public Object parse(JSONObject json, Class<?> clazz) throws JSONParserFailureException {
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
     * Writes the annotated fields of a @JSONType object into a new JSON object. A null field is
     * written as JSON null, or left out when its annotation says ignoreNulls.
     */
    public JSONObject serialize(Object object) {
        try {
            return fromObject(object);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot serialize " + object, e);
        }
    }

    private Object toObject(JSONObject json, Class<?> clazz) throws JSONParserFailureException {
        if (!clazz.isAnnotationPresent(JSONType.class)) {
            throw new JSONParserFailureException(clazz.getName() + " is not a @JSONType class");
        }
        Object instance;
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
        } catch (Exception e) {
            throw new JSONParserFailureException("Cannot create " + clazz.getName(), e);
        }

        for (Field field : annotatedFields(clazz)) {
            JSONAttribute attribute = field.getAnnotation(JSONAttribute.class);
            Object raw = json.opt(attribute.name());
            if (raw == null || raw == JSONObject.NULL) {
                continue;
            }
            Class<?> elementClass = attribute.collectionArrayClass();
            if (elementClass == Object.class && field.getType().isArray()) {
                elementClass = field.getType().getComponentType();
            }
            Object value;
            try {
                value = convert(raw, field.getType(), elementClass);
            } catch (JSONParserFailureException e) {
                throw new JSONParserFailureException("Key \"" + attribute.name() + "\" of "
                        + clazz.getName() + ": " + e.getMessage(), e);
            }
            try {
                if (attribute.getGetterSetterName().length() > 0) {
                    Method setter = findMethod(clazz, "set" + attribute.getGetterSetterName(), field.getType());
                    setter.invoke(instance, value);
                } else {
                    field.setAccessible(true);
                    field.set(instance, value);
                }
            } catch (Exception e) {
                throw new JSONParserFailureException("Cannot set key \"" + attribute.name() + "\" of "
                        + clazz.getName(), e);
            }
        }
        return instance;
    }

    private Object toArray(JSONArray json, Class<?> elementClass) throws JSONParserFailureException {
        Object array = Array.newInstance(elementClass, json.length());
        for (int i = 0; i < json.length(); i++) {
            Object raw = json.opt(i);
            if (raw == null || raw == JSONObject.NULL) {
                continue;
            }
            Array.set(array, i, convert(raw, elementClass, Object.class));
        }
        return array;
    }

    /**
     * Converts one JSON value to the declared type. elementClass is the entry class for arrays.
     */
    private Object convert(Object raw, Class<?> type, Class<?> elementClass) throws JSONParserFailureException {
        if (type.isArray()) {
            if (!(raw instanceof JSONArray)) {
                throw wrongShape(raw, "an array");
            }
            return toArray((JSONArray) raw, elementClass);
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
            return raw.toString();
        }
        if (type == Date.class) {
            if (raw instanceof Number) {
                return new Date(((Number) raw).longValue());
            }
            try {
                return dateFormat().parse(raw.toString());
            } catch (ParseException e) {
                throw new JSONParserFailureException("\"" + raw + "\" is not a date of the form " + DATE_FORMAT, e);
            }
        }
        if (type == boolean.class || type == Boolean.class) {
            if (raw instanceof Boolean) {
                return raw;
            }
            if ("true".equalsIgnoreCase(raw.toString())) {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase(raw.toString())) {
                return Boolean.FALSE;
            }
            throw wrongShape(raw, "a boolean");
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
            Number number;
            if (raw instanceof Number) {
                number = (Number) raw;
            } else {
                try {
                    number = new BigDecimal(raw.toString().trim());
                } catch (NumberFormatException e) {
                    throw wrongShape(raw, "a number");
                }
            }
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
            if (type == float.class || type == Float.class) return number.floatValue();
            if (type == short.class || type == Short.class) return number.shortValue();
            if (type == byte.class || type == Byte.class) return number.byteValue();
        }
        if (type.isInstance(raw)) {
            return raw;
        }
        throw wrongShape(raw, type.getSimpleName());
    }

    private JSONObject fromObject(Object object) throws Exception {
        Class<?> clazz = object.getClass();
        if (!clazz.isAnnotationPresent(JSONType.class)) {
            throw new IllegalArgumentException(clazz.getName() + " is not a @JSONType class");
        }
        JSONObject json = new JSONObject();
        for (Field field : annotatedFields(clazz)) {
            JSONAttribute attribute = field.getAnnotation(JSONAttribute.class);
            Object value;
            if (attribute.getGetterSetterName().length() > 0) {
                value = findMethod(clazz, "get" + attribute.getGetterSetterName()).invoke(object);
            } else {
                field.setAccessible(true);
                value = field.get(object);
            }
            if (value == null) {
                if (!attribute.ignoreNulls()) {
                    json.put(attribute.name(), JSONObject.NULL);
                }
                continue;
            }
            json.put(attribute.name(), toJSONValue(value));
        }
        return json;
    }

    private Object toJSONValue(Object value) throws Exception {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Date) {
            return dateFormat().format((Date) value);
        }
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(toJSONValue(Array.get(value, i)));
            }
            return array;
        }
        if (value.getClass().isAnnotationPresent(JSONType.class)) {
            return fromObject(value);
        }
        return value;
    }

    /**
     * The annotated fields of the class and of all its superclasses, superclass fields first.
     */
    private static List<Field> annotatedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<Field>();
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(JSONAttribute.class)) {
                    own.add(field);
                }
            }
            fields.addAll(0, own);
        }
        return fields;
    }

    private static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + name);
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    private static JSONParserFailureException wrongShape(Object raw, String expected) {
        String found = raw instanceof JSONObject ? "an object"
                : raw instanceof JSONArray ? "an array"
                : raw instanceof String ? "the string \"" + raw + "\""
                : String.valueOf(raw);
        return new JSONParserFailureException("Expected " + expected + " but found " + found);
    }
}
