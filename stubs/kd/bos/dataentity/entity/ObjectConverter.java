/*
 * Stand-in for the kd.bos platform (see README): converts a value to String, BigDecimal, Long,
 * Integer or Boolean. A null value, or one that does not convert, gives null; the project's code
 * always passes true for the flag.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;

public class ObjectConverter {

    public static Object convert(Object value, Class<?> type, boolean nullIfFail) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        String text = value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
        try {
            if (type == String.class) {
                return text;
            }
            if (type == BigDecimal.class) {
                return new BigDecimal(text.trim());
            }
            if (type == Long.class) {
                return new BigDecimal(text.trim()).longValueExact();
            }
            if (type == Integer.class) {
                return new BigDecimal(text.trim()).intValueExact();
            }
        } catch (NumberFormatException | ArithmeticException e) {
            return null;
        }
        if (type == Boolean.class && ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text))) {
            return Boolean.valueOf(text);
        }
        return null;
    }
}
