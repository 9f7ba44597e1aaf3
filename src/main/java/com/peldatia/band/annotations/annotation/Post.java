/*
 * Method marker for a POST call with a required path, defaulting to the CONDITIONAL scheme with
 * mocking off.
 */
package com.peldatia.band.annotations.annotation;

import com.peldatia.band.annotations.api.Scheme;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Post {
    String value();

    Scheme scheme() default Scheme.CONDITIONAL;

    boolean isMockable() default false;
}
