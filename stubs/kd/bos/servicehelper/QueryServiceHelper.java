/*
 * Stand-in for the kd.bos platform (see README): an in-memory store of records per entity in place of
 * the platform's database. Records enter it through store, which only the stand-in has.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    private static final Map<String, List<DynamicObject>> RECORDS = new HashMap<>();

    public static void store(DynamicObject record) {
        RECORDS.computeIfAbsent(record.getDataEntityType().getName(), k -> new ArrayList<>()).add(record);
    }

    /**
     * Each record of the entity that passes every filter, as a new object holding only the selected
     * fields (comma-separated).
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject record : RECORDS.getOrDefault(entityName, new ArrayList<>())) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(record))) {
                DynamicObject row = new DynamicObject(record.getDataEntityType());
                for (String field : selectFields.split(",")) {
                    row.set(field.trim(), record.get(field.trim()));
                }
                result.add(row);
            }
        }
        return result;
    }
}
