/*
 * Stand-in for the host platform's languages; the runs here use one.
 */
package kd.bos.lang;

public enum Lang {
    zh_CN
}
