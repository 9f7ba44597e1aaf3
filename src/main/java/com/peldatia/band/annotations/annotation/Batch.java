/*
 * Method marker for a batched call: the default path carries the batch in a {payload} placeholder,
 * with the CONDITIONAL scheme and mocking off.
 */
package com.peldatia.band.annotations.annotation;

import com.peldatia.band.annotations.api.Scheme;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Batch {
    String value() default "/batch_v1?payload={payload}";

    Scheme scheme() default Scheme.CONDITIONAL;

    boolean isMockable() default false;
}
