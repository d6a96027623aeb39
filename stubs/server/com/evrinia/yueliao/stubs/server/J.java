package com.evrinia.yueliao.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A JSON object of the API server replacement: the stored records and the answers are plain maps,
 * written with Gson.
 */
final class J extends LinkedHashMap<String, Object> {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static J of(Object... keyValues) {
        J j = new J();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            j.put((String) keyValues[i], keyValues[i + 1]);
        }
        return j;
    }

    J with(String key, Object value) {
        put(key, value);
        return this;
    }

    /** Whether the key holds a value other than null or "". */
    boolean has(String key) {
        Object v = get(key);
        return v != null && !"".equals(v);
    }

    String str(String key) {
        Object v = get(key);
        if (v == null) {
            return null;
        }
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
            return String.valueOf(((Double) v).longValue());
        }
        return String.valueOf(v);
    }

    String str(String key, String def) {
        String v = str(key);
        return v == null ? def : v;
    }

    long num(String key) {
        return num(key, 0);
    }

    long num(String key, long def) {
        Object v = get(key);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        if (v instanceof String) {
            try {
                return (long) Double.parseDouble((String) v);
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    int i(String key) {
        return (int) num(key, 0);
    }

    double dbl(String key) {
        Object v = get(key);
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof String) {
            try {
                return Double.parseDouble((String) v);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    J obj(String key) {
        Object v = get(key);
        return v instanceof J ? (J) v : null;
    }

    @SuppressWarnings("unchecked")
    List<Object> list(String key) {
        Object v = get(key);
        if (!(v instanceof List)) {
            v = new ArrayList<>();
            put(key, v);
        }
        return (List<Object>) v;
    }

    /** A copy of the listed keys only. */
    J pick(String... keys) {
        J j = new J();
        for (String k : keys) {
            if (containsKey(k)) {
                j.put(k, get(k));
            }
        }
        return j;
    }

    /** A deep copy (through JSON), so an answer never shares maps with the stored record. */
    J copy() {
        return (J) parse(json(this));
    }

    static String json(Object o) {
        return GSON.toJson(o);
    }

    /** Parses JSON text into J, List, String, Long, Double or Boolean; null on bad input. */
    static Object parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return convert(new JsonParser().parse(text));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static J parseObject(String text) {
        Object o = parse(text);
        return o instanceof J ? (J) o : null;
    }

    static List<Object> parseList(String text) {
        Object o = parse(text);
        if (o instanceof List) {
            @SuppressWarnings("unchecked")
            List<Object> l = (List<Object>) o;
            return l;
        }
        return new ArrayList<>();
    }

    private static Object convert(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            J j = new J();
            for (Map.Entry<String, JsonElement> en : ((JsonObject) e).entrySet()) {
                j.put(en.getKey(), convert(en.getValue()));
            }
            return j;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : (JsonArray) e) {
                l.add(convert(x));
            }
            return l;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            String s = p.getAsString();
            if (s.matches("-?\\d{1,18}")) {
                return Long.parseLong(s);
            }
            return p.getAsDouble();
        }
        return p.getAsString();
    }

    static List<Object> listOf(Collection<?> c) {
        return new ArrayList<>(c);
    }

    /** Ids sent either as a JSON array or comma-separated. */
    static List<String> ids(String text) {
        List<String> out = new ArrayList<>();
        if (text == null || text.trim().isEmpty()) {
            return out;
        }
        Object parsed = text.trim().startsWith("[") ? parse(text) : null;
        if (parsed instanceof List) {
            for (Object o : (List<?>) parsed) {
                if (o != null) {
                    out.add(o instanceof Number ? String.valueOf(((Number) o).longValue()) : String.valueOf(o));
                }
            }
            return out;
        }
        for (String s : text.split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }
}
