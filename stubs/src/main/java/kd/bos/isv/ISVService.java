/*
 * Stand-in for the host platform's developer (ISV) information: the ISV that the run develops as,
 * from the runner's script, none by default.
 */
package kd.bos.isv;

public class ISVService {

    private static String currentISV;

    public static String getCurrentISV() {
        return currentISV;
    }

    public static void setCurrentISV(String isv) {
        currentISV = isv;
    }
}
