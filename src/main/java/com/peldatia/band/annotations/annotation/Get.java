/*
 * Method marker for a GET call with a required path. The scheme defaults to CONDITIONAL and
 * mocking is off; it also holds a checksumAlgorithm string.
 */
package com.peldatia.band.annotations.annotation;

import com.peldatia.band.annotations.api.Scheme;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Get {
    String value();

    Scheme scheme() default Scheme.CONDITIONAL;

    boolean isMockable() default false;

    String checksumAlgorithm() default "";
}
