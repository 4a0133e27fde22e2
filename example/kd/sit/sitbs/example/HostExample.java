/*
 * Runs each operation plug-in once through OperationRunner and prints what came out. Each section
 * stores the rows the plug-in reads, runs one operation, then prints either each record's outcome
 * or the rows that operation touches. The china record made for the belong-country section is
 * reused by the tax item section. All sections share one thread, so the allNodes value put into
 * GlobalParam is visible to the TaxItemTypeSaveOp run that follows it. Nothing is asserted; output
 * goes only to standard output.
 */
package kd.sit.sitbs.example;

import static kd.bos.entity.plugin.OperationRunner.record;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.OperationRunner;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.common.util.GlobalParam;
import kd.sit.sitbs.opplugin.web.basecfg.TaxCategoryEnableOp;
import kd.sit.sitbs.opplugin.web.basecfg.TaxGroupDisableOp;
import kd.sit.sitbs.opplugin.web.basecfg.TaxGroupEnableOp;
import kd.sit.sitbs.opplugin.web.multiview.BelongCountryEnableOp;
import kd.sit.sitbs.opplugin.web.multiview.CombinePageCfgCommonOp;
import kd.sit.sitbs.opplugin.web.multiview.PageRegDeleteOp;
import kd.sit.sitbs.opplugin.web.taxitemlibrary.TaxItemLibrarySaveOp;
import kd.sit.sitbs.opplugin.web.taxitemlibrary.TaxItemTypeSaveOp;

/**
 * Does the host platform's part: puts rows into the stand-in's tables and runs each plug-in once.
 */
public class HostExample {

    public static void main(String[] args) {
        // Both groups start disabled. The categories below reference them: 11 and 12 point to
        // group1, and 21 points to group2.
        DynamicObject group1 = record("id", 1L, "enable", "0");
        DynamicObject group2 = record("id", 2L, "enable", "0");
        HRBaseServiceHelper groups = new HRBaseServiceHelper("sitbs_taxgroup");
        groups.save(group1, group2);
        HRBaseServiceHelper categories = new HRBaseServiceHelper("sitbs_taxcategory");
        categories.save(record("id", 11L, "group", group1, "enable", "0"),
                record("id", 12L, "group", group1, "enable", "0"), record("id", 21L, "group", group2, "enable", "0"));
        run(new TaxGroupEnableOp(), "enable", group1, group2);
        // The categories are read back from the table after each group operation, so the printout
        // shows their enable values after that operation.
        print(categories.query("id,enable", new QFilter[0]));
        run(new TaxGroupDisableOp(), "disable", group1, group2);
        print(categories.query("id,enable", new QFilter[0]));
        // The category rows just queried are passed straight back in as the records to enable, and
        // the groups they reference are printed afterwards.
        run(new TaxCategoryEnableOp(), "enable", categories.query("id,group", new QFilter[0]));
        print(groups.query("id,enable", new QFilter[0]));

        // Only china carries a currency reference (id 1); singapore and japan have none.
        DynamicObject china = record("id", 1000001L, "number", "CN", "name", "中国", "currency", record("id", 1L));
        DynamicObject singapore = record("id", 1000002L, "number", "SG", "name", "新加坡");
        DynamicObject japan = record("id", 1000003L, "number", "JP", "name", "日本");
        new HRBaseServiceHelper("bd_country").save(china, singapore, japan);
        // An enabled, status C belong-country row already exists for china. So record 101 names a
        // country that is already held, 102 and 103 both pick singapore, and only 104 picks japan
        // alone.
        new HRBaseServiceHelper("sitbs_belongcountry").save(
                record("id", 100L, "country", china, "enable", "1", "status", "C"));
        run(new BelongCountryEnableOp(), "enable", record("id", 101L, "country", china),
                record("id", 102L, "country", singapore), record("id", 103L, "country", singapore),
                record("id", 104L, "country", japan));

        // used is the belong country of the stored scheme CPC001, whose single entry references
        // page 301; no scheme uses free.
        DynamicObject used = record("id", 201L, "name", "中国");
        DynamicObject free = record("id", 202L, "name", "日本");
        DynamicObjectCollection entries = new DynamicObjectCollection();
        entries.add(record("pagereg", record("id", 301L)));
        new HRBaseServiceHelper("sitbs_combinepagecfg").save(record("id", 200L, "number", "CPC001",
                "belongcountry", used, "enable", "1", "status", "C", "entryentity", entries));
        // Both records are status C and disabled. They differ only in whether their belong country
        // is already held by the enabled, audited scheme CPC001.
        run(new CombinePageCfgCommonOp(), "enable",
                record("id", 203L, "belongcountry", used, "enable", "0", "status", "C"),
                record("id", 204L, "belongcountry", free, "enable", "0", "status", "C"));
        // Page 301 is referenced by CPC001's entry; page 302 is referenced by nothing.
        run(new PageRegDeleteOp(), "delete", record("id", 301L), record("id", 302L));

        // The id here is the string "1020" rather than a Long; getString reads either form. The
        // same amount record is shared by stored item 400 and the new item TAX.
        DynamicObject amount = record("id", "1020", "number", "1020_S");
        new HRBaseServiceHelper("sitbs_taxitem").save(record("id", 400L, "number", "SALARY", "name", "工资",
                "status", "A", "enable", "1", "countrytype", "1", "country", china, "datatype", amount,
                "datalength", "13", "dataprecision", record("id", 2L), "dataround", record("id", 1L)));
        // edited reuses stored item 400's id but brings a new number, name, data type and length,
        // and no precision or rounding; print shows what the save left in it.
        DynamicObject edited = record("id", 400L, "number", "WAGE", "name", "应发工资", "countrytype", "1",
                "country", china, "datatype", record("id", "1030", "number", "1030_S"), "datalength", "50");
        // The second record has id 0, which marks it as a new item, and it carries every amount
        // field the stored item has.
        run(new TaxItemLibrarySaveOp(), "save", edited,
                record("id", 0L, "number", "TAX", "name", "1税额", "countrytype", "1", "country", china,
                        "datatype", amount, "datalength", "13", "dataprecision", record("id", 2L),
                        "dataround", record("id", 1L)));
        print(edited);

        HRBaseServiceHelper types = new HRBaseServiceHelper("sitbs_taxitemtype");
        types.save(record("id", 501L, "level", 0), record("id", 502L, "level", 0));
        // The stored types start at level 0, so the later query shows whether levels 1 and 2 from
        // allNodes were written back.
        GlobalParam.put("allNodes", Arrays.asList(record("id", 501L, "level", 1), record("id", 502L, "level", 2)));
        run(new TaxItemTypeSaveOp(), "save", record("id", 501L), record("id", 502L));
        print(types.query("id,level", new QFilter[0]));
    }

    /**
     * Prints a header, runs the operation, then reports each record by its id. A record counts as
     * refused when it is a key in the returned map, and its messages are shown. The map is keyed
     * by the record objects themselves, which compare by identity, so only the very instances
     * passed to run will match.
     */
    private static void run(AbstractOperationServicePlugIn plugIn, String operateKey, DynamicObject... records) {
        System.out.println(plugIn.getClass().getSimpleName() + " \"" + operateKey + "\" on " + records.length + " records");
        Map<DynamicObject, List<String>> messages = OperationRunner.run(plugIn, operateKey, records);
        for (DynamicObject record : records) {
            System.out.println("  record " + record.getString("id") + ": "
                    + (messages.containsKey(record) ? "refused " + messages.get(record) : "passed"));
        }
    }

    private static void print(DynamicObject... rows) {
        for (DynamicObject row : rows) {
            StringBuilder line = new StringBuilder("  fields:");
            // A reference is shown by its id.
            row.getValues().forEach((name, value) -> line.append(' ').append(name).append('=')
                    .append(value instanceof DynamicObject ? "#" + ((DynamicObject) value).getString("id") : value));
            System.out.println(line);
        }
    }
}
