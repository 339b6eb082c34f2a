/*
 * Stand-in for the host platform's session: the forms open in this process, by page id.
 */
package kd.bos.mvc;

import kd.bos.form.IFormView;
import kd.bos.host.HostView;

public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /** The open form of this page id, or null. */
    public IFormView getView(String pageId) {
        return HostView.page(pageId);
    }
}
