/*
 * Describes one stream of a title (video, audio or graphics) by its stream number, sub-path id and
 * numeric coding type, together with the disc, title, play list and play item it belongs to. It is
 * built either from explicit values or by parsing a BD locator's first component tag. Both
 * constructors look up the owning Service through SIManager and hand it to the superclass. The
 * numeric coding type drives getCodingType, getStreamType and getName, and getLocator rebuilds a
 * locator from the stored ids and tags.
 */
package com.syrafen.bluray.ti;

import com.sun.tv.receiver.Settings;
import com.sun.tv.si.ServiceComponentImpl;

import java.util.Date;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.SIManager;
import javax.tv.service.Service;
import javax.tv.service.navigation.StreamType;

import org.bluray.net.BDLocator;
import org.bluray.ti.CodingType;
import org.bluray.ti.TitleComponent;
import org.bluray.ti.TitleInformationType;

/**
 * A <code>TitleComponent</code> specifies a stream
 * within a Title.
 * The Clip AV Stream Number, Sub-Path ID,
 * Coding type and language, if any, are available from this
 * class.
 */
public class TitleComponentImpl extends ServiceComponentImpl implements org.bluray.ti.TitleComponent {
    private static final boolean DEBUG = false;

    private String mDiscId;
    private int mStreamNumber;
    private int mSubPathId;
    /**
     * Raw coding-type code. Only the values switched on in getCodingType are recognised; any other
     * code yields null there and in getStreamType, and no label in getName.
     */
    private int mCodingType;
    private int mTitleNum;
    private int mPlayListId;
    private int mPlayItemId;

    /**
     * Component tags used by getLocator; the first tag carries the stream number after a type
     * prefix.
     */
    private String mComponentTags[];

    protected TitleComponentImpl(String discId, int streamNum, int subPathId, int codingType, String language,
                    int titleNum, int playListId, int playItemId, String streamTypeId) throws SecurityException, javax.tv.locator.InvalidLocatorException, org.davic.net.InvalidLocatorException {
        super(null,
                language,
                null,
                SIManager.createInstance().getService(new BDLocator("bd://"+Integer.toHexString(titleNum))),
                null,
                TitleInformationType.BD_ROM,
                false,
                new Date(System.currentTimeMillis()));

        mDiscId = discId;
        mStreamNumber = streamNum;
        mSubPathId = subPathId;
        mCodingType = codingType;

        mTitleNum  = titleNum;
        mPlayListId = playListId;
        mPlayItemId = playItemId;

        mComponentTags = new String[1];
        // Builds a single tag by concatenation, e.g. streamTypeId "A1:" with stream 2 gives
        // "A1:2", which the locator constructor parses back to stream number 2.
        mComponentTags[0]= streamTypeId+streamNum;
    }

    public TitleComponentImpl(BDLocator bdLocator) throws SecurityException, javax.tv.locator.InvalidLocatorException {

        // The language comes from the receiver's preferred-language setting, not from the locator.
        super(null, Settings.PreferredLanguage,
              null,
              SIManager.createInstance().getService(bdLocator),
              null,
              TitleInformationType.BD_ROM,
              false,
              new Date(System.currentTimeMillis()));

        mComponentTags = bdLocator.getComponentTags();
        // At least one component tag is required; a null or empty tag array fails here with an
        // exception.
        String tag = mComponentTags[0];
        // skip the stream type prefix of the component tag
        int index = 0;
        if (tag.startsWith("V1:")) {
            index = 3;
        } else if (tag.startsWith("V2:")) {
            index = 3;
        } else if (tag.startsWith("A1:")) {
            index = 3;
        } else if (tag.startsWith("A2:")) {
            index = 3;
        } else if (tag.startsWith("P:")) {
            index = 2;
        }
        // An unrecognised prefix leaves index 0, so the whole tag must then be a decimal number;
        // e.g. "P:3" gives 3, while "X:3" throws NumberFormatException.
        mStreamNumber = Integer.parseInt(tag.substring(index));
        // The sub-path id is not taken from the locator and is set to 0.
        mSubPathId = 0;
        // the tag names the stream's kind, not its coding: the kind's first coding type (video MPEG2, audio LPCM, subtitles PG)
        mCodingType = tag.startsWith("A") ? 0x80 : (tag.startsWith("P:") ? 0x90 : 0x02);
        // The remaining ids come straight from the locator, so getLocator reproduces them together
        // with the same tags.
        mDiscId = bdLocator.getDiscId();
        mTitleNum = bdLocator.getTitleNumber();
        mPlayListId = bdLocator.getPlayListId();
        mPlayItemId = bdLocator.getPlayItemId();
    }

    /**
     * Gets a Clip AV Stream Number.
     * @return a Clip AV Stream number
     */
     public int getStreamNumber() {
        return mStreamNumber;
    }

    /**
     * Gets a Sub-Path ID.
     * @return a Sub-Path ID
     */
     public int getSubPathId() {
        return mSubPathId;
    }

    /**
     * Gets coding type of this stream.
     * @return coding type.
     */
     public CodingType getCodingType() {

        // Maps the stored code to a CodingType. Both 0x84 and 0xa1 give DOLBY_DIGITAL_PLUS_AUDIO,
        // and an unlisted code returns null.
        switch (mCodingType) {
            case 0x02:
                return CodingType.MPEG2_VIDEO;
            case 0x1b:
                return CodingType.MPEG4_AVC_VIDEO;
            case 0xea:
                return CodingType.SMPTE_VC1_VIDEO;
            case 0x80:
                return CodingType.LPCM_AUDIO;
            case 0x81:
                return CodingType.DOLBY_AC3_AUDIO;
            case 0x82:
                return CodingType.DTS_AUDIO;
            case 0x83:
                return CodingType.DOLBY_LOSSLESS_AUDIO;
            case 0x84:
                return CodingType.DOLBY_DIGITAL_PLUS_AUDIO;
            case 0x85:
                return CodingType.DTS_HD_AUDIO_EXCEPT_XLL;
            case 0x86:
                return CodingType.DTS_HD_AUDIO_XLL;
            case 0xa1:
                return CodingType.DOLBY_DIGITAL_PLUS_AUDIO;
            case 0xa2:
                return CodingType.DTS_HD_AUDIO;
            case 0x90:
                return CodingType.PRESENTATION_GRAPHICS;
            case 0x91:
                return CodingType.INTERACTIVE_GRAPHICS;
            case 0x92:
                return CodingType.TEXT_SUBTITLE;

            default:
                return null;
        }
    }

    // Javadoc inherited
    public Service getService() {
        // Returns the Service that was looked up in the constructor.
        return super.getService();
    }


    // Javadoc inherited
    public StreamType getStreamType() {
        // Groups the codes by kind: three video codes, nine audio codes, 0x90 and 0x92 as
        // subtitles, 0x91 (interactive graphics) as data, and anything else as null.
        if(mCodingType == 0x02 ||
           mCodingType == 0x1b ||
           mCodingType == 0xea ) {
            return StreamType.VIDEO;
        }
        else if(mCodingType == 0x80 ||
                mCodingType == 0x81 ||
                mCodingType == 0x82 ||
                mCodingType == 0x83 ||
                mCodingType == 0x84 ||
                mCodingType == 0x85 ||
                mCodingType == 0x86 ||
                mCodingType == 0xa1 ||
                mCodingType == 0xa2) {
            return StreamType.AUDIO;
        }
        else if(mCodingType == 0x90 ) {
            return StreamType.SUBTITLES;
        }
        else if(mCodingType == 0x91 ) {
            return StreamType.DATA;
        }
        else if(mCodingType == 0x92 ) {
            return StreamType.SUBTITLES;
        }
        else {
            return null;

        }
    }


    // Javadoc inherited
    public String getName() {
        // Builds "<language> <coding label> stream", e.g. language "eng" with code 0x81 gives "eng
        // DOLBY_AC3_AUDIO stream". An empty language drops the prefix, and an unknown code leaves
        // only the language plus a trailing space, or an empty string.
        String language = getAssociatedLanguage();
        String name = "";
        if (language.length() > 0 ) {
            name += language + " ";
        }
        switch (mCodingType) {
            case 0x02:
                name += "MPEG2_VIDEO stream";
                break;
            case 0x1b:
                name += "MPEG4_AVC_VIDEO stream";
                break;
            case 0xea:
                name += "SMPTE_VC1_VIDEO stream";
                break;
            case 0x80:
                name += "LPCM_AUDIO stream";
                break;
            case 0x81:
                name += "DOLBY_AC3_AUDIO stream";
                break;
            case 0x82:
                name += "DTS_AUDIO stream";
                break;
            case 0x83:
                name += "DOLBY_LOSSLESS_AUDIO stream";
                break;
            case 0x84:
                name += "DOLBY_DIGITAL_PLUS_AUDIO stream";
                break;
            case 0x85:
                name += "DTS_HD_AUDIO_EXCEPT_XLL stream";
                break;
            case 0x86:
                name += "DTS_HD_AUDIO_XLL stream";
                break;
            case 0xa1:
                name += "DOLBY_DIGITAL_PLUS_AUDIO stream";
                break;
            case 0xa2:
                name += "DTS_HD_AUDIO stream";
                break;
            case 0x90:
                name += "PRESENTATION_GRAPHICS stream";
                break;
            case 0x91:
                name += "INTERACTIVE_GRAPHICS stream";
                break;
            case 0x92:
                name += "TEXT_SUBTITLE stream";
                break;

            default:
                break;
        }
        return name;
    }


    // Javadoc inherited
    public Locator getLocator() {
        BDLocator locator = null;
        try {
            // Passes -1 and the stored tags; if the locator is rejected, its stack trace is
            // printed and null is returned.
            locator = new BDLocator(mDiscId, mTitleNum, mPlayListId, mPlayItemId, -1, mComponentTags);
        } catch (org.davic.net.InvalidLocatorException e) {
            e.printStackTrace();
        }
        return locator;
     }
}
