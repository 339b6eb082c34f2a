/*
 * Stand-in for the host platform's answer to a message box.
 */
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel
}
