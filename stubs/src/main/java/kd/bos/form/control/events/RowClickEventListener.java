/*
 * Stand-in for the host platform's listener of clicks on grid rows.
 */
package kd.bos.form.control.events;

public interface RowClickEventListener {

    void entryRowClick(RowClickEvent evt);
}
