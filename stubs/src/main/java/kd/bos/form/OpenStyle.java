/*
 * Stand-in for the host platform's open style of a form: how it is shown, which the host here, that
 * draws nothing, does not keep.
 */
package kd.bos.form;

public class OpenStyle {

    public void setShowType(ShowType showType) {
    }

    public void setInlineStyleCss(StyleCss inlineStyleCss) {
    }
}
