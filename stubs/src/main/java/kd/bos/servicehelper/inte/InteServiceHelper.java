/*
 * Stand-in for the host platform's internationalization service: the enabled languages are the
 * languages the host knows.
 */
package kd.bos.servicehelper.inte;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.inte.api.EnabledLang;
import kd.bos.lang.Lang;

public class InteServiceHelper {

    public static List<EnabledLang> getEnabledLang() {
        return Arrays.stream(Lang.values()).map(lang -> new EnabledLang(lang.name())).collect(Collectors.toList());
    }
}
