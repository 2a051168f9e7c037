/*
 * Decides whether a list-item binder with a given style should handle an item that asks for a
 * requested style. Each item kind has a fixed array of supported styles; an unsupported request
 * falls back to the array's last entry, and a binder matches only if its style equals the resolved
 * one. So exactly one style per kind wins for any request.
 */
package com.welvitix.android.module.community.pojo.style;

public class SupportStyle {

    /**
     * Video post supported styles.
     */
    private static final int[] VIDEO_POST_SUPPORT_STYLES = {1, 2, 3};

    /**
     * Picture supported styles.
     */
    private static final int[] PICTURE_SUPPORT_STYLES = {0};

    /**
     * Game supported styles.
     */
    private static final int[] GAME_SUPPORT_STYLES = {1, 2, 3, 4};

    /**
     * Game video supported styles.
     */
    private static final int[] GAME_VIDEO_SUPPORT_STYLES = {1, 2};

    /**
     * Ad supported styles.
     */
    private static final int[] AD_SUPPORT_STYLES = {1, 2, 3};

    /**
     * Returns the requested style if supported, otherwise the last supported style.
     */
    private static int getAvailableStyle(int[] supportStyles, int requestedStyle) {
        // Linear search over the small array; each int is boxed to Integer for the comparison, and
        // == then unboxes it, so values are compared rather than references.
        int result;
        boolean supported = false;
        for (Integer style : supportStyles) {
            if (style == requestedStyle) {
                supported = true;
                break;
            }
        }
        // Example: a video post request for style 5 is not in {1, 2, 3}, so the result becomes the
        // default 3.
        if (supported) {
            result = requestedStyle;
        } else {
            result = getDefaultStyle(supportStyles);
        }
        return result;
    }

    private static int getDefaultStyle(int[] supportStyles) {
        // Takes the last element, so every supported-styles array must be non-empty; an empty one
        // would throw ArrayIndexOutOfBoundsException.
        return supportStyles[supportStyles.length - 1];
    }

    private static boolean isItemBinderStyleAvailable(int[] supportStyles, int style,
                                                      int requestedStyle) {
        // True only for the one style the request resolves to. For example,
        // isGameStyleAvailable(4, 9) is true because 9 falls back to 4, while
        // isGameStyleAvailable(1, 2) is false.
        return getAvailableStyle(supportStyles, requestedStyle) == style;
    }

    public static boolean isVideoPostStyleAvailable(int style, int requestedStyle) {
        return isItemBinderStyleAvailable(VIDEO_POST_SUPPORT_STYLES, style, requestedStyle);
    }

    public static boolean isPictureStyleAvailable(int style, int requestedStyle) {
        // Pictures support only style 0, so any requested style resolves to 0 and only a binder
        // with style 0 matches.
        return isItemBinderStyleAvailable(PICTURE_SUPPORT_STYLES, style, requestedStyle);
    }

    public static boolean isGameStyleAvailable(int style, int requestedStyle) {
        return isItemBinderStyleAvailable(GAME_SUPPORT_STYLES, style, requestedStyle);
    }

    public static boolean isGameVideoStyleAvailable(int style, int requestedStyle) {
        return isItemBinderStyleAvailable(GAME_VIDEO_SUPPORT_STYLES, style, requestedStyle);
    }

    public static boolean isAdStyleAvailable(int style, int requestedStyle) {
        return isItemBinderStyleAvailable(AD_SUPPORT_STYLES, style, requestedStyle);
    }
}
