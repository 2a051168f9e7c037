// Stands for the page framework's @BindViewId (net.neevek easyfragment), which no registry serves.
package net.neevek.android.lib.easyfragment.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field bound to the view with this id (under value, id or viewId). A view that is not found is
 * an error unless the field is optional.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindViewId {
    int value() default 0;

    int id() default 0;

    int viewId() default 0;

    boolean optional() default false;
}
