package org.bluray.ti;

import com.syrafen.bluray.ti.DiscImpl;

public class DiscManager {
    private static DiscManager mInstance = new DiscManager();

    protected DiscManager() {
    }

    public static DiscManager getDiscManager() {
        return mInstance;
    }

    public Disc getCurrentDisc() {
        // DiscImpl reads the id of the disc in the drive when it is created
        return new DiscImpl();
    }
}
