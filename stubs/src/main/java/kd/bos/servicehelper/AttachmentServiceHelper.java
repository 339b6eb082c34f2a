/*
 * Stand-in for the host platform's attachment service: a disposable download URL is the file's URL
 * with the entity, permission item and record it is bound to.
 */
package kd.bos.servicehelper;

import kd.bos.attachment.DisposableUrlParam;

public class AttachmentServiceHelper {

    public static String genCustomAttachUrl(DisposableUrlParam param) {
        return param.getPath() + "?entityNum=" + param.getEntityNum() + "&permItem=" + param.getPermItem() + "&pkId=" + param.getPkId();
    }
}
