/*
 * Checks tax item entities on the save and submit operations. It reports invalid names or numbers
 * and enforces length, precision and rounding rules for each data type id. It also clears fields
 * on the entity that do not apply to that type or country. Because it changes entities as well as
 * adding errors, an entity can pass with fewer values than were submitted.
 */
package kd.sit.sitbs.opplugin.web.taxitemlibrary;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sit.sitbs.business.service.FuncDefineHelper;
import kd.sit.sitbs.common.utils.StringCheckUtils;

/**
 * 薪酬项目校验
 */
public class TaxItemSaveValidator extends AbstractValidator {
    /**
     * Both limits are compared as text with the datalength string, so a length is accepted only
     * when its text equals exactly "0" or "13".
     */
    private final static String DATALENGTH_ZERO = "0";
    private final static String MAX_DATALENGTH = "13";

    @Override
    public void validate() {
        String operateKey = this.getOperateKey();
        // For any other operation key no check runs and no field is cleared.
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            ExtendedDataEntity[] dataEntities = this.getDataEntities();
            for (ExtendedDataEntity dataEntity : dataEntities) {
                // Errors accumulate, so one entity can receive several messages from both checks.
                this.checkNumberAndName(dataEntity);
                this.checkAndDealData(dataEntity);
            }
        }
    }


    /**
     * 数据类型不同，数据长度、精度、精度尾差处理的信息不同
     * 文本：数据长度为必填项且不能为0，精度、精度尾差处理字段需要置空；
     * 数值/金额：数据长度为必填项且不能为0，精度和精度尾差处理是必填项；
     * 整数：精度、精度尾差处理字段需要置空；
     * 日期、布尔：数据长度、精度、精度尾差处理字段需要置空；
     */
    private void checkAndDealData(ExtendedDataEntity dataEntity) {
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        // 发放数据类型
        DynamicObject dataTypeData = dynamicObject.getDynamicObject("datatype");
        String dataTypeId = dataTypeData.getString("id");
        DynamicObject dataPrecisionData = dynamicObject.getDynamicObject("dataprecision");
        DynamicObject dataRoundData = dynamicObject.getDynamicObject("dataround");
        // The length is read before any branch clears it, so checkDataTypeLength below judges the
        // submitted value.
        String dataLength = dynamicObject.getString("datalength");

        if ("1030".equals(dataTypeId)) {
            if ((dataLength == null) || DATALENGTH_ZERO.equals(dataLength)) {
                String name = ResManager.loadKDString("文本", "TaxItemSaveValidator_2", "sit-sitbs-opplugin", new Object[0]);
                String msg = String.format(ResManager.loadKDString("数据类型为%s时，数据长度不能为空且不能为0。", "TaxItemSaveValidator_3", "sit-sitbs-opplugin", new Object[0]), name);
                this.addErrorMessage(dataEntity, msg);
            }
            // Precision and rounding are cleared even when the length error above was added.
            dynamicObject.set("dataprecision", null);
            dynamicObject.set("dataround", null);
        } else if ("1010".equals(dataTypeId) || "1020".equals(dataTypeId)) {
            String name = "1010".equals(dataTypeId) ? ResManager.loadKDString("数值", "TaxItemSaveValidator_4", "sit-sitbs-opplugin", new Object[0]) : ResManager.loadKDString("金额", "TaxItemSaveValidator_5", "sit-sitbs-opplugin", new Object[0]);
            if ((dataLength == null) || DATALENGTH_ZERO.equals(dataLength)) {
                String msg = String.format(ResManager.loadKDString("数据类型为%s时，数据长度不能为空且不能为0", "TaxItemSaveValidator_3", "sit-sitbs-opplugin", new Object[0]), name);
                this.addErrorMessage(dataEntity, msg);
            }

            if (dataPrecisionData == null) {
                String msg = String.format(ResManager.loadKDString("数据类型为%s时，数据精度不能为空。", "TaxItemSaveValidator_6", "sit-sitbs-opplugin", new Object[0]), name);
                this.addErrorMessage(dataEntity, msg);
            }
            if (dataRoundData == null) {
                String msg = String.format(ResManager.loadKDString("数据类型为%s时，精度尾差处理不能为空。", "TaxItemSaveValidator_7", "sit-sitbs-opplugin", new Object[0]), name);
                this.addErrorMessage(dataEntity, msg);
            }

        } else if ("1040".equals(dataTypeId) || "1050".equals(dataTypeId) || "1060".equals(dataTypeId)) {
            if (!"1040".equals(dataTypeId)) {
                dynamicObject.set("datalength", null);
            }
            dynamicObject.set("dataprecision", null);
            dynamicObject.set("dataround", null);
        }

        // Worked case: type "1020" with length "0" gets two errors, one from the empty-or-zero
        // check and one here; with length "10" it gets only the error from this method.
        this.checkDataTypeLength(dataEntity, dataLength, dataTypeId);
        this.checkCalTaxType(dataEntity);
        this.checkIncomeItem(dataEntity);
    }

    private void checkIncomeItem(ExtendedDataEntity dataEntity) {
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        DynamicObject countryDy = dynamicObject.getDynamicObject("country");
        String countryId = (null == countryDy) ? null : countryDy.getString("id");
        DynamicObject calTaxTypeDy = dynamicObject.getDynamicObject("caltaxtype");
        String calTaxTypeNum = (null == calTaxTypeDy) ? null : calTaxTypeDy.getString("number");
        String incomeItem = dynamicObject.getString("incomeitem");
        // Clears incomeitem when the country id is not "1000001", including when country is null,
        // or when the caltaxtype number is "1010_S". Because checkCalTaxType has already run, a
        // country other than "1000001" also leaves calTaxTypeNum null here.
        if (!"1000001".equals(countryId)
                || "1010_S".equals(calTaxTypeNum)) {
            if (null != incomeItem) {
                dynamicObject.set("incomeitem", null);
            }
        }
    }

    private void checkCalTaxType(ExtendedDataEntity dataEntity) {
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        DynamicObject countryDy = dynamicObject.getDynamicObject("country");
        DynamicObject calTaxTypeDy = dynamicObject.getDynamicObject("caltaxtype");
        // Unlike checkIncomeItem, a null country leaves caltaxtype unchanged; it is cleared only
        // for a set country whose id is not "1000001".
        if (null != countryDy) {
            String countryId = countryDy.getString("id");
            if (null != calTaxTypeDy && !"1000001".equals(countryId)) {
                dynamicObject.set("caltaxtype", null);
            }
        }
    }

    private void checkDataTypeLength(ExtendedDataEntity dataEntity, String dataLength, String dataTypeId) {
        // Text type "1030" is not listed, so any non-zero length is allowed for it.
        if ("1010".equals(dataTypeId) || "1020".equals(dataTypeId) || "1040".equals(dataTypeId)) {
            if (!MAX_DATALENGTH.equals(dataLength)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("薪酬项目为数值、金额、整数类型时，数据长度需为13。", "TaxItemSaveValidator_8", "sit-sitbs-opplugin", new Object[0]));
            }
        }
    }

    private void checkNumberAndName(ExtendedDataEntity dataEntity) {
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        String name = dynamicObject.getString("name");
        String number = dynamicObject.getString("number");
        // Any one of the three name checks yields the same single message; the number is checked
        // separately and can add its own error.
        if (StringCheckUtils.isContainSpecialChar(name) || StringCheckUtils.isStartWithNumber(name)
                || FuncDefineHelper.checkNameContainConditionName(name)) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("名称不能包含特殊字符、空格、公式判断条件名称，并且不能以数字开头。", "TaxItemSaveValidator_0", "sit-sitbs-opplugin", new Object[0]));
        }

        if (StringCheckUtils.isContainJavaVariableForbidChar(number)) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("编码不能包含特殊字符、空格。", "TaxItemSaveValidator_1", "sit-sitbs-opplugin", new Object[0]));
        }

    }
}
