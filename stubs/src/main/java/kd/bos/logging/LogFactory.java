/*
 * Stand-in for the host platform's log factory; hands on to java.util.logging ("{}" marks an
 * argument).
 */
package kd.bos.logging;

import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return (message, args) -> logger.info(() -> {
            String text = message;
            for (Object arg : args) {
                text = arg instanceof Throwable ? text + " " + arg : text.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
            }
            return text;
        });
    }
}
