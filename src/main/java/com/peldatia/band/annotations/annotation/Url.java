/*
 * Method marker with a required value; its scheme defaults to HTTP, not the CONDITIONAL default of
 * Get, Post and Batch.
 */
package com.peldatia.band.annotations.annotation;

import com.peldatia.band.annotations.api.Scheme;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Url {
    String value();

    Scheme scheme() default Scheme.HTTP;
}
