package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a value that platform code has recently declared non-null. */
@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNonNull {
}
