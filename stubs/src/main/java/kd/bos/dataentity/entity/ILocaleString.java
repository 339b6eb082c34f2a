/*
 * Stand-in for the host platform's multilingual text interface.
 */
package kd.bos.dataentity.entity;

public interface ILocaleString {

    String getLocaleValue();
}
