/*
 * Plug-in for the enable operation on belong-country records. It asks for the country reference
 * and its name to be loaded, then registers BelongCountryEnableValidator. The tests expect that
 * validator to refuse a country picked twice in one batch, or one already in use.
 */
package kd.sit.sitbs.opplugin.web.multiview;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public class BelongCountryEnableOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // BelongCountryEnableValidator reads the country reference and its name for the message.
        e.getFieldKeys().add("country");
        e.getFieldKeys().add("country.name");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new BelongCountryEnableValidator());
    }
}
