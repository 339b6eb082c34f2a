/*
 * Stand-in for the host platform's padding of a control's style (CSS lengths).
 */
package kd.bos.metadata.form;

public class Padding {

    private String top;

    private String bottom;

    public void setTop(String top) {
        this.top = top;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }
}
