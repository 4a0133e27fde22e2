// Stand-in for the host platform's string helper, handed on to commons-lang.
package kd.hr.hbp.common.util;

import org.apache.commons.lang.StringUtils;

public class HRStringUtils {
    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }
}
