/*
 * Stand-in for the host platform's margin of a control's style (CSS lengths), which the host here,
 * that draws nothing, does not keep.
 */
package kd.bos.metadata.form;

public class Margin {

    public void setRight(String right) {
    }

    public void setBottom(String bottom) {
    }
}
