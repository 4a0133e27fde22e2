/*
 * Takes the node list stored under "allNodes" in GlobalParam and writes each node's level to the
 * matching stored tax item type row. All rows are fetched in one query and written in one update.
 * The param is removed whether or not this succeeds.
 */
package kd.sit.sitbs.opplugin.web.taxitemlibrary;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.common.util.GlobalParam;

/**
 * 根据GlobalParam中的节点更新薪酬项目类型的层级
 */
public class TaxItemTypeSaveOp extends AbstractOperationServicePlugIn {

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // 从GlobalParam中获取所有节点
        try {
            List<DynamicObject> allNodes = (List<DynamicObject>) GlobalParam.get("allNodes");
            if (null != allNodes && allNodes.size() > 0) {
                // Collectors.toMap throws on a duplicate id, which aborts the update; the finally
                // block still removes the param.
                Map<String, Integer> allNodesAndLevel =
                        allNodes.stream().collect(Collectors.toMap(dy -> dy.getString("id"), dy -> dy.getInt("level")));
                HRBaseServiceHelper helper = new HRBaseServiceHelper("sitbs_taxitemtype");
                QFilter idFilter = new QFilter("id", "in", allNodesAndLevel.keySet());
                // Only ids that have a stored row are updated; nodes without a row are ignored.
                DynamicObject[] dynamicObjects = helper.query("id,level", new QFilter[]{idFilter});
                for (DynamicObject dynamicObject : dynamicObjects) {
                    String id = dynamicObject.getString("id");
                    dynamicObject.set("level", allNodesAndLevel.get(id));
                }
                helper.update(dynamicObjects);
            }
        } finally {
            // Removal also runs when the list is missing or empty.
            GlobalParam.remove();
        }
    }
}
