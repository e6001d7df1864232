package com.daltaro.parsers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.sileria.android.ReflectiveObject;
import com.sileria.util.DataParser;
import com.sileria.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Class helper for parsing purposes
 */
public final class Parsers {

    /**
     * Only Object.class is registered, so every other class falls back to DEFAULT_PARSER.
     */
    private static final Map<Class<?>, ReflectiveObject<DataParser<?, ?>>> map = new HashMap<>();
    private static final ReflectiveObject<DataParser<?, ?>> DEFAULT_PARSER =
            new ReflectiveObject<>(AutoParser.class.getName());

    static {
        map.put(Object.class, DEFAULT_PARSER);
        // Declares a single Class parameter, matching the newInstance(c) call in getDataParser.
        DEFAULT_PARSER.setParameterTypes(Class.class);
    }

    private Parsers() {}

    @SuppressWarnings("unchecked")
    public static synchronized <T, V> DataParser<T, V> getDataParser(Class<?> c) {
        ReflectiveObject<DataParser<?, ?>> po = map.get(c);
        if (po == null)
            po = DEFAULT_PARSER;

        // The default parser gets a fresh instance bound to the requested class on each call. This
        // includes Object.class, which maps to DEFAULT_PARSER. Other entries use get().
        return (DataParser) (po == DEFAULT_PARSER ? po.newInstance(c) : po.get());
    }

    /**
     * Convert a String value to a boolean value using the 'true'/'false',
     * 'yes'/'no' and '1'/'0' literals.
     *
     * @param value The String value
     * @return The resulting boolean; false for any other or empty value.
     */
    public static Boolean parseBoolean(String value) {
        // Words match case-insensitively, while "0" and "1" must match exactly. So "YES" is true,
        // but " yes" and "2" are false. A null value throws NullPointerException at the length
        // check.
        boolean result = false;
        if ("true".equalsIgnoreCase(value)) {
            result = true;
        } else if ("false".equalsIgnoreCase(value) || value.length() == 0) {
            result = false;
        } else if ("no".equalsIgnoreCase(value)) {
            result = false;
        } else if ("yes".equalsIgnoreCase(value)) {
            result = true;
        } else if ("0".equals(value)) {
            result = false;
        } else if ("1".equals(value)) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public static <T> T parseObject(Class<T> type, String data) throws IOException {
        // When Utils.isEmpty(data) holds, null is returned without creating a mapper.
        if (Utils.isEmpty(data)) {
            return null;
        } else {
            // A new mapper is created per call and configured by AutoParser.setMapperArgs before
            // reading.
            ObjectMapper mapper = new ObjectMapper();
            AutoParser.setMapperArgs(mapper);
            return mapper.readValue(data, type);
        }
    }

    /**
     * Parse received JSON data from websocket.
     *
     * @param type     Object class type
     * @param jsonData JSON data
     */
    public static <T> T parseSocketData(Class<T> type, String jsonData) throws JsonSyntaxException {
        // Only null input short-circuits; any other string, empty included, goes to Gson.
        if (jsonData == null) {
            return null;
        }
        // This uses a default Gson instance, so the Jackson settings from AutoParser.setMapperArgs
        // do not apply here.
        return new GsonBuilder().create().fromJson(jsonData, type);
    }

    /**
     * Converts object to JSON String
     *
     * @param object Object
     */
    public static <T> String convertToJson(T object) {
        // Returns null rather than the text "null" that Gson produces for a null object.
        if (object == null) {
            return null;
        }
        return new GsonBuilder().create().toJson(object);
    }

}
