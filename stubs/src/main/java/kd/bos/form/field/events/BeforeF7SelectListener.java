/*
 * Stand-in for the host platform's listener called before a base-data pick list opens.
 */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent event);
}
