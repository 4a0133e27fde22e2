/*
 * The ids of all selected pages are gathered and sent in one CombinePageCfgHelper call. That call
 * returns a map from page id to the numbers of the schemes that refer to the page. Each row found
 * in that map gets a fatal error listing those numbers.
 */
package kd.sit.sitbs.opplugin.web.multiview;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sit.sitbs.business.multiview.CombinePageCfgHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 校验所删除页面是否被多视图方案引用
 */
public class PageRegDeleteValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        //获取所有操作行的页面id
        Set<String> pageRegIds = new HashSet<>(16);
        for(ExtendedDataEntity extendedDataEntity : extendedDataEntities){
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String operateRowId = dataEntity.getString("id");
            pageRegIds.add(operateRowId);
        }

        //查询已被多视图引用的页面
        Map<String, List<String>> usedPageRegIds = CombinePageCfgHelper.getUsedPageRegIds(pageRegIds);

        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities){
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // The id is looked up per row, so each selected row, even a repeated one, gets its own
            // message.
            String pageRegId = dataEntity.getString("id");
            List<String> numbers = usedPageRegIds.get(pageRegId);
            // Rows missing from the map have no referencing scheme and pass.
            if(null != numbers){
                String tips = ResManager.loadKDString("该页面已被多视图方案引用，请先到多视图方案中移除再操作！多视图方案编码为：",
                        "PageRegDeleteValidator_0",
                        "sit-sitbs-opplugin",new Object[0]);
                //多个编码拼接为一个字符串
                String numMsg = StringUtils.join(numbers,",");
                addFatalErrorMessage(extendedDataEntity,tips + numMsg);
            }
        }
    }
}
