/*
 * Stand-in for the host platform's business exception, carrying an error code.
 */
package kd.bos.exception;

/**
 * The message comes from the error code; the format arguments go unused.
 */
public class KDBizException extends RuntimeException {

    private final ErrorCode errorCode;

    public KDBizException(String message) {
        this(new ErrorCode("", message));
    }

    public KDBizException(ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage());
        this.errorCode = errorCode;
    }

    public KDBizException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
