/*
 * Stand-in for the host platform's operation options: variables by name.
 */
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public String getVariableValue(String name) {
        return variables.get(name);
    }

    /** The variable's value, or the default when it is not set. */
    public String getVariableValue(String name, String defaultValue) {
        return variables.getOrDefault(name, defaultValue);
    }

    /** Whether the variable is set; its value goes into the holder. */
    @SuppressWarnings("unchecked")
    public boolean tryGetVariableValue(String name, RefObject<?> value) {
        ((RefObject<String>) value).setValue(variables.get(name));
        return variables.containsKey(name);
    }

    public Map<String, String> getVariables() {
        return variables;
    }
}
