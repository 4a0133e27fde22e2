/*
 * Delete operation plugin that only registers PageRegDeleteValidator, which blocks deleting pages
 * used by multi-view schemes.
 */
package kd.sit.sitbs.opplugin.web.multiview;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

public class PageRegDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new PageRegDeleteValidator());
    }
}
