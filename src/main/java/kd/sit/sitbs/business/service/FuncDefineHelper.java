/*
 * Reports whether a name contains any condition keyword as a substring anywhere in it; a null name
 * gives false.
 */
package kd.sit.sitbs.business.service;

import java.util.Arrays;

/**
 * 公式函数定义
 */
public class FuncDefineHelper {
    // 公式判断条件名称，薪酬项目名称在公式中作为变量使用，不能包含这些名称
    private static final String[] CONDITION_NAMES = {"如果", "那么", "否则", "并且", "或者"};

    /**
     * 名称是否包含公式判断条件名称
     */
    public static boolean checkNameContainConditionName(String name) {
        return null != name && Arrays.stream(CONDITION_NAMES).anyMatch(name::contains);
    }
}
