/*
 * Stand-in for the host platform's languages; the runs here use one.
 */
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN;

    /** The current user's language. */
    public static Lang get() {
        return RequestContext.get().getLang();
    }
}
