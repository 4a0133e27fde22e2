/*
 * Per-thread map of named values for passing data between steps of one request. Each thread lazily
 * gets its own HashMap, and remove discards the whole map, not one key.
 */
package kd.sit.sitbp.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 同一请求中前后步骤之间传递的参数，按线程保存
 */
public class GlobalParam {
    private static final ThreadLocal<Map<String, Object>> PARAMS = ThreadLocal.withInitial(HashMap::new);

    public static Object get(String key) {
        return PARAMS.get().get(key);
    }

    public static void put(String key, Object value) {
        PARAMS.get().put(key, value);
    }

    /**
     * 清除当前线程的参数
     */
    public static void remove() {
        PARAMS.remove();
    }
}
