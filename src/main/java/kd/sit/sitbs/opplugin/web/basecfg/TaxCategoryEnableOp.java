/*
 * When tax categories are enabled, this enables the tax groups they belong to. The prepare hook
 * asks the framework to load each category's group id. The transaction hook reads those ids, loads
 * the matching sitbs_taxgroup records, sets their enable value to "1" and saves them.
 */
package kd.sit.sitbs.opplugin.web.basecfg;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 计税种类启用操作插件
 */
public class TaxCategoryEnableOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // setTaxGroupEnabled reads group.id from the entities, so the group reference has to be
        // loaded with them.
        fieldKeys.add("group.id");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        setTaxGroupEnabled(dataEntities);
    }

    //启用计税种类时，带出并启用计税组
    private void setTaxGroupEnabled(DynamicObject[] dataEntities){

        // A set, so categories that share a group add one id; three categories in two groups query
        // two groups.
        Set<String> taxGroupIds = new HashSet<>(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            String taxGroupId = dataEntity.getString("group.id");
            taxGroupIds.add(taxGroupId);
        }

        //修改计税组的启用状态
        HRBaseServiceHelper helper = new HRBaseServiceHelper("sitbs_taxgroup");
        DynamicObject[] dynamicObjects = helper
                .query("id,enable",new QFilter[]{new QFilter("id", "in", taxGroupIds)});
        if(null == dynamicObjects || dynamicObjects.length == 0){
            return;
        }
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("enable","1");
        }
        helper.update(dynamicObjects);

    }
}
