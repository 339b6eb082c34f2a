/*
 * Stand-in for the host platform's distributed-transaction parameter: named values handed to a
 * registered service.
 */
package kd.bos.kdtx.common;

import java.util.HashMap;

public class CommonParam extends HashMap<String, Object> {
}
