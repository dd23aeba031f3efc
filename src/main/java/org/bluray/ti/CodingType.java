/*
 * Fixed set of named constants for video, audio, graphics and subtitle codings, with one shared
 * instance per kind. The class does not override equals, so two values match only when they are
 * the same object; compare against the constants with ==. toString returns the stored name.
 */
package org.bluray.ti;

public class CodingType {
    public static final CodingType MPEG2_VIDEO = new CodingType("MPEG2_VIDEO");
    public static final CodingType MPEG4_AVC_VIDEO = new CodingType("MPEG4_AVC_VIDEO");
    public static final CodingType SMPTE_VC1_VIDEO = new CodingType("SMPTE_VC1_VIDEO");
    public static final CodingType LPCM_AUDIO = new CodingType("LPCM_AUDIO");
    public static final CodingType DOLBY_AC3_AUDIO = new CodingType("DOLBY_AC3_AUDIO");
    public static final CodingType DTS_AUDIO = new CodingType("DTS_AUDIO");
    public static final CodingType DOLBY_LOSSLESS_AUDIO = new CodingType("DOLBY_LOSSLESS_AUDIO");
    public static final CodingType DOLBY_DIGITAL_PLUS_AUDIO = new CodingType("DOLBY_DIGITAL_PLUS_AUDIO");
    public static final CodingType DTS_HD_AUDIO = new CodingType("DTS_HD_AUDIO");
    public static final CodingType DTS_HD_AUDIO_EXCEPT_XLL = new CodingType("DTS_HD_AUDIO_EXCEPT_XLL");
    public static final CodingType DTS_HD_AUDIO_XLL = new CodingType("DTS_HD_AUDIO_XLL");
    public static final CodingType PRESENTATION_GRAPHICS = new CodingType("PRESENTATION_GRAPHICS");
    public static final CodingType INTERACTIVE_GRAPHICS = new CodingType("INTERACTIVE_GRAPHICS");
    public static final CodingType TEXT_SUBTITLE = new CodingType("TEXT_SUBTITLE");

    private String mName;

    /**
     * The constructor is protected, so new kinds can come only from this package or from
     * subclasses. The name is stored unchecked, so a null name makes toString return null.
     */
    protected CodingType(String name) {
        mName = name;
    }

    public String toString() {
        return mName;
    }
}
