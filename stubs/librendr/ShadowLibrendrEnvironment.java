// Stand-in for the native library "rendr" (its LibrendrEnvironment part) under Robolectric, listed
// in robolectric.properties: keeps the resource root the app sets.
package librendr;

import cn.uc.librendr.lib.jni.LibrendrEnvironment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(LibrendrEnvironment.class)
public class ShadowLibrendrEnvironment {

    static String resourceRootPath;

    @Implementation
    protected static void setResourceRootPath(String path) {
        resourceRootPath = path;
    }

    @Resetter
    public static void reset() {
        resourceRootPath = null;
    }
}
