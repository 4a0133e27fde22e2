/*
 * Each check walks Unicode code points, so Chinese characters count as letters and identifier
 * parts. For example, "工 资" has a special char (the space), while "a_1" has none.
 */
package kd.sit.sitbs.common.utils;

/**
 * 字符串校验工具，每项校验对null或空串都返回false
 */
public class StringCheckUtils {

    /**
     * 包含字母（任何文字）、数字、下划线以外的字符，空格也算特殊字符
     */
    public static boolean isContainSpecialChar(String s) {
        return null != s && s.codePoints().anyMatch(c -> !Character.isLetterOrDigit(c) && c != '_');
    }

    /**
     * 以数字开头
     */
    public static boolean isStartWithNumber(String s) {
        return null != s && !s.isEmpty() && Character.isDigit(s.charAt(0));
    }

    /**
     * 包含不能出现在Java变量名中的字符
     */
    public static boolean isContainJavaVariableForbidChar(String s) {
        return null != s && s.codePoints().anyMatch(c -> !Character.isJavaIdentifierPart(c));
    }
}
