/*
 * The reverse of the group disable plugin. When tax groups are enabled, every tax category whose
 * group.id is one of the selected group ids is loaded from sitbs_taxcategory. Each one is set to
 * enable "1", and all are saved back in one update from the transaction hook.
 */
package kd.sit.sitbs.opplugin.web.basecfg;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 计税组启用操作插件
 */
public class TaxGroupEnableOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        setTaxCategoryEnabled(dataEntities);
    }

    //计税组启用时，关联启用计税种类
    private void setTaxCategoryEnabled(DynamicObject[] dataEntities){

        // Ids are deduplicated, so selecting the same group twice still gives one value in the
        // in-filter.
        Set<String> taxGroupIds = new HashSet<>(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            String id = dataEntity.getString("id");
            taxGroupIds.add(id);
        }

        //修改计税种类的启用状态
        HRBaseServiceHelper helper = new HRBaseServiceHelper("sitbs_taxcategory");
        DynamicObject[] dynamicObjects = helper
                .query("id,enable",new QFilter[]{new QFilter("group.id", "in", taxGroupIds)});
        // No category refers to these groups, so this returns without calling update.
        if(null == dynamicObjects || dynamicObjects.length == 0){
            return;
        }
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("enable","1");
        }
        helper.update(dynamicObjects);

    }
}
