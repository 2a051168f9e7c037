// Stands for the page framework's @FragmentLayout (net.neevek easyfragment), which no registry serves.
package net.neevek.android.lib.easyfragment.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The layout a page inflates, and the id of the container it is inflated into. The layout goes
 * under any of value, layout or layoutId; the container under container or containerId.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FragmentLayout {
    int value() default 0;

    int layout() default 0;

    int layoutId() default 0;

    int container() default 0;

    int containerId() default 0;
}
