// Stand-in for the host platform: a record of named values, not the platform's own class.
package kd.bos.dataentity.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * A dotted name such as "group.id" walks through the referenced record; a null link gives null.
     */
    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            return values.get(name);
        }
        DynamicObject reference = (DynamicObject) values.get(name.substring(0, dot));
        return null == reference ? null : reference.get(name.substring(dot + 1));
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return null == value ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (null == value) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /**
     * As on the platform, an entry without rows gives an empty collection.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        DynamicObjectCollection rows = (DynamicObjectCollection) get(name);
        return null == rows ? new DynamicObjectCollection() : rows;
    }

    /**
     * The stand-in's own: the record's values, for the stand-in's tables.
     */
    public Map<String, Object> getValues() {
        return Collections.unmodifiableMap(values);
    }
}
