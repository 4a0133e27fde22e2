/*
 * Read-only queries over sitbs_combinepagecfg that guard changes to belong countries and pages.
 * One collects the belong countries held by schemes that are both enabled and status C. The other
 * maps the requested page ids to the numbers of schemes whose entries reference them. Both query
 * the table on every call and keep no state.
 */
package kd.sit.sitbs.business.multiview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 多视图方案查询
 */
public class CombinePageCfgHelper {
    private static final String ENTITY_NAME = "sitbs_combinepagecfg";

    /**
     * 获取已启用、已审核的多视图方案所用的国家地区归属id
     */
    public static Set<Long> getAlreadyUsedBelongCountries() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_NAME);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter auditFilter = new QFilter("status", "=", "C");
        DynamicObject[] dys = helper.query("id,belongcountry.id", new QFilter[]{enableFilter, auditFilter});
        Set<Long> belongCountryIds = new HashSet<>(dys.length);
        for (DynamicObject dy : dys) {
            // The set keeps each id once, so two schemes on the same belong country count once. A
            // scheme without a belong country adds 0, since getLong gives 0 for null.
            belongCountryIds.add(dy.getLong("belongcountry.id"));
        }
        return belongCountryIds;
    }

    /**
     * 获取被多视图方案分录引用的页面id及引用它的方案编码，未被引用的页面不在结果中
     */
    public static Map<String, List<String>> getUsedPageRegIds(Set<String> pageRegIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_NAME);
        Map<String, List<String>> pageRegIdToNumbers = new HashMap<>(pageRegIds.size());
        // Every scheme is read with no filter and matched in memory, so the work grows with the
        // number of schemes, not with the number of ids asked for.
        for (DynamicObject dy : helper.query("number,entryentity", new QFilter[0])) {
            for (DynamicObject entry : dy.getDynamicObjectCollection("entryentity")) {
                // Ids are compared as strings, so callers must pass the string form of each id,
                // for example "51" for a Long 51.
                String pageRegId = entry.getString("pagereg.id");
                if (pageRegIds.contains(pageRegId)) {
                    // A scheme number is added once per matching entry, so a scheme whose entries
                    // reference the same page twice appears twice in that page's list.
                    pageRegIdToNumbers.computeIfAbsent(pageRegId, id -> new ArrayList<>()).add(dy.getString("number"));
                }
            }
        }
        return pageRegIdToNumbers;
    }
}
