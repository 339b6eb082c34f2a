/*
 * Stand-in for the host platform's error codes.
 */
package kd.bos.exception;

public class BosErrorCode {

    public static final ErrorCode systemError = new ErrorCode("systemError", "系统异常");

    public static final ErrorCode reportHeadEmpty = new ErrorCode("reportHeadEmpty", "报表表头为空");
}
