/*
 * Stand-in for the host platform's inline style of a shown form (its size), which the host here,
 * that draws nothing, does not keep.
 */
package kd.bos.form;

public class StyleCss {

    public void setWidth(String width) {
    }

    public void setHeight(String height) {
    }
}
