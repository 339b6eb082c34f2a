/*
 * Stand-in for the host platform's style of a control: its margin (its padding is not kept).
 */
package kd.bos.metadata.form;

public class Style {

    private Margin margin;

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public void setPadding(Padding padding) {
    }
}
