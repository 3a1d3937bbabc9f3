/*
 * Part of the stand-in for the app's content servers: a tiny JSON reader and writer for the data set
 * and the answers. Objects become LinkedHashMaps, arrays ArrayLists, whole numbers Longs.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String text) {
        return new Json(text).value();
    }

    static String write(Object o) {
        StringBuilder b = new StringBuilder();
        write(o, b);
        return b.toString();
    }

    private Object value() {
        skip();
        char c = s.charAt(i);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            if (close('}'))
                return map;
            do {
                skip();
                String key = string();
                skip();
                // The character after a key is skipped without being checked to be a colon, unlike
                // a parser that keeps to the JSON standard.
                i++; // ':'
                map.put(key, value());
                skip();
            } while (s.charAt(i++) == ',');
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            if (close(']'))
                return list;
            do {
                list.add(value());
                skip();
            } while (s.charAt(i++) == ',');
            return list;
        }
        if (c == '"')
            return string();
        for (String word : new String[] {"true", "false", "null"}) {
            if (s.startsWith(word, i)) {
                i += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = i;
        while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0)
            i++;
        String n = s.substring(start, i);
        // A whole number too large for a long makes Long.valueOf throw instead of being read as a
        // Double.
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
    }

    private boolean close(char c) {
        i++;
        skip();
        if (s.charAt(i) != c)
            return false;
        i++;
        return true;
    }

    private void skip() {
        while (Character.isWhitespace(s.charAt(i)))
            i++;
    }

    private String string() {
        StringBuilder b = new StringBuilder();
        i++;
        char c;
        while ((c = s.charAt(i++)) != '"') {
            if (c == '\\') {
                c = s.charAt(i++);
                int at = "bfnrt".indexOf(c);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                    i += 4;
                } else if (at >= 0) {
                    c = "\b\f\n\r\t".charAt(at);
                }
            }
            b.append(c);
        }
        return b.toString();
    }

    private static void write(Object o, StringBuilder b) {
        if (o instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                sep = ",";
                write(String.valueOf(e.getKey()), b);
                b.append(':');
                write(e.getValue(), b);
            }
            b.append(sep.equals("{") ? "{}" : "}");
        } else if (o instanceof List) {
            String sep = "[";
            for (Object item : (List<?>) o) {
                b.append(sep);
                sep = ",";
                write(item, b);
            }
            b.append(sep.equals("[") ? "[]" : "]");
        } else if (o instanceof String) {
            b.append('"');
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\')
                    b.append('\\').append(c);
                else if (c < 0x20)
                    b.append(String.format("\\u%04x", (int) c));
                else
                    b.append(c);
            }
            b.append('"');
        } else {
            b.append(o); // numbers, booleans, null
        }
    }
}
