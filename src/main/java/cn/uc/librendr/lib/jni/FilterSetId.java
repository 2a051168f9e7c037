/*
 * Enumerates the filter sets that the renderer and the muxer accept, each pairing a display name
 * with a numeric id. Callers pass ordinal() across JNI, and valueOf(int) maps such a number back
 * to a constant. Because the ids run from 0 to 53 in declaration order, each id equals its
 * ordinal.
 */
package cn.uc.librendr.lib.jni;

/**
 *    ID for filter sets currently available
 */
public enum FilterSetId {
    /**
     * Display names are not unique: "Fast Motion" appears at ids 2 and 15, and "Slow Motion" at
     * ids 3 and 32, so look constants up by id or ordinal, not by name.
     */
    FILTER_SET_NONE("None", 0),
    FILTER_SET_AMAZING("Amazing", 1),
    FILTER_SET_FAST_MOTION("Fast Motion", 2),
    FILTER_SET_SLOW_MOTION("Slow Motion", 3),
    FILTER_SET_ZOOMIN("Zoom In", 4),
    FILTER_SET_SHAKE("Shake", 5),
    FILTER_SET_SHAKE_IN("Shake In", 6),

    FILTER_BLUR_HORIZONTAL("BlurHorizontal", 7),
    FILTER_BLUR_VERTICAL("BlurVertical", 8),
    FILTER_BRIGHTNESS("Brightness", 9),
    FILTER_BULGE_DISTORTION("Bulge Distortion", 10),
    FILTER_CGA_COLOR_SPACE("CGA Color Space", 11),
    FILTER_COLOR_INVERT("Color Invert", 12),
    FILTER_CONTRAST("Contrast", 13),
    FILTER_CROSS_HATCH("Cross Hatch", 14),
    FILTER_FAST_MOTION("Fast Motion", 15),
    FILTER_GLASS_SHPERE("Glass Shpere", 16),
    FILTER_GRAYSCALE("Grayscale", 17),
    FILTER_HALF_TONE("Half Tone", 18),
    FILTER_HIGHLIGHT_SHADOW("Highlight Shadow", 19),
    FILTER_HUE("Hue", 20),
    FILTER_KUWAHARA("Kuwakara", 21),
    FILTER_LAPLACIAN("Laplacian", 22),
    FILTER_LEVELS("Levels", 23),
    FILTER_MONOCHROME("Monochrome", 24),
    FILTER_PIXELATION("Pixelation", 25),
    FILTER_POSTERIZE("Posterize", 26),
    FILTER_PULSE("Pulse", 27),
    FILTER_RGB("RGB", 28),
    FILTER_ROTATE("Rotate", 29),
    FILTER_SATURATION("Saturation", 30),
    FILTER_SEPIA("Sepia", 31),
    FILTER_SLOW_MOTION("Slow Motion", 32),
    FILTER_SHARPEN("Sharpen", 33),
    FILTER_SPHERE_REFRACTION("Sphere Refraction", 34),
    FILTER_STYLIZE("Stylize", 35),
    FILTER_TEXTURE_MAPPING("Texture Mapping", 36),
    FILTER_TOON("Toon", 37),
    FILTER_VIDEO_OVERLAY("Video Overlay", 38),
    FILTER_VIGNETTE("Vignette", 39),
    FILTER_WHITE_BALANCE("White Balance", 40),
    FILTER_ZOOM_PAN("ZoomPan", 41),
    FILTER_SHIFT_RGB("Shift RGB", 42),
    FILTER_SPLIT_WINDOW("Split Window", 43),
    FILTER_PARTICLE_SYSTEM("Particle System", 44),
    FILTER_PARTICLE_FIRE("Particle Fire", 45),
    FILTER_SHOOT_CLOSEUP("Shoot CloseUp", 46),
    FILTER_CARTOON("Cartoon", 47),
    FILTER_VIDEO_OVERLAY_MIX("Video Overlay Mix", 48),
    FILTER_FOCUS("Focus", 49),
    FILTER_WAVE("Wave", 50),
    FILTER_PUNCHLINE("Punchline", 51),
    FILTER_FRAME_SHIFT("Frame Shift", 52),
    FILTER_TRAP("Trap", 53)
    ;

    private String name;
    /**
     * Equal to ordinal() for every constant, so keep the ids contiguous and in declaration order
     * when adding constants, because valueOf(int) indexes by position.
     */
    private int id;

    FilterSetId(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    /**
     * Cached once, because values() returns a fresh array copy on every call.
     */
    private static FilterSetId[] mFilterSetIds = values();

    /**
     * Overloads the generated valueOf(String). For example, valueOf(9) returns FILTER_BRIGHTNESS,
     * while -1 or 54 throws IndexOutOfBoundsException instead of returning null.
     */
    public static FilterSetId valueOf(int ordinal) {
        if (ordinal < 0 || ordinal >= mFilterSetIds.length) {
            throw new IndexOutOfBoundsException("Invalid ordinal");
        }
        return mFilterSetIds[ordinal];
    }
}
