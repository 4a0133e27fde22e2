/*
 * Singleton that looks up a country's currency id by country number. Each call queries bd_country
 * afresh, and nothing is kept between calls.
 */
package kd.sit.sitbs.business.multiview;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 国家地区信息服务
 */
public class AppCountryCacheService {
    private static final AppCountryCacheService INSTANCE = new AppCountryCacheService();

    private AppCountryCacheService() {
    }

    public static AppCountryCacheService getInstance() {
        return INSTANCE;
    }

    /**
     * 根据国家地区编码获取其币别ID，没有时返回null
     */
    public String getCurrency(String countryNumber) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bd_country");
        DynamicObject[] countries = helper.query("number,currency",
                new QFilter[]{new QFilter("number", "=", countryNumber)});
        // Only the first match is used. A country without a currency reference also gives null,
        // because the dotted lookup stops at the missing link.
        return countries.length == 0 ? null : countries[0].getString("currency.id");
    }
}
