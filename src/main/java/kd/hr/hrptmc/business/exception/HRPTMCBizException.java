/*
 * Unchecked exception carrying only a message; it adds no other state.
 */
package kd.hr.hrptmc.business.exception;

/**
 * 报表业务异常：消息直接提示给用户
 */
public class HRPTMCBizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public HRPTMCBizException(String message) {
        super(message);
    }
}
