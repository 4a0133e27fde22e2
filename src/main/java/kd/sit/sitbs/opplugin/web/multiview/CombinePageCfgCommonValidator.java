/*
 * Rejects combined page configurations whose belong-country is already in use. validate pairs each
 * selected row with its belong-country id, and one lookup from CombinePageCfgHelper gives the used
 * ids. Only rows that are audited but disabled, or in status B but enabled, are checked against
 * those ids.
 */
package kd.sit.sitbs.opplugin.web.multiview;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sit.sitbs.business.multiview.CombinePageCfgHelper;

public class CombinePageCfgCommonValidator extends AbstractValidator {

    @Override
    public void validate() {
        //国家地区归属ID和实体的映射关系
        Map<ExtendedDataEntity, Long> entityToBelongCountryIdMap = new HashMap<>(this.getDataEntities().length);
        //遍历数据，获取国家地区ID和实体的映射关系
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject temObj = dataEntity.getDataEntity();
            // Assumes every row has a belong-country set; CombinePageCfgCommonOp loads the
            // reference.
            long belongCountryId = temObj.getDynamicObject("belongcountry").getLong("id");
            // Keyed by row, so every selected row is checked, even when two share a belong-country.
            entityToBelongCountryIdMap.put(dataEntity,belongCountryId);
        }

        checkAuditedAndEnabledBelongCountry(entityToBelongCountryIdMap);

    }

    private void checkAuditedAndEnabledBelongCountry(Map<ExtendedDataEntity, Long> entityToBelongCountryIdMap){
        //查询已被使用的国家地区
        Set<Long> usedBelongCountries = CombinePageCfgHelper.getAlreadyUsedBelongCountries();

        //检查已审核未启用或暂存已启用的数据，其国家地区归属是否已被使用
        for (Map.Entry<ExtendedDataEntity, Long> extendedDataEntityEntry : entityToBelongCountryIdMap.entrySet()){
            DynamicObject dataEntity = extendedDataEntityEntry.getKey().getDataEntity();
            String status = dataEntity.getString("status");
            String enable = dataEntity.getString("enable");
            // Example: a row with status C and enable 0, or status B and enable 1, is checked; a
            // row with status C and enable 1 is skipped, whatever its belong-country.
            if(("C".equals(status) && "0".equals(enable))
                    || ("B".equals(status) && "1".equals(enable))){
                if(usedBelongCountries.contains(extendedDataEntityEntry.getValue())){
                    // The name comes from the loaded belongcountry.name field and is used only for
                    // the message.
                    String belongCountryName = extendedDataEntityEntry.getKey()
                            .getDataEntity().getString("belongcountry.name");
                    String msg = String.format(ResManager.loadKDString("名称为%s的国家地区归属已被使用。",
                            "CombinePageCfgCommonValidator_0",
                            "sit-sitbs-opplugin",new Object[0]),belongCountryName);
                    //给前端加上报错消息
                    addFatalErrorMessage(extendedDataEntityEntry.getKey(),msg);
                }
            }
        }
    }
}
