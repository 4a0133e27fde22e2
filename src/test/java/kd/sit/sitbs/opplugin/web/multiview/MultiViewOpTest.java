/*
 * Checks the refusal messages of the belong-country enable, scheme enable and page delete
 * operations. Each test compares against the map run returns, so every record that passes must be
 * absent from it. Map equality ignores order, so only which records are refused and their messages
 * matter. Record identity is the key, so the expected map is built from the same instances that
 * were passed in.
 */
package kd.sit.sitbs.opplugin.web.multiview;

import static java.util.Collections.singletonList;
import static kd.bos.entity.plugin.OperationRunner.record;
import static kd.bos.entity.plugin.OperationRunner.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class MultiViewOpTest {

    @Test
    void belongCountryChosenTwiceOrAlreadyUsedIsRefused() {
        // used has an enabled, status C row (10). free has only a disabled row (11) and a status B
        // row (12), and neither may count as using it.
        DynamicObject used = record("id", 1L, "name", "中国");
        DynamicObject twice = record("id", 2L, "name", "新加坡");
        DynamicObject free = record("id", 3L, "name", "日本");
        new HRBaseServiceHelper("sitbs_belongcountry").save(
                record("id", 10L, "country", used, "enable", "1", "status", "C"),
                record("id", 11L, "country", free, "enable", "0", "status", "C"),
                record("id", 12L, "country", free, "enable", "1", "status", "B"));
        DynamicObject first = record("id", 21L, "country", twice);
        DynamicObject second = record("id", 22L, "country", twice);
        DynamicObject onUsed = record("id", 23L, "country", used);

        // Record 24 on free must pass, even though free has two stored rows, because each one
        // lacks either enable 1 or status C.
        Map<DynamicObject, List<String>> messages = run(new BelongCountryEnableOp(), "enable",
                first, second, onUsed, record("id", 24L, "country", free));

        Map<DynamicObject, List<String>> expected = new LinkedHashMap<>();
        // Both records that pick singapore get the same message, which names the country by its
        // name field.
        List<String> sameCountry = singletonList("多条名称为新加坡的国家地区数据正在启用，只能选择一条进行操作。");
        expected.put(first, sameCountry);
        expected.put(second, sameCountry);
        expected.put(onUsed, singletonList("名称为中国的国家地区已被使用。"));
        assertEquals(expected, messages);
    }

    @Test
    void schemeOnUsedBelongCountryIsRefusedWhenAuditedDisabledOrSubmittedEnabled() {
        // Each belong country gets one enabled, status C scheme, with id 30 plus its own id: 61,
        // 62 and 63.
        DynamicObject[] used = {record("id", 31L, "name", "中国"), record("id", 32L, "name", "新加坡"),
                record("id", 33L, "name", "日本")};
        HRBaseServiceHelper schemes = new HRBaseServiceHelper("sitbs_combinepagecfg");
        for (DynamicObject belongCountry : used) {
            schemes.save(record("id", 30L + belongCountry.getLong("id"), "belongcountry", belongCountry,
                    "enable", "1", "status", "C"));
        }
        DynamicObject auditedDisabled = record("id", 41L, "belongcountry", used[0], "status", "C", "enable", "0");
        DynamicObject submittedEnabled = record("id", 42L, "belongcountry", used[1], "status", "B", "enable", "1");

        // Only 41 (status C, disabled) and 42 (status B, enabled) should be refused. 43 and 45 are
        // status A and disabled, and 44 refers to belong country 34, which no scheme uses.
        Map<DynamicObject, List<String>> messages = run(new CombinePageCfgCommonOp(), "enable",
                auditedDisabled, submittedEnabled,
                record("id", 43L, "belongcountry", used[2], "status", "A", "enable", "0"),
                record("id", 44L, "belongcountry", record("id", 34L), "status", "C", "enable", "0"),
                record("id", 45L, "belongcountry", used[0], "status", "A", "enable", "0"));

        Map<DynamicObject, List<String>> expected = new LinkedHashMap<>();
        expected.put(auditedDisabled, singletonList("名称为中国的国家地区归属已被使用。"));
        expected.put(submittedEnabled, singletonList("名称为新加坡的国家地区归属已被使用。"));
        assertEquals(expected, messages);
    }

    @Test
    void deletingPageThatSchemesUseIsRefused() {
        DynamicObjectCollection entriesA = new DynamicObjectCollection();
        entriesA.add(record("pagereg", record("id", 51L)));
        DynamicObjectCollection entriesB = new DynamicObjectCollection();
        entriesB.addAll(Arrays.asList(record("pagereg", record("id", 52L)), record("pagereg", record("id", 51L))));
        // Page 51 is referenced by scheme A and by scheme B's second entry, page 52 only by B, and
        // page 53 by none.
        new HRBaseServiceHelper("sitbs_combinepagecfg").save(record("id", 61L, "number", "A", "entryentity", entriesA),
                record("id", 62L, "number", "B", "entryentity", entriesB));
        DynamicObject usedPage = record("id", 51L);

        Map<DynamicObject, List<String>> messages = run(new PageRegDeleteOp(), "delete", usedPage, record("id", 53L));

        // Turning the key set into a list checks both that exactly one record was refused and that
        // it is the usedPage instance.
        assertEquals(singletonList(usedPage), Arrays.asList(messages.keySet().toArray()));
        assertEquals(singletonList("该页面已被多视图方案引用，请先到多视图方案中移除再操作！多视图方案编码为：A,B"),
                messages.get(usedPage));
    }
}
