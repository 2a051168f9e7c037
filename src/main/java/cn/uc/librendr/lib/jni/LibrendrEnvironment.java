package cn.uc.librendr.lib.jni;

public class LibrendrEnvironment {
    /**
     * Set resource root path
     *
     * @param path  resource root path
     */
    public static native void setResourceRootPath(String path);
}
