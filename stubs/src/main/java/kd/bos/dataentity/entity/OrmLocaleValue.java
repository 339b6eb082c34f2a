/*
 * Stand-in for the host platform's multilingual value of a data entity field: the host model holds
 * multilingual fields as this.
 */
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
}
