// The stand-in's own: runs one operation's plug-in events in the host platform's order. The
// operation's built-in effect (storing, enabling, deleting the records) is not modelled.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;

public class OperationRunner {

    /**
     * Runs the operation and gives back the messages of each record that got any; those records
     * are dropped before the transaction events.
     */
    public static Map<DynamicObject, List<String>> run(AbstractOperationServicePlugIn plugIn, String operateKey,
                                                       DynamicObject... records) {
        plugIn.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validatorsArgs = new AddValidatorsEventArgs();
        plugIn.onAddValidators(validatorsArgs);
        ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[records.length];
        for (int i = 0; i < records.length; i++) {
            dataEntities[i] = new ExtendedDataEntity(records[i]);
        }
        for (AbstractValidator validator : validatorsArgs.validators) {
            validator.initialize(dataEntities, operateKey);
            validator.validate();
        }
        Map<DynamicObject, List<String>> messages = new LinkedHashMap<>();
        List<DynamicObject> passed = new ArrayList<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            if (dataEntity.getMessages().isEmpty()) {
                passed.add(dataEntity.getDataEntity());
            } else {
                messages.put(dataEntity.getDataEntity(), dataEntity.getMessages());
            }
        }
        if (!passed.isEmpty()) {
            DynamicObject[] remaining = passed.toArray(new DynamicObject[0]);
            plugIn.beforeExecuteOperationTransaction(new BeforeOperationArgs(remaining));
            plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(remaining));
        }
        return messages;
    }

    /**
     * Makes a record from names and values given in turn.
     */
    public static DynamicObject record(Object... namesAndValues) {
        DynamicObject record = new DynamicObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return record;
    }
}
