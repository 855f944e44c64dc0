/*
 * Walks a value recursively and writes it straight to the writer: encode picks the case by runtime
 * type, containers share next and end for commas and closing brackets, and depth sets the
 * indentation. With an empty lineSeparator no newlines or indents appear; otherwise each member
 * goes on its own line. finish ends the document.
 */
package encoding;

import android.util.Base64;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import encoders.EncodingException;

/**
 * Writes a value as JSON: maps and other objects (their public fields) as objects, lists as arrays,
 * byte[] as Base64, enums by name, dates in dateFormat (UTC). strict refuses NaN and
 * infinities, which JSON cannot hold; otherwise they are written as is.
 */
public final class JsonEncoder {
    public final Writer writer;
    private final String indent;
    private final String lineSeparator;
    private final String dateFormat;
    private final boolean strict;
    /**
     * Nesting level: each container adds one when it opens, and end takes it back before the
     * closing bracket.
     */
    private int depth;

    public JsonEncoder(Writer writer, String indent, String lineSeparator, String dateFormat, boolean strict) {
        this.writer = writer;
        this.indent = indent;
        this.lineSeparator = lineSeparator;
        this.dateFormat = dateFormat;
        this.strict = strict;
    }

    public void encode(Object value) throws IOException {
        if (value == null || value instanceof Boolean) {
            writer.write(String.valueOf(value));
        } else if (value instanceof Number) {
            // Converted to double only for the check, so a BigInteger beyond the double range
            // becomes Infinity and is refused when strict.
            double number = ((Number) value).doubleValue();
            if (strict && (Double.isNaN(number) || Double.isInfinite(number))) {
                throw new EncodingException("Not a JSON number: " + value);
            }
            // Without strict, NaN and infinities come out as toString gives them, for example NaN
            // or Infinity.
            writer.write(value.toString());
        } else if (value instanceof CharSequence || value instanceof Enum) {
            string(value.toString());
        } else if (value instanceof byte[]) {
            string(Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
        } else if (value instanceof Date) {
            // Built per call and pinned to UTC, so the same Date gives the same text on any
            // device.
            SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            string(format.format((Date) value));
        } else if (value instanceof Map) {
            writer.write('{');
            depth++;
            Iterator<Map.Entry> entries = ((Map) value).entrySet().iterator();
            // first is true only for the first entry, so a comma goes before every later member.
            for (boolean first = true; entries.hasNext(); first = false) {
                Map.Entry entry = entries.next();
                // Keys are turned into strings, so a null key becomes "null" and the Integer 1
                // becomes "1".
                member(first, String.valueOf(entry.getKey()), entry.getValue());
            }
            end(((Map) value).isEmpty(), '}');
        } else if (value instanceof Iterable) {
            writer.write('[');
            depth++;
            boolean empty = true;
            for (Object item : (Iterable) value) {
                next(empty);
                encode(item);
                empty = false;
            }
            end(empty, ']');
        } else {
            writer.write('{');
            depth++;
            boolean empty = true;
            // Any other object becomes a JSON object of its public instance fields, including
            // inherited ones, in the order getFields returns them; static fields are skipped.
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    try {
                        member(empty, field.getName(), field.get(value));
                    } catch (IllegalAccessException e) {
                        throw new EncodingException("Cannot read " + field);
                    }
                    empty = false;
                }
            }
            end(empty, '}');
        }
    }

    /** Ends the document; a pretty-printed one ends with a line separator. */
    public void finish() throws IOException {
        writer.write(lineSeparator);
    }

    private void member(boolean first, String name, Object value) throws IOException {
        next(first);
        string(name);
        // Pretty output puts a space after the colon, giving "a": 1 instead of "a":1.
        writer.write(lineSeparator.isEmpty() ? ":" : ": ");
        encode(value);
    }

    private void next(boolean first) throws IOException {
        if (!first) {
            writer.write(',');
        }
        newline();
    }

    private void end(boolean empty, char close) throws IOException {
        // depth drops before the newline so the bracket lines up with its opener; with a two-space
        // indent, [1] prints [, a newline with two spaces and 1, then a newline and ].
        depth--;
        if (!empty) {
            newline();
        }
        writer.write(close);
    }

    private void newline() throws IOException {
        if (!lineSeparator.isEmpty()) {
            writer.write(lineSeparator);
            for (int i = 0; i < depth; i++) {
                writer.write(indent);
            }
        }
    }

    private void string(String text) throws IOException {
        writer.write('"');
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                writer.write('\\');
                writer.write(c);
            } else if (c < 0x20) {
                writer.write(String.format("\\u%04x", (int) c));
            } else {
                writer.write(c);
            }
        }
        writer.write('"');
    }
}
