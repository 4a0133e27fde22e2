/*
 * Operation plugin that loads the belong-country reference with its number and name, plus status
 * and enable. It also adds CombinePageCfgCommonValidator, which reads these fields.
 */
package kd.sit.sitbs.opplugin.web.multiview;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public class CombinePageCfgCommonOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The validator calls getDynamicObject on this field, so it must be loaded.
        e.getFieldKeys().add("belongcountry");
        e.getFieldKeys().add("belongcountry.number");
        e.getFieldKeys().add("belongcountry.name");
        e.getFieldKeys().add("status");
        e.getFieldKeys().add("enable");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new CombinePageCfgCommonValidator());
    }
}
