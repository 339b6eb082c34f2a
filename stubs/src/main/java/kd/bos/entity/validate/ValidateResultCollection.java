/*
 * Stand-in for the host platform's validation results of an operation: the messages of the
 * validations that failed.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {

    private final List<String> messages = new ArrayList<>();

    public void addMessage(String message) {
        messages.add(message);
    }

    public String getMessage() {
        return String.join("\n", messages);
    }
}
