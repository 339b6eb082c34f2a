/*
 * Stand-in for the host platform's unchecked exception with an error code and its cause.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {

    public KDException(ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage());
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage(), cause);
    }
}
