/*
 * Stand-in for the host platform's margin of a control's style (CSS lengths).
 */
package kd.bos.metadata.form;

public class Margin {

    private String right;

    private String bottom;

    public void setRight(String right) {
        this.right = right;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }
}
