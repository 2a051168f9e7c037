// Stands for the page framework's @BindViewId injector (net.neevek easyfragment), which no registry serves.
package net.neevek.android.lib.easyfragment.util;

import android.view.View;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * Sets each field annotated with {@link BindViewId} to the view the finder gives for its id.
 */
public class BindViewInjector {

    /**
     * Binds the fields declared by {@code cls}, and with {@code includeSuperClasses} those of its
     * superclasses too, up to the Android classes. A missing view
     * throws unless the field is optional.
     */
    public static void bind(Class<?> cls, Object target, ViewFinder finder, boolean includeSuperClasses)
            throws InvocationTargetException, IllegalAccessException, NoSuchMethodException, InstantiationException {
        for (Class<?> c = cls; c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindViewId bindViewId = field.getAnnotation(BindViewId.class);
                if (bindViewId == null) {
                    continue;
                }
                int id = idOf(bindViewId);
                View view = finder.findView(id);
                if (view == null) {
                    if (bindViewId.optional()) {
                        continue;
                    }
                    throw new IllegalStateException("View not found for field " + c.getName() + "." + field.getName());
                }
                field.setAccessible(true);
                field.set(target, view);
            }
            if (!includeSuperClasses) {
                break;
            }
        }
    }

    private static int idOf(BindViewId bindViewId) {
        if (bindViewId.value() != 0) {
            return bindViewId.value();
        }
        return bindViewId.id() != 0 ? bindViewId.id() : bindViewId.viewId();
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }
}
