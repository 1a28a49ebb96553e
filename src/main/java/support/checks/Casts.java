package support.checks;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/** Casts to a function type of a given arity. */
public final class Casts {
    private Casts() {
    }

    /** Returns the object when it is a function of that arity (or null); else throws ClassCastException. */
    public static Object castToArity(Object function, int arity) {
        if (function != null && !(arity == 2 && function instanceof Function2) && !(arity == 1 && function instanceof Function1)) {
            throw new ClassCastException(function.getClass().getName() + " cannot be cast to a function of arity " + arity);
        }
        return function;
    }
}
