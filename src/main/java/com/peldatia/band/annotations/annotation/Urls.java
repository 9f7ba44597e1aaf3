/*
 * Type-level host marker like Apis, kept in class files but not at runtime.
 */
package com.peldatia.band.annotations.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Urls {
    String host();
}
