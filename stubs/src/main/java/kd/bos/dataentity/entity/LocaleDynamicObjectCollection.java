/*
 * Stand-in for the host platform's multilingual value of a text field as rows, one a language
 * ("localeid" and the text under the field's name).
 */
package kd.bos.dataentity.entity;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
}
