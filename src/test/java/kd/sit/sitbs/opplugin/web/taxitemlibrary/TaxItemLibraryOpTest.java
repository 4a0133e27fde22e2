/*
 * Checks the save rules of TaxItemLibrarySaveOp and the level write-back of TaxItemTypeSaveOp.
 * item builds records from a base that passes every check, so each test lists only the fields it
 * changes. Asserts read the passed records, which the operation is expected to change in place,
 * and the returned message map. Stored rows use distinct ids (7001, 7002, 801, 802) so tests
 * sharing the tables don't meet.
 */
package kd.sit.sitbs.opplugin.web.taxitemlibrary;

import static java.util.Collections.singletonList;
import static kd.bos.entity.plugin.OperationRunner.record;
import static kd.bos.entity.plugin.OperationRunner.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.common.util.GlobalParam;

class TaxItemLibraryOpTest {
    /**
     * CHINA carries currency 88, which the first test expects to see on the saved item as
     * currency.id. SINGAPORE, the base country, has no currency.
     */
    private static final DynamicObject CHINA = record("id", 1000001L, "number", "CN", "currency", record("id", 88L));
    private static final DynamicObject SINGAPORE = record("id", 1000002L, "number", "SG");
    private static final DynamicObject PRECISION = record("id", 2L);
    private static final DynamicObject ROUND = record("id", 1L);
    private static final String NAME_MESSAGE = "名称不能包含特殊字符、空格、公式判断条件名称，并且不能以数字开头。";

    /**
     * A new text item that passes every check, with the given fields set over it.
     */
    private static DynamicObject item(Object... fields) {
        // The base is a data type 1030 item with length 20 and no precision or rounding. Its name
        // and number hold only letters, digits and underscore. Later pairs overwrite earlier ones
        // because record sets them in turn, so item("name", "1工资") gives name 1工资.
        Object[] passing = {"id", 0L, "name", "工资", "number", "a_1", "countrytype", "0",
                "country", SINGAPORE, "datatype", record("id", "1030"), "datalength", "20"};
        return record(Stream.concat(Arrays.stream(passing), Arrays.stream(fields)).toArray());
    }

    @Test
    void savingEnabledItemRestoresLockedFieldsAndSetsCurrency() {
        // CHINA is stored in bd_country, the table AppCountryCacheService.getCurrency reads by
        // number.
        new HRBaseServiceHelper("bd_country").save(CHINA);
        DynamicObject incomeItem = record("id", 9L);
        DynamicObject calTaxType = record("id", 8L, "number", "1020_S");
        // Stored item 7001 is status A with enable 1, number SALARY, data type 1020 and length 13.
        // edited changes the name, number, type, categories and length, and keeps the base's data
        // type 1030 and country SINGAPORE.
        new HRBaseServiceHelper("sitbs_taxitem").save(item("id", 7001L, "status", "A", "enable", "1",
                "number", "SALARY", "countrytype", "1", "country", CHINA, "taxitemtype", "T1", "taxcategories", "C1",
                "caltaxtype", calTaxType, "incomeitem", incomeItem, "datatype", record("id", "1020", "number", "1020_S"),
                "datalength", "13", "dataprecision", PRECISION, "dataround", ROUND));
        DynamicObject edited = item("id", 7001L, "name", "应发工资", "number", "WAGE", "countrytype", "1",
                "taxitemtype", "T2", "taxcategories", "C2", "datalength", "50");

        // Save passes, but only the edited name survives; every other field asserted below is
        // expected back from the stored row.
        assertTrue(run(new TaxItemLibrarySaveOp(), "save", edited).isEmpty());

        assertEquals("应发工资", edited.getString("name"));
        assertEquals("SALARY", edited.getString("number"));
        assertEquals("1020_S", edited.getString("datatype.number"));
        assertEquals("13", edited.getString("datalength"));
        assertSame(PRECISION, edited.get("dataprecision"));
        assertSame(ROUND, edited.get("dataround"));
        assertSame(CHINA, edited.get("country"));
        assertEquals("T1", edited.getString("taxitemtype"));
        assertEquals("C1", edited.getString("taxcategories"));
        assertSame(calTaxType, edited.get("caltaxtype"));
        assertSame(incomeItem, edited.get("incomeitem"));
        assertEquals("88", edited.getString("currency.id"));

        // onPreparePropertys is called directly, to check that countrytype and country are among
        // the fields it asks to load.
        PreparePropertysEventArgs prepared = new PreparePropertysEventArgs();
        new TaxItemLibrarySaveOp().onPreparePropertys(prepared);
        assertTrue(prepared.getFieldKeys().containsAll(Arrays.asList("countrytype", "country")));
    }

    @Test
    void savingDisabledItemRestoresOnlyTheSmallerSet() {
        DynamicObject currency = record("id", 5L);
        // Stored item 7002 has enable 2 rather than 1. edited changes the number and currency, and
        // carries the base's length 20 and country SINGAPORE.
        new HRBaseServiceHelper("sitbs_taxitem").save(item("id", 7002L, "status", "A", "enable", "2",
                "number", "OLD", "country", CHINA, "currency", currency, "datalength", "10"));
        DynamicObject edited = item("id", 7002L, "number", "NEW", "currency", record("id", 6L));

        run(new TaxItemLibrarySaveOp(), "save", edited);

        // Number and length keep the edit while country and currency come back from the stored
        // row, so fewer fields are restored here than for enable 1.
        assertEquals("NEW", edited.getString("number"));
        assertEquals("20", edited.getString("datalength"));
        assertSame(CHINA, edited.get("country"));
        assertSame(currency, edited.get("currency"));
    }

    @Test
    void dataTypeDecidesLengthPrecisionAndRounding() {
        // Four items that differ in data type: 1030 with length 0, 1020 with no precision or
        // rounding, 1010 with length 12, and 1050 with length, precision and rounding all set.
        DynamicObject text = item("datalength", "0", "dataprecision", PRECISION, "dataround", ROUND);
        DynamicObject amount = item("datatype", record("id", "1020"), "datalength", "13");
        DynamicObject number = item("datatype", record("id", "1010"), "datalength", "12",
                "dataprecision", PRECISION, "dataround", ROUND);
        DynamicObject date = item("datatype", record("id", "1050"), "dataprecision", PRECISION, "dataround", ROUND);

        Map<DynamicObject, List<String>> messages = run(new TaxItemLibrarySaveOp(), "save", text, amount, number, date);

        assertEquals(singletonList("数据类型为文本时，数据长度不能为空且不能为0。"), messages.get(text));
        // The text item is refused, yet its precision and rounding are still cleared, so the
        // clearing happens even on a refused record.
        assertNull(text.get("dataprecision"));
        assertNull(text.get("dataround"));
        assertEquals(Arrays.asList("数据类型为金额时，数据精度不能为空。", "数据类型为金额时，精度尾差处理不能为空。"),
                messages.get(amount));
        assertEquals(singletonList("薪酬项目为数值、金额、整数类型时，数据长度需为13。"), messages.get(number));
        // Exactly three refusals: the 1050 item passes, with its length, precision and rounding
        // all cleared.
        assertEquals(3, messages.size());
        assertNull(date.get("datalength"));
        assertNull(date.get("dataprecision"));
        assertNull(date.get("dataround"));
    }

    @Test
    void namesAndNumbersAreCheckedOnSaveOnly() {
        // Each record breaks one rule: a space, a leading digit, a condition keyword, and a dash
        // in the number. The plain item() must pass, hence four refusals for five records.
        DynamicObject space = item("name", "工 资");
        DynamicObject digitFirst = item("name", "1工资");
        DynamicObject condition = item("name", "如果工资");
        DynamicObject dash = item("number", "a-1");

        Map<DynamicObject, List<String>> messages = run(new TaxItemLibrarySaveOp(), "save",
                space, digitFirst, condition, dash, item());

        assertEquals(4, messages.size());
        assertEquals(singletonList(NAME_MESSAGE), messages.get(space));
        assertEquals(singletonList(NAME_MESSAGE), messages.get(digitFirst));
        assertEquals(singletonList(NAME_MESSAGE), messages.get(condition));
        assertEquals(singletonList("编码不能包含特殊字符、空格。"), messages.get(dash));

        // Under audit none of these checks apply: a record breaking all of them passes, and it
        // keeps its precision even though its length is 0.
        DynamicObject unchecked = item("name", "1 如果", "number", "a-1", "datalength", "0", "dataprecision", PRECISION);
        assertTrue(run(new TaxItemLibrarySaveOp(), "audit", unchecked).isEmpty());
        assertSame(PRECISION, unchecked.get("dataprecision"));
    }

    @Test
    void countryDecidesCalTaxTypeAndIncomeItem() {
        // abroad keeps the base country SINGAPORE and is expected to lose both caltaxtype and
        // incomeitem. home names CHINA and keeps only caltaxtype.
        DynamicObject abroad = item("caltaxtype", record("id", 1L), "incomeitem", record("id", 2L));
        DynamicObject calTaxType = record("id", 3L, "number", "1010_S");
        DynamicObject home = item("country", CHINA, "caltaxtype", calTaxType, "incomeitem", record("id", 4L));

        run(new TaxItemLibrarySaveOp(), "save", abroad, home);

        assertNull(abroad.get("caltaxtype"));
        assertNull(abroad.get("incomeitem"));
        assertSame(calTaxType, home.get("caltaxtype"));
        assertNull(home.get("incomeitem"));
    }

    @Test
    void savingTypesWritesEachNodesLevel() {
        DynamicObject type1 = record("id", 801L, "level", 0);
        DynamicObject type2 = record("id", 802L, "level", 0);
        HRBaseServiceHelper types = new HRBaseServiceHelper("sitbs_taxitemtype");
        types.save(type1, type2);
        // allNodes holds 801 and 802 with new levels, plus 809, which is not among the saved
        // types.
        GlobalParam.put("allNodes", Arrays.asList(record("id", 801L, "level", 1), record("id", 802L, "level", 2),
                record("id", 809L, "level", 3)));

        run(new TaxItemTypeSaveOp(), "save", type1, type2);

        assertEquals(1, type1.getInt("level"));
        assertEquals(2, type2.getInt("level"));
        // No row may be created for node 809, and the allNodes entry must be gone from this
        // thread's GlobalParam after the run.
        assertEquals(0, types.query("id", new QFilter[]{new QFilter("id", "=", 809L)}).length);
        assertNull(GlobalParam.get("allNodes"));
    }
}
