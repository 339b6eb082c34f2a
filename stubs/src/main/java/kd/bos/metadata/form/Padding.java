/*
 * Stand-in for the host platform's padding of a control's style (CSS lengths), which the host here,
 * that draws nothing, does not keep.
 */
package kd.bos.metadata.form;

public class Padding {

    public void setTop(String top) {
    }

    public void setBottom(String bottom) {
    }
}
