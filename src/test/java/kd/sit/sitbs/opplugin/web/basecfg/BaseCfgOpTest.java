/*
 * Checks that enabling or disabling tax groups and categories carries over to the related rows.
 * Enabling categories enables their groups; enabling or disabling groups does the same to their
 * categories. Each test uses its own id range (101–121, 201–221, 301–321) so tests sharing the
 * tables don't meet. The asserts read the stored record objects themselves rather than querying
 * again.
 */
package kd.sit.sitbs.opplugin.web.basecfg;

import static kd.bos.entity.plugin.OperationRunner.record;
import static kd.bos.entity.plugin.OperationRunner.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class BaseCfgOpTest {

    @Test
    void enablingCategoriesEnablesTheirGroups() {
        DynamicObject group1 = record("id", 101L, "enable", "0");
        DynamicObject group2 = record("id", 102L, "enable", "0");
        DynamicObject group3 = record("id", 103L, "enable", "0");
        new HRBaseServiceHelper("sitbs_taxgroup").save(group1, group2, group3);

        // group1 is referenced twice and group2 once, while no category references group3, so
        // group3 must stay disabled.
        run(new TaxCategoryEnableOp(), "enable", record("id", 111L, "group", group1),
                record("id", 112L, "group", group1), record("id", 121L, "group", group2));

        assertEquals("1", group1.getString("enable"));
        assertEquals("1", group2.getString("enable"));
        assertEquals("0", group3.getString("enable"));
    }

    @Test
    void disablingGroupsDisablesTheirCategories() {
        DynamicObject[] categories = storeCategories(200L, "1");
        // Only group 201 is disabled; category 221 belongs to group 202, so it keeps its enable
        // value of 1.
        run(new TaxGroupDisableOp(), "disable", record("id", 201L));
        assertEquals("0", categories[0].getString("enable"));
        assertEquals("0", categories[1].getString("enable"));
        assertEquals("1", categories[2].getString("enable"));
    }

    @Test
    void enablingGroupsEnablesTheirCategories() {
        DynamicObject[] categories = storeCategories(300L, "0");
        run(new TaxGroupEnableOp(), "enable", record("id", 301L));
        assertEquals("1", categories[0].getString("enable"));
        assertEquals("1", categories[1].getString("enable"));
        assertEquals("0", categories[2].getString("enable"));
    }

    /**
     * Two categories of group base + 1 and one of group base + 2, all in the given state.
     */
    private static DynamicObject[] storeCategories(long base, String enable) {
        // With base 200, group 201 owns categories 211 and 212, and group 202 owns 221. Neither
        // group is stored; both are only referenced.
        DynamicObject group = record("id", base + 1);
        DynamicObject[] categories = {record("id", base + 11, "group", group, "enable", enable),
                record("id", base + 12, "group", group, "enable", enable),
                record("id", base + 21, "group", record("id", base + 2), "enable", enable)};
        new HRBaseServiceHelper("sitbs_taxcategory").save(categories);
        return categories;
    }
}
