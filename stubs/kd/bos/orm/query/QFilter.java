// Stand-in for the host platform: a condition on one property, "=" or "in", tested in memory.
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /**
     * The stand-in's own: values are compared as text, so an id read with getString matches a
     * numeric id.
     */
    public boolean test(DynamicObject row) {
        // Every operator but "in" acts as "=" here, unlike the platform.
        Collection<?> candidates = "in".equals(cp) ? (Collection<?>) value : Collections.singleton(value);
        String rowValue = row.getString(property);
        return candidates.stream().anyMatch(candidate -> Objects.equals(Objects.toString(candidate, null), rowValue));
    }
}
