/*
 * Holds one tiled (flattened) bill row: the values of one entry row together with its bill's header
 * values, each under its field key, plus the unique key of the source row it came from. A key may
 * itself hold dots, such as "a.b". Copies keep the unique key, so split rows can be grouped under
 * their source row.
 */
package kd.mpscmm.msbd.mservice.scmcbillapi.pojo;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 平铺的单据行
 */
public class TileDynamicObject {
    // 源单行唯一标识
    private final long uniqueKey;
    // 字段标识 -> 值
    private final Map<String, Object> values = new HashMap<>();

    public TileDynamicObject(long uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public long getUniqueKey() {
        return uniqueKey;
    }

    public Object getPropValue(String key) {
        return values.get(key);
    }

    /**
     * The default is given where the value is null.
     */
    public Object getPropValue(String key, Object defaultValue) {
        Object value = values.get(key);
        return value != null ? value : defaultValue;
    }

    public void setPropValue(String key, Object value) {
        values.put(key, value);
    }

    /**
     * A new row with the same unique key and its own map of values. The value objects are shared,
     * except that with deep true a DynamicObjectCollection is copied into a new collection.
     */
    public TileDynamicObject copy(boolean deep) {
        TileDynamicObject copied = new TileDynamicObject(uniqueKey);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (deep && value instanceof DynamicObjectCollection) {
                DynamicObjectCollection collection = new DynamicObjectCollection();
                collection.addAll((DynamicObjectCollection) value);
                value = collection;
            }
            copied.values.put(entry.getKey(), value);
        }
        return copied;
    }
}
