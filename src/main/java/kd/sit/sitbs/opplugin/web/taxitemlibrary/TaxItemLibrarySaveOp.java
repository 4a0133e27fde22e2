/*
 * Saves tax item library entries in the order the platform calls its hooks. It loads extra fields
 * onto the entities and registers TaxItemSaveValidator, which can both reject and alter entities.
 * Before the transaction it compares each stored entity with its database row and copies locked
 * fields back from the row. When the transaction begins, it sets the currency from the country
 * cache. The restore step rewrites entities in place, so later steps see the stored values of
 * locked fields, not the edited ones.
 */
package kd.sit.sitbs.opplugin.web.taxitemlibrary;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sit.sitbs.business.multiview.AppCountryCacheService;

/**
 * 薪酬项目库保存
 */
public class TaxItemLibrarySaveOp extends AbstractOperationServicePlugIn {
    // 从数据库查询已保存数据的字段
    private static final String FIELDS = "id,number,status,enable,name,index,countrytype,country,taxitemtype,caltaxtype,ctrlstrategy,"
            + "bred,brled,description,datatype,datalength,currency,dataprecision,dataround,incomeitem,taxcategories";
    // 禁用状态下保存不能编辑数据的字段
    private final static String[] SAVE_UNUSING_NOT_ALLOWED_EDITED_FIELDS = {"id", "countrytype", "country", "ctrlstrategy",
            "currency"};
    // 启用状态下保存不能编辑数据的字段
    private final static String[] SAVE_USING_NOT_ALLOWED_EDITED_FIELDS = {"id", "number", "countrytype", "country", "ctrlstrategy",
            "datatype", "datalength", "currency", "dataprecision", "dataround"};
    // 薪酬项目国别相关字段
    private final static String[] COUNTRY_RELATED_FIELDS = {"taxitemtype", "taxcategories", "caltaxtype", "incomeitem"};

    /**
     * 预加载字段操作校验，填充字段
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // These keys are loaded onto the entities before validators and later steps run; the
        // validator reads number, name, datatype, dataprecision, dataround, datalength, country
        // and caltaxtype, and the restore and currency steps read countrytype and country.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("number");
        fieldKeys.add("name");
        fieldKeys.add("datatype");
        fieldKeys.add("dataprecision");
        fieldKeys.add("dataround");
        fieldKeys.add("datalength");
        fieldKeys.add("currency");
        fieldKeys.add("countrytype");
        fieldKeys.add("country");
        fieldKeys.add("caltaxtype");
        fieldKeys.add("bred");
        fieldKeys.add("brled");
        // taxcategories and incomeitem are among the country-related fields copied back from
        // storage, and the validator may clear incomeitem, so both must be present on the entity.
        fieldKeys.add("taxcategories");
        fieldKeys.add("incomeitem");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Besides adding error messages, the validator nulls fields that do not apply, so entities
        // reaching the later hooks may already differ from what was submitted.
        e.addValidator(new TaxItemSaveValidator());
    }

    /**
     * 将不允许编辑的字段还原为数据库中的值
     */
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] dynamicObjects = e.getDataEntities();
        // An id of 0 marks an entity with no stored row, so it is skipped and keeps every edit;
        // the set also removes duplicate ids so each row is queried once.
        Set<Long> ids = new HashSet<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            long id = dynamicObject.getLong("id");
            if (id != 0) {
                ids.add(id);
            }
        }

        if (!ids.isEmpty()) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("sitbs_taxitem");
            QFilter filter = new QFilter("id", "in", ids);
            // A single query fetches every stored row needed, which is then indexed by id so each
            // entity finds its row without another query.
            DynamicObject[] dataStorageColl = helper.query(FIELDS, new QFilter[]{filter});
            Map<Long, DynamicObject> dataStorageMap = new HashMap<>(dataStorageColl.length);
            for (DynamicObject dataStorage : dataStorageColl) {
                long id = dataStorage.getLong("id");
                dataStorageMap.put(id, dataStorage);
            }
            // 数据库中已有的单据，将不允许编辑的字段设置为数据库中的值
            for (DynamicObject dynamicObject : dynamicObjects) {
                long id = dynamicObject.getLong("id");
                // Entities whose id has no stored row, such as one deleted meanwhile, are left
                // untouched.
                if ((id != 0) && (dataStorageMap.get(id) != null)) {
                    DynamicObject dataStorage = dataStorageMap.get(id);
                    String status = dataStorage.getString("status");
                    String enable = dataStorage.getString("enable");

                    // 国别类型或国别发生变化时，国别相关字段还原为数据库中的值
                    String newCountryType = dynamicObject.getString("countrytype");
                    String oldCountryType = dataStorage.getString("countrytype");
                    long newCountryId = dynamicObject.getLong("country.id");
                    long oldCountryId = dataStorage.getLong("country.id");

                    // For example, a change from country id 5 to 7 reverts taxitemtype,
                    // taxcategories, caltaxtype and incomeitem to their stored values while
                    // keeping the new country. If the status branch below also runs, it restores
                    // country and countrytype as well, so the whole country set ends up as stored.
                    if (!newCountryType.equals(oldCountryType) || newCountryId != oldCountryId) {
                        for (String field : COUNTRY_RELATED_FIELDS) {
                            dynamicObject.set(field, dataStorage.get(field));
                        }
                    }

                    // Only status "A" with enable "2" or "1" locks fields; any other combination
                    // keeps all edits apart from the country-related reset above. The enable "1"
                    // list is a superset that adds number, datatype and the length, precision and
                    // rounding fields.
                    if (("A".equals(status)) && ("2".equals(enable))) {
                        // 设置禁用状态下不允许编辑的数据为数据库中的值
                        for (String field : SAVE_UNUSING_NOT_ALLOWED_EDITED_FIELDS) {
                            dynamicObject.set(field, dataStorage.get(field));
                        }
                    } else if (("A".equals(status)) && ("1".equals(enable))) {
                        // 设置启用状态下不允许编辑的数据为数据库中的值
                        for (String field : SAVE_USING_NOT_ALLOWED_EDITED_FIELDS) {
                            dynamicObject.set(field, dataStorage.get(field));
                        }
                    }
                }

            }
        }

    }


    /**
     * 修改币别
     *
     * @param e 操作参数
     */
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // Runs after the restore step, so it reads the countrytype and country that were
            // actually kept.
            setFieldDyObj(dataEntity);
        }
    }

    private void setFieldDyObj(DynamicObject dataEntity) {

        // Currency is replaced only when countrytype is "1", the country number is non-empty and
        // the datatype number is "1020_S"; in every other case the currency loaded or restored
        // earlier stays unchanged.
        String countryType = dataEntity.getString("countrytype");
        String countryNum = dataEntity.getString("country.number");
        String dataTypeNum = dataEntity.getString("datatype.number");
        //当国别类型为：多国别，且国别机构不为空
        if (HRStringUtils.equals("1", countryType)
                && !HRStringUtils.isEmpty(countryNum)) {
            //当数据类型为：金额
            if (HRStringUtils.equals("1020_S", dataTypeNum)) {
                //从国别缓存中获取币别ID
                String currencyId = AppCountryCacheService.getInstance().getCurrency(countryNum);
                //根据币别ID生成币别记录
                DynamicObject dynamicObject = generateEmptyDyObj("bd_currency", currencyId);
                //设置币别字段的值
                dataEntity.set("currency", dynamicObject);
            }
        }
    }

    /**
     * 根据主键生成只含ID的基础资料对象
     */
    private DynamicObject generateEmptyDyObj(String pageNumber, String pkId) {

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(pageNumber);
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        // The returned object carries only the id; its other properties stay at their empty
        // defaults, which is enough for the entity to reference the currency record.
        dynamicObject.set("id", pkId);
        return dynamicObject;
    }
}
