/*
 * Marks an API type with its host; CLASS retention keeps it out of runtime reflection.
 */
package com.peldatia.band.annotations.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Apis {
    String host();
}
