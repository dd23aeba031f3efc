package com.jalbevio.bluray.online;

/**
 * In AACS, enabling playback is defined as verifying the existence, or the non-existence, of the pre-recorded 
 * "Media Key File" on a playback device to enable or to disable playback. In AACS, a verified content 
 * certificate is necessary to create/install a Media Key File.
 */
public class EnablePermission
{
    /**
     * The EnablePermission constructor
     * 
     * @param title_id The title identifier, as returned by the
     *        org.bluray.ti.TitleInfo.getTitle() method.
     */
    public EnablePermission(int title_id)
    {
        mTitleID = title_id;
    }
    /**
     * Get a nonce.
     * 
     * @return The byte array of a 16-byte nonce. If the nonce cannot be obtained this method returns null.
     */
    public byte[] getNonce()
    {
        return nativeGetNonce(mTitleID);
    }
    /*
     * implementation Note: the generated nonce will be returned to the Java level by nativeGetNonce(). 
     */
    private native byte[] nativeGetNonce(int title_id);

    /**
     * Sets the reply to the permission check request issued from the content.
     * 
     * @param message A reply message that is created and signed for the nonce provided by the getNonce method.
     * @throws java.lang.NullPointerException if the message is null.
     * @return true if the permission is successfully set, otherwise returns false. 
     */
    public boolean setPermission(byte[] message)
    {
        byte[] b = new byte[16];
        b[0] = (byte)0;
        b[1] = (byte)0;
        b[2] = (byte)0;
        b[3] = (byte)0;
        b[4] = (byte)0;
        b[5] = (byte)0;
        b[6] = (byte)0;
        b[7] = (byte)0;
        b[8] = (byte)0;
        b[9] = (byte)0;
        b[10] = (byte)0;
        b[11] = (byte)0;
        b[12] = (byte)0;
        b[13] = (byte)0;
        b[14] = (byte)0;
        b[15] = (byte)0;

        if( message == null )
        {
            // pass an all-zero reply to the native side before rejecting the null message
            nativeSetPermission(mTitleID, b);
            throw new NullPointerException();
        }
        return( nativeSetPermission(mTitleID, message) );
    }
    /*
     * implementation Note: the reply from content will be passed to the Java level as a byte array parameter. 
     * The implementation should verify if the reply is valid or not.
     */
    private native boolean nativeSetPermission(int title_id, byte[] decrypted_message);

    /**
     * Checks the current state of the permission of the title.
     * 
     * @return true if the permission for playing this title is currently set, otherwise false. 
     */
    public boolean checkPermission()
    {
        return( nativeCheckPermission(mTitleID) );
    }
    /*
     * implementation Note: the implementation should check if the current title has the permission 
     * to be played. (set by setPermission method, and has not been erased.)
     */
    private native boolean nativeCheckPermission(int title_id);

    /**
     * Indicates whether the permission is cacheable or not.
     * 
     * @return Returns true if the permission is cacheable, otherwise it returns false.
     */
    public boolean isCacheable()
    {
        return nativeIsCacheable();
    }

    private native boolean nativeIsCacheable(); 

    private int mTitleID = 0;
}
