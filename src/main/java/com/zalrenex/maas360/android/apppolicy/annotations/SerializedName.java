/*
 * Field annotation kept at runtime, so reflection can read value(), the key each model field is
 * bound to.
 */
package com.zalrenex.maas360.android.apppolicy.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedName {
    String value() default "";
}
