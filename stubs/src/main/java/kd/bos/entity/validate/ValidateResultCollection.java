/*
 * Stand-in for the host platform's validation results of an operation: the messages of the
 * validations that failed. The host runs no validations, so there are none.
 */
package kd.bos.entity.validate;

public class ValidateResultCollection {

    public String getMessage() {
        return "";
    }
}
