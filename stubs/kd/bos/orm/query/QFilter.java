/*
 * Stand-in for the kd.bos platform (see README): a query condition on one field, with the ops "in"
 * (an array of values) and "=", joined to others by and. Values compare by their text, as the
 * database matches the number "1001" and 1001 alike.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String field;
    private final String op;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String field, String op, Object value) {
        this.field = field;
        this.op = op;
        this.value = value;
    }

    public QFilter and(QFilter other) {
        ands.add(other);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * Only the stand-in has this: whether a record passes this condition and every one joined to it.
     */
    public boolean test(DynamicObject record) {
        String actual = record.getString(field);
        Object[] wanted = "in".equals(op) ? (Object[]) value : new Object[]{value};
        boolean hit = Arrays.stream(wanted).anyMatch(w -> w != null && String.valueOf(w).equals(actual));
        return hit && ands.stream().allMatch(f -> f.test(record));
    }
}
