/*
 * Callback tagged "hideLoading" with no payload beyond the key given to OptCallBackInfo.
 */
package kd.hr.hrptmc.business.repdesign.opt;

/**
 * 关闭加载动画的回调
 */
public class HideLoadingCallBackInfo extends OptCallBackInfo {

    public HideLoadingCallBackInfo() {
        super("hideLoading");
    }
}
