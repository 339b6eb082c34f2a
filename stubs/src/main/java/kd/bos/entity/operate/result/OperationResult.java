/*
 * Stand-in for the host platform's operation result: success, the ids of the data entities it
 * went through for, and the validation results.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {

    private final boolean success;

    private final List<Object> successPkIds = new ArrayList<>();

    private final ValidateResultCollection validateResult = new ValidateResultCollection();

    public OperationResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }
}
