package com.raldano.kit.api.cache;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a call method with its cache mode. Runtime retention lets the mode be read reflectively.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Cache {
    /**
     * Return the cache mode for the call whose response should be saved.
     *
     * @return The cache mode for the call whose response should be saved.
     */
    CacheMode value() default CacheMode.DEFAULT;
}
