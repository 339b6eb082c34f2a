/*
 * Stand-in for the host platform's enabled language, known by its number.
 */
package kd.bos.inte.api;

public class EnabledLang {

    private final String number;

    public EnabledLang(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
