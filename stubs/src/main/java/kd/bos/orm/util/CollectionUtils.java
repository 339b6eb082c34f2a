/*
 * Stand-in for the host platform's ORM collection helpers: the same as its general ones
 * (kd.bos.util.CollectionUtils), which hand on to commons-collections4.
 */
package kd.bos.orm.util;

public class CollectionUtils extends kd.bos.util.CollectionUtils {
}
