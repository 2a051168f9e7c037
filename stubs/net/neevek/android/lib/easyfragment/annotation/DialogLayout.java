// Stands for the page framework's @DialogLayout (net.neevek easyfragment), which no registry serves.
package net.neevek.android.lib.easyfragment.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The layout a page shows as an overlay over the page below it, under value, layout or layoutId.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DialogLayout {
    int value() default 0;

    int layout() default 0;

    int layoutId() default 0;
}
