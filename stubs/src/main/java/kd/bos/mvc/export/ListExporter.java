/*
 * Stand-in for the host platform's list exporter: only its error text.
 */
package kd.bos.mvc.export;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ListExporter {

    /** The error with its stack trace. */
    public static String formatException(Throwable error) {
        return ExceptionUtils.getStackTrace(error);
    }
}
