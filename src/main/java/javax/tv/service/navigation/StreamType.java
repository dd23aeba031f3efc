/*
 * Type-safe enumeration of stream kinds: four shared constants, each printing its own name.
 */
package javax.tv.service.navigation;

public class StreamType {
    /**
     * equals is not overridden, so two StreamTypes are equal only when they are the same object,
     * as with these constants.
     */
    public static final StreamType VIDEO = new StreamType("VIDEO");
    public static final StreamType AUDIO = new StreamType("AUDIO");
    public static final StreamType DATA = new StreamType("DATA");
    public static final StreamType SUBTITLES = new StreamType("SUBTITLES");

    private String mName;

    protected StreamType(String name) {
        mName = name;
    }

    public String toString() {
        return mName;
    }
}
