// Stand-in for the host platform's data access: one in-memory table per entity name for the whole
// JVM, rows keyed by "id".
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    /**
     * Rows live only in memory and are shared across the whole JVM, unlike the platform's
     * database-backed helper.
     */
    private static final Map<String, Map<String, DynamicObject>> TABLES = new HashMap<>();
    private final Map<String, DynamicObject> table;

    public HRBaseServiceHelper(String entityName) {
        table = TABLES.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    /**
     * Copies of the rows that pass every filter, carrying the fields; "country.id" brings "country".
     */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : table.values()) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(row))) {
                DynamicObject copy = new DynamicObject();
                for (String field : fields.split(",")) {
                    String name = field.trim().split("\\.")[0];
                    copy.set(name, row.get(name));
                }
                rows.add(copy);
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    /**
     * Writes each row's fields into the stored row with the same id.
     */
    public void update(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            DynamicObject stored = table.get(row.getString("id"));
            if (null != stored) {
                row.getValues().forEach(stored::set);
            }
        }
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject();
    }

    /**
     * The stand-in's own: stores whole rows, inserting or replacing by id.
     */
    public void save(DynamicObject... rows) {
        for (DynamicObject row : rows) {
            table.put(row.getString("id"), row);
        }
    }
}
