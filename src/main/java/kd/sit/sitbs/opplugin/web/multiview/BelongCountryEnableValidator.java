/*
 * Validates the enabling of belong-country records. A row fails when another selected row names
 * the same country, or when its country is already held by an enabled, audited record. validate
 * first keys the rows by primary key. checkHasSameCountry then reports rows with a duplicated
 * country and removes them from that shared map, so only the remaining rows reach
 * checkHasAlreadyUsedCountry and a duplicated row gets one message, not two. The used countries
 * are read from sitbs_belongcountry once per call.
 */
package kd.sit.sitbs.opplugin.web.multiview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BelongCountryEnableValidator extends AbstractValidator {

    @Override
    public void validate() {
        //最终要启用的国家地区
        Map<Long, ExtendedDataEntity> idToEntityMap = new HashMap<>(this.getDataEntities().length);
        //遍历数据，获取主键id和实体的映射关系
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject temObj = dataEntity.getDataEntity();
            long id = temObj.getLong("id");
            // A row repeated with the same id keeps only its last occurrence in the map.
            idToEntityMap.put(id,dataEntity);
        }

        // This must run first, because it removes rows from idToEntityMap that the next check
        // would otherwise also flag.
        checkHasSameCountry(idToEntityMap);

        checkHasAlreadyUsedCountry(idToEntityMap);

    }

    private void checkHasSameCountry(Map<Long, ExtendedDataEntity> idToEntityMap){
        //遍历数据，获取国家地区ID和实体的映射关系
        Map<Long, List<ExtendedDataEntity>> countryIdToEntityMap = new HashMap<>(idToEntityMap.size());
        for (ExtendedDataEntity dataEntity : idToEntityMap.values()){
            DynamicObject entity = dataEntity.getDataEntity();
            long countryId = entity.getLong("country.id");
            List<ExtendedDataEntity> entityLists = countryIdToEntityMap.get(countryId);
            if(null != entityLists){
                entityLists.add(dataEntity);
            }else{
                // Starts a new group the first time a country id is seen.
                List<ExtendedDataEntity> entityList = new ArrayList<>(16);
                entityList.add(dataEntity);
                countryIdToEntityMap.put(countryId,entityList);
            }
        }
        //从idToEntityMap中清除国家地区重复的数据
        for (List<ExtendedDataEntity> entityList : countryIdToEntityMap.values()){
            // Example: rows A and B on country 5 and row C on country 7 give {5:[A,B], 7:[C]}. A
            // and B each get the error and are removed from idToEntityMap, and C goes on to the
            // next check.
            if(entityList.size() > 1){
                // The first row's name is used for the message, since every row in the group has
                // the same country.
                String countryName = entityList.get(0).getDataEntity().getString("country.name");
                String msg = String.format(ResManager.loadKDString("多条名称为%s的国家地区数据正在启用，只能选择一条进行操作。",
                        "BelongCountryEnableValidator_1",
                        "sit-sitbs-opplugin",new Object[0]),countryName);
                //给前端加上报错消息
                for (ExtendedDataEntity extendedDataEntity : entityList){
                    addFatalErrorMessage(extendedDataEntity,msg);
                    long id = extendedDataEntity.getDataEntity().getLong("id");
                    idToEntityMap.remove(id);
                }

            }
        }
    }

    private void checkHasAlreadyUsedCountry(Map<Long, ExtendedDataEntity> idToEntityMap){
        //遍历数据，获取国家地区ID和实体的映射关系
        Map<Long, ExtendedDataEntity> countryIdToEntityMap = new HashMap<>(idToEntityMap.size());
        for (ExtendedDataEntity entity : idToEntityMap.values()){
            long countryId = entity.getDataEntity().getLong("country.id");
            // After the duplicate check each remaining country appears once, so no row is
            // overwritten here.
            countryIdToEntityMap.put(countryId,entity);
        }

        //查询已被使用的国家地区
        Set<Long> alreadyUsedCountry = getAlreadyUsedCountry();

        //检查countryIdToEntityMap中已被使用的国家地区
        for (Map.Entry<Long, ExtendedDataEntity> extendedDataEntityEntry : countryIdToEntityMap.entrySet()){
            if(alreadyUsedCountry.contains(extendedDataEntityEntry.getKey())){
                String countryName = extendedDataEntityEntry.getValue().getDataEntity().getString("country.name");
                String msg = String.format(ResManager.loadKDString("名称为%s的国家地区已被使用。",
                        "BelongCountryEnableValidator_0",
                        "sit-sitbs-opplugin",new Object[0]),countryName);
                //给前端加上报错消息
                addFatalErrorMessage(extendedDataEntityEntry.getValue(),msg);
            }
        }
    }

    /**
     * 获取已被使用的国家地区id
     */
    private Set<Long> getAlreadyUsedCountry(){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("sitbs_belongcountry");
        // Only records that are both enabled and in status C count as using a country.
        QFilter enableFilter = new QFilter("enable","=","1");
        QFilter auditFilter = new QFilter("status","=", "C");
        DynamicObject[] dys = helper.query("id,country.id",new QFilter[]{enableFilter,auditFilter});
        // Capacity comes from the result count; several records on one country collapse to one id.
        Set<Long> countryIds = new HashSet<>(dys.length);
        for (DynamicObject dy : dys){
            long countryId = dy.getLong("country.id");
            countryIds.add(countryId);
        }
        return countryIds;
    }
}
