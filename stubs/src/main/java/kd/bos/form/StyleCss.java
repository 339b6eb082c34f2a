/*
 * Stand-in for the host platform's inline style of a shown form (its size).
 */
package kd.bos.form;

public class StyleCss {

    private String width;

    private String height;

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
