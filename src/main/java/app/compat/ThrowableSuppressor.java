/*
 * Adds one throwable as a suppressed exception of another by calling Throwable.addSuppressed
 * through reflection, and does nothing when that method cannot be found. The nested holder class
 * scans Throwable's public methods once, in its static initializer, and caches addSuppressed and
 * getSuppressed in static fields that stay null when absent. addSuppressed reads the cached method
 * and invokes it, passing any failure to sneakyThrow so it escapes without a checked declaration.
 * createStrategy is unrelated to the lookup and returns a new DefaultStrategy.
 */
package app.compat;

import app.collections.ArrayUtils;
import app.strategy.DefaultStrategy;
import app.strategy.Strategy;

import java.lang.reflect.Method;
import java.util.Objects;

public class ThrowableSuppressor {
    // Throwable.addSuppressed(Throwable) and Throwable.getSuppressed(), looked up reflectively; null when absent
    private static final class SuppressedMethods{
        public static final Method addSuppressedMethod;
        public static final SuppressedMethods instance=new SuppressedMethods();
        public static final Method getSuppressedMethod;
        static {
            // getMethods lists public methods, inherited ones included; the loop below keeps the
            // first addSuppressed whose single parameter type, as reduced by
            // ArrayUtils.singleOrNull, equals Throwable.class.
            Method[] throwableMethods=Throwable.class.getMethods();
            Method addMethod=null;
            int len=throwableMethods.length;
            int idx=0;
            while(true){
                if(idx>=len){
                    break;
                }
                Method method=throwableMethods[idx];
                boolean isAddSuppressed="addSuppressed".equals(method.getName())&&
                        Objects.equals(ArrayUtils.singleOrNull(method.getParameterTypes()),Throwable.class);
                if(isAddSuppressed){
                    addMethod=method;
                    break;
                }
                idx++;
            }
            addSuppressedMethod = addMethod;
            Method getMethod=null;
            // getSuppressed is matched by name alone, and the first hit wins.
            for(Method method:throwableMethods){
                if("getSuppressed".equals(method.getName())){
                    getMethod=method;
                    break;
                }
            }
            getSuppressedMethod = getMethod;
        }

    }

    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Method method = SuppressedMethods.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // Any failure is rethrown as is, including the InvocationTargetException that invoke
            // wraps around an exception thrown by addSuppressed itself; a null method makes the
            // call a no-op.
            throw sneakyThrow(thrown);
        }
    }

    public Strategy createStrategy() {
        return new DefaultStrategy();
    }

    // Rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
