/*
 * Returns true when every argument is null, and also when the argument array is null or empty.
 */
package cn.uc.com.pushchannel.core.utils.b;

public class ObjectUtils {

    public static boolean allNull(Object... objects) {
        if (objects != null) {
            for (Object object : objects) {
                if (object != null) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }
}
