/*
 * Stand-in for the host platform's operation that does nothing itself; plug-ins hang work and
 * options on it.
 */
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Donothing extends FormOperate {

    public Donothing() {
        super("donothing");
    }
}
