/*
 * Stand-in for the host platform's logger.
 */
package kd.bos.logging;

public interface Log {

    void info(String message, Object... args);
}
