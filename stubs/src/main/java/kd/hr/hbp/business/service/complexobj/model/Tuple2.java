/*
 * Stand-in for the HR base platform's pair.
 */
package kd.hr.hbp.business.service.complexobj.model;

public class Tuple2<T1, T2> {

    public final T1 t1;

    public final T2 t2;

    public Tuple2(T1 t1, T2 t2) {
        this.t1 = t1;
        this.t2 = t2;
    }
}
