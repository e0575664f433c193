/*
 * Pairs two functions sharing input type T and result type R; both are stored as given, null
 * included, and either can be replaced later through its setter.
 */
package kd.wtc.wtpm.vo.suppleapply;

import java.util.function.Function;

public class FunctionTuple<T, R> {

    private Function<T, R> f1;
    private Function<T,R> f2;

    public FunctionTuple(Function<T, R> f1, Function<T, R> f2) {
        this.f1 = f1;
        this.f2 = f2;
    }

    public Function<T, R> getF1() {
        return f1;
    }

    public void setF1(Function<T, R> f1) {
        this.f1 = f1;
    }

    public Function<T, R> getF2() {
        return f2;
    }

    public void setF2(Function<T, R> f2) {
        this.f2 = f2;
    }



}
