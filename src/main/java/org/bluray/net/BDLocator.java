package org.bluray.net;

import com.syrafen.bluray.ti.TitleImpl;
import com.syrafen.bluray.ti.selection.TitleManager;

import org.bluray.ti.Disc;
import org.bluray.ti.DiscManager;

/**
 * Instances are only built through the public constructors, so a missing disc id or title number
 * is looked up from the current disc and title when the locator is created, not when it is used.
 */
public class BDLocator extends org.davic.net.Locator implements javax.tv.locator.Locator{

    private static final boolean DEBUG = false;
    private static final boolean DEBUG_STACK = false;
    private BDLocator() {}

    /**
     * Accepts only text that the grammar below matches in full, except for the dripfeed
     * alternative. Any grammar failure, and any captured number outside its range, raises
     * InvalidLocatorException.
     */
    public BDLocator(String url) throws org.davic.net.InvalidLocatorException {
        mUrl = url;

        class Parser {
            /**
             * Matching happens inside the constructor. If the top rule fails, no Parser object
             * escapes and the captured buffers are discarded.
             */
            public Parser(String url) throws org.davic.net.InvalidLocatorException {
                reset();
                this.url = url;
                pos = 0;
                if (!bd_url()) {
                    throw new org.davic.net.InvalidLocatorException();
                }
            }

            /**
             * The input text and the cursor shared by every grammar rule. Each rule reads from pos
             * and moves it forward on success.
             */
            public String url;
            public int pos;

            /**
             * One buffer per URL field. A buffer that is still empty after parsing means that
             * field was not present.
             */
            public StringBuffer mDiscId = new StringBuffer();
            public StringBuffer mTitleNumber = new StringBuffer();
            public StringBuffer mPlayListId = new StringBuffer();
            public StringBuffer mPlayItemId = new StringBuffer();
            public StringBuffer mMarkId = new StringBuffer();
            public StringBuffer mJARId = new StringBuffer();
            public StringBuffer mSoundId = new StringBuffer();
            public StringBuffer mAbsPath = new StringBuffer();
            public StringBuffer mComponentTag0 = new StringBuffer();
            public StringBuffer mComponentTag1 = new StringBuffer();

        /**
         * An empty buffer maps to -1, the same absent marker the int fields use. For example, an
         * empty play item buffer yields -1, while "00012" in base 10 yields 12.
         */
        public int getInt(StringBuffer value, int radix) {
           if (value.length() == 0) { return -1; }
           return Integer.parseInt(value.toString(), radix);
        }

        /**** BEGIN grammar ****/

         /**
         * Returns true if, from pos, it can parse a bd URL
         * from the BDLocator String.
         */
         boolean bd_url() {
          // The bd form must consume the whole string (pos == url.length()). The dripfeed form
          // only needs the prefix to match, and because bd_scheme fails first on such input, no
          // buffer is filled.
          return
                  attempt(pos, (bd_scheme() && literal(":") && bd_disc_path() && pos == url.length()))
                  || dripfeed();
         }

         /**
          * Matches only the fixed prefix and ignores whatever follows it.
          */
         boolean dripfeed() {
          return literal("dripfeed://");
         }
         boolean bd_scheme() {
          return literal("bd");
         }
         boolean bd_disc_path() {
          return attempt(pos,
                                 literal("//") &&
                                 (attempt(pos, disc_title_number() &&
                                          optional(attempt(pos, literal(".") &&
                                                           bd_playlist()))
                                  ) ||
                                  bd_item()
                                  )
                             );
         }

         boolean bd_item() {
          return attempt(pos,
                      bd_playlist() ||
                      bd_jarfile() ||
                      bd_sound()
                     );
         }
         boolean disc_title_number() {
          return
                (attempt(pos, disc_id() &&
                        optional(attempt(pos, literal(".") &&
                                         title_number()))) ||
                title_number());
         }


         /**
          * Requires exactly 32 hex digits.
          */
         boolean disc_id() {
          return digits(mDiscId, hex, 32, 32);
         }
         boolean title_number() {
          return digits(mTitleNumber,hex,1,4);
         }

         /**
          * After the playlist id, one optional ".ITEM:" or ".MARK:" part may follow, and then an
          * optional "." with one or two component tags separated by "&".
          */
         boolean bd_playlist() {
          return attempt(pos,
                        literal("PLAYLIST:") && playlist_id()
                        && optional(attempt(pos, literal(".") &&
                                            (playitem() ||
                                             playlistmark())))
                        && optional(attempt(pos, literal(".") &&
                                            component_tag(0) &&
                                          optional(literal("&") && component_tag(1)))));
         }
         boolean playlist_id() {
          return digits(mPlayListId, dec, 1, 5);
         }
         boolean playitem() {
          return attempt(pos, literal("ITEM:") && playitem_id());
         }
         boolean playitem_id() {
          return digits(mPlayItemId, dec, 1, 5);
         }
         boolean playlistmark() {
          return attempt(pos, literal("MARK:") && PL_mark_id());
         }

         boolean PL_mark_id() {
          return digits(mMarkId, dec, 1, 5);
         }
         boolean bd_jarfile() {
          return attempt(pos, literal("JAR:") && jar_id() &&
                         optional(literal("/") && path_segments()));
         }
         boolean jar_id() {
          return digits(mJARId, dec, 1, 5);
         }
         boolean bd_sound() {
          return attempt(pos, literal("SOUND:") && sound_id());
         }
         boolean sound_id() {
          return digits(mSoundId, hex, 1, 2);
         }

         /**
          * A tag runs up to the next "&" or the end of the URL, so dots after it become part of
          * the tag text.
          */
         boolean component_tag(int i) {
          return until(i == 0 ? mComponentTag0 : mComponentTag1, "&");
         }

         /**
          * Passing an empty stop set makes until take the rest of the URL. For "JAR:00001/a/b" the
          * buffer holds "a/b", because literal("/") already consumed the slash.
          */
         boolean path_segments() {
          return until(mAbsPath, "");
         }


        /* These support the grammar */

        void reset() {
            // The buffers are newly built when this runs, so clearing them starts every parse from
            // empty fields.
            mDiscId.setLength(0);
            mTitleNumber.setLength(0);
            mPlayListId.setLength(0);
            mPlayItemId.setLength(0);
            mMarkId.setLength(0);
            mJARId.setLength(0);
            mSoundId.setLength(0);
            mAbsPath.setLength(0);
            mComponentTag0.setLength(0);
            mComponentTag1.setLength(0);
        }


        /**
         * Advances the cursor only on an exact match, so a failed literal leaves pos unchanged.
         */
        boolean literal(String s) {
          if (url.startsWith(s, pos) == false){
              return false;
          }
          pos += s.length();
          return true;
        }


        final String dec = "0123456789";
        final String hex = "0123456789abcdefABCDEF";

        // The wrapped element is still evaluated for its side effects,
        // but an optional element always succeeds.
        boolean optional(boolean b) {
          return true;
        }

        /**
         * Consumes the longest run of the allowed characters and then checks its length. A run
         * that is too short or too long clears the buffer, but the cursor is left moved, so
         * callers wrap this in attempt to rewind.
         */
        boolean digits(StringBuffer value, String radixchars, int min, int max) {
          while (pos != url.length()) {
            char c = url.charAt(pos);
            if (radixchars.indexOf(c) == -1){
                break;
            }
            value.append(c);
            pos++;
          }
          // For example, title_number on "12345" reads five hex digits, exceeds the maximum of 4,
          // and fails.
          int len = value.length();
          if (len < min || len > max) {
            value.setLength(0);
            return false;
          }
          return true;
        }

        /**
         * Always succeeds, even when it consumes nothing, so an empty component tag or path still
         * counts as a match.
         */
        boolean until(StringBuffer value, String s) {
          while (pos != url.length()) {
            char c = url.charAt(pos);
            if (s.indexOf(c) != -1){
                break;
            }
            value.append(c);
            pos++;
          }
          return true;
        }

        /**
         * Java evaluates originalPos before the rule expression runs, so this captures the cursor
         * from before the attempt. On failure, the cursor goes back there and alternatives can
         * retry from the same point.
         */
        boolean attempt(int originalPos, boolean result) {
          if (result == false) { pos = originalPos; }
          return result;
        }

        /**** END grammar ****/
        }

        // Any text the grammar rejects makes this call throw, and then no field below is assigned.
        Parser parser = new Parser(url) ;

        // When the URL has no disc id, the id of the current disc is used, padded by getDiscId.
        mDiscId = parser.mDiscId.toString();
        if (mDiscId.length() == 0) {
            mDiscId = getDiscId(null);
        }

        // Title numbers are hexadecimal in the URL, so "a" becomes 10. Valid values are -1, 0
        // through TITLE_NUMBER_MAX, and TITLE_NUMBER_RESUME through TITLE_NUMBER_FIRST_PLAY; any
        // gap between them is rejected.
        int titleNumber = parser.getInt(parser.mTitleNumber, 16);
        if (titleNumber < -1 ||
            titleNumber > TitleImpl.TITLE_NUMBER_MAX && titleNumber < TitleImpl.TITLE_NUMBER_RESUME ||
            titleNumber > TitleImpl.TITLE_NUMBER_FIRST_PLAY)
        {
            throw new org.davic.net.InvalidLocatorException();
        }
        mTitleNumber = titleNumber;
        if (mTitleNumber == -1){
            mTitleNumber = TitleManager.getCurrentTitle();
        }

        // Playlist, play item, mark and JAR ids are decimal, while sound ids are hex. For example,
        // "0007f" would fail the decimal rule, whereas the sound id "7f" becomes 127, the highest
        // value allowed.
        int playListId = parser.getInt(parser.mPlayListId, 10);
        if (playListId < -1 || playListId > 1999) {
            throw new org.davic.net.InvalidLocatorException();
        }
        mPlayListId = playListId;

        int playItemId = parser.getInt(parser.mPlayItemId, 10);
        if (playItemId < -1 || playItemId > 998) {
          // The value 999 gets its own message, but it is rejected like any other out-of-range id.
          if (playItemId == 999) {
            throw new org.davic.net.InvalidLocatorException("older BD-ROM spec with invalid play item Id?");
          } else {
            throw new org.davic.net.InvalidLocatorException();
          }
        }
        mPlayItemId = playItemId;

        int markId = parser.getInt(parser.mMarkId, 10);
        if (markId < -1 || markId > 998) {
          if (markId == 999) {
            throw new org.davic.net.InvalidLocatorException("older BD-ROM spec with invalid mark Id?");
          } else {
            throw new org.davic.net.InvalidLocatorException();
          }
        }
        mMarkId = markId;

        int jarId = parser.getInt(parser.mJARId, 10);
        if (jarId < -1 || jarId > 99999) {
            throw new org.davic.net.InvalidLocatorException();
        }
        mJARId = jarId;

        int soundId = parser.getInt(parser.mSoundId, 16);
        if (soundId < -1 || soundId > 127) {
            throw new org.davic.net.InvalidLocatorException();
        }
        mSoundId = soundId;

        // Path text exists only for the JAR form; when it is absent, the field is null.
        mPathSegments = parser.mAbsPath.length() == 0 ? null : parser.mAbsPath.toString();

        // The array length follows how many tag buffers were filled: zero gives null, and one or
        // two gives that many entries. Each tag is checked by parseComponentTags.
        if (parser.mComponentTag0.length() == 0){
            mComponentTags = null;
        } else if (parser.mComponentTag1.length() == 0){
            mComponentTags = new String[1];
            mComponentTags[0] = parser.mComponentTag0.toString();
            parseComponentTags(mComponentTags);
        } else {
            mComponentTags = new String[2];
            mComponentTags[0] = parser.mComponentTag0.toString();
            mComponentTags[1] = parser.mComponentTag1.toString();
            parseComponentTags(mComponentTags);
        }
        // The external form is derived from the original URL text after all fields are set,
        // because normalize reads mDiscId and mTitleNumber.
        mUrlExternalForm = normalize(mUrl);
    }

    /**
     * Builds a title or playlist locator; pass -1 for a part that should be left out.
     */
    public BDLocator(String discId,
            int titleNumber,
            int playListId)
            throws org.davic.net.InvalidLocatorException {
        mUrl = new String("bd://" + DiscIdToString(discId) + ((discId == null) ? "" : ".") +
            TitleNumToString(titleNumber) + PlaylistNumToString((titleNumber != -1), playListId));

        // A null disc id is replaced by the current disc's id, and a given id is left-padded to 32
        // characters.
        mDiscId = getDiscId(discId);
        if (titleNumber < -1 ||
            titleNumber > TitleImpl.TITLE_NUMBER_MAX && titleNumber < TitleImpl.TITLE_NUMBER_RESUME ||
            titleNumber > TitleImpl.TITLE_NUMBER_FIRST_PLAY) {
                throw new org.davic.net.InvalidLocatorException();
        }
        mTitleNumber = titleNumber;
        if (mTitleNumber == -1){
            mTitleNumber = TitleManager.getCurrentTitle();
        }

        if (playListId < -1 || playListId > 1999) {
            throw new org.davic.net.InvalidLocatorException();
        }
        mPlayListId = playListId;

        // The rest only exist for detailed play locators
        mPlayItemId    = -1;
        mMarkId        = -1;
        mJARId         = -1;
        mSoundId       = -1;
        mPathSegments  = "/";

        mUrlExternalForm = normalize(mUrl);
    }

    /**
     * Extends the playlist form with a play item or a mark and with component tags. Play item and
     * mark are ".ITEM:n" and ".MARK:nnnnn" in the URL, and only the mark is padded to five digits.
     */
    public BDLocator(String discId, int titleNumber, int playListId, int playItemId,
                     int markId, String[] componentTags)
            throws org.davic.net.InvalidLocatorException {

        mUrl = new String("bd://" + DiscIdToString(discId) + ((discId == null) ? "" : ".") +
            TitleNumToString(titleNumber) + PlaylistNumToString((titleNumber != -1), playListId) +
            PlayitemNumToString(playItemId) + PlaylistMarkNumToString(markId)
            + ComponentTagsToString(componentTags));

        mDiscId = getDiscId(discId);
        if (titleNumber < -1 ||
            titleNumber > TitleImpl.TITLE_NUMBER_MAX && titleNumber < TitleImpl.TITLE_NUMBER_RESUME ||
            titleNumber > TitleImpl.TITLE_NUMBER_FIRST_PLAY) {
                throw new org.davic.net.InvalidLocatorException();
        }
        mTitleNumber = titleNumber;
        if (mTitleNumber == -1){
            mTitleNumber = TitleManager.getCurrentTitle();
        }

        if (playListId < -1 || playListId > 1999) {
            throw new org.davic.net.InvalidLocatorException();
        }
        mPlayListId = playListId;

        if (playItemId < -1 || playItemId > 998) {
          if (playItemId == 999) {
            throw new org.davic.net.InvalidLocatorException("older BD-ROM spec with invalid play item Id?");
          } else {
            throw new org.davic.net.InvalidLocatorException();
          }
        }
        mPlayItemId = playItemId;

        if (markId < -1 || markId > 998) {
          if (markId == 999) {
            throw new org.davic.net.InvalidLocatorException("older BD-ROM spec with invalid mark Id?");
          } else {
            throw new org.davic.net.InvalidLocatorException();
          }
        }
        mMarkId = markId;
        // A play item and a mark are mutually exclusive.
        if (mMarkId != -1 && mPlayItemId != -1){
            throw new org.davic.net.InvalidLocatorException();
        }

        // The rest only exist for detailed play locators
        mJARId         = -1;
        mSoundId       = -1;
        mPathSegments  = "/";

        // The caller's array is stored as given. Component tags are only accepted together with a
        // play item.
        mComponentTags = componentTags;
        if (mComponentTags != null){
            parseComponentTags(mComponentTags);
        }
        if (mComponentTags != null && playItemId == -1){
            throw new org.davic.net.InvalidLocatorException();
        }

        mUrlExternalForm = normalize(mUrl);
    }

    /**
     * Builds a JAR or sound locator. The JAR id is padded to five decimal digits and the sound id
     * is written in hex, both directly after the title text.
     */
    public BDLocator(String discId, int titleNumber, int jarId, int soundId)
            throws org.davic.net.InvalidLocatorException {
        mUrl = new String("bd://" + DiscIdToString(discId) + ((discId == null) ? "" : ".") +
            TitleNumToString(titleNumber) + (jarId == -1 ? "" : "JAR:" + padLeftZeroes(Integer.toString(jarId), 5)) +
            SoundIdToString(soundId));

        mDiscId = getDiscId(discId);
        if (titleNumber < -1 ||
            titleNumber > TitleImpl.TITLE_NUMBER_MAX && titleNumber < TitleImpl.TITLE_NUMBER_RESUME ||
            titleNumber > TitleImpl.TITLE_NUMBER_FIRST_PLAY) {
                throw new org.davic.net.InvalidLocatorException();
        }
        mTitleNumber = titleNumber;
        if (mTitleNumber == -1){
            mTitleNumber = TitleManager.getCurrentTitle();
        }

        mPlayListId    = -1;
        mPlayItemId    = -1;
        mMarkId        = -1;
        if (jarId < -1 || jarId > 99999) {
            throw new org.davic.net.InvalidLocatorException();
        }
        mJARId = jarId;

        if (soundId < -1 || soundId > 127) {
            throw new org.davic.net.InvalidLocatorException();
        }
        mSoundId = soundId;

        // A locator can point to a JAR file or to a sound, but not to both.
        if (mJARId != -1 && mSoundId != -1) {
            throw new org.davic.net.InvalidLocatorException();
        }
        mPathSegments = "/";
        mUrlExternalForm = normalize(mUrl);
    }

    // Strips leading zeros from numeric fields and, for a locator that starts
    // directly with a playlist, inserts the disc id and title number.
protected String normalize(String url) {

    // Only the first occurrence of each tag is trimmed, and PLAYLIST and JAR ids keep their zero
    // padding. For example, ".MARK:00002" becomes ".MARK:2".
    StringBuffer normalized = new StringBuffer(url);

        removeLeftZeros(normalized, "ITEM:");
        removeLeftZeros(normalized, "MARK:");

        removeLeftZeros(normalized, "V1:");
        removeLeftZeros(normalized, "V2:");
        removeLeftZeros(normalized, "A1:");
        removeLeftZeros(normalized, "A2:");
        removeLeftZeros(normalized, "P:");

        // If no disc id is set yet, the current disc id is padded with leading zeros to 32
        // characters.
        if(mDiscId == null){
            StringBuffer discId = new StringBuffer(DiscManager.getDiscManager().getCurrentDisc().getId());

            while(discId.length() < 32) {
                discId.insert(0, '0');
            }

            mDiscId = discId.toString();
        }
        if(mTitleNumber == -1){
            mTitleNumber = TitleManager.getCurrentTitle();
        }
    if ((normalized.indexOf("bd://PLAYLIST:") == 0) && (mDiscId != null) &&(mTitleNumber != -1)){
        normalized.insert(5, new StringBuffer().append(mDiscId).append(".")
                                                .append(Integer.toHexString(mTitleNumber)).append(".").toString());
    }
    return normalized.toString();
}

    public String[] getComponentTags() {
        return mComponentTags;
    }

    public String getDiscId(){
        return mDiscId;
    }

    public int getJarFileId() {
        return mJARId;
    }

    public int getMarkId() {
        return mMarkId;
    }

    public String getPathSegments() {
        return mPathSegments;
    }

    public int getTitleNumber() {
        return mTitleNumber;
    }

    public int getPlayListId() {
        return mPlayListId;
    }

    public int getPlayItemId() {
        return mPlayItemId;
    }

    public int getSoundId() {
        return mSoundId;
    }

    /**
     * The JAR, playlist and sound tests each treat -1 as not present.
     */
    public boolean isJarFileItem() {
        return (mJARId != -1) ? true : false;
    }

    public boolean isPlayListItem() {
        return (mPlayListId != -1) ? true : false;
    }

    public boolean isSoundItem() {
        return (mSoundId != -1) ? true : false;
    }

    /**
     * The tags V1:, V2:, A1: and A2: take their number from index 3, and P: takes it from index 2.
     * Those characters must all be decimal digits, and a tag shorter than three characters is
     * rejected.
     */
    private void parseComponentTags(String[] componentTags) throws org.davic.net.InvalidLocatorException {

         for (int i=0; i < componentTags.length; i++){
                 if (componentTags[i].length() < 3) {
                     throw new org.davic.net.InvalidLocatorException();
                 }
                 char stream_type_id = componentTags[i].charAt(0);
                 if (stream_type_id != VIDEO_ID && stream_type_id != AUDIO_ID && stream_type_id != PGRAPHICS_ID) {
                     throw new org.davic.net.InvalidLocatorException();
                 }
                 // For video and audio, the second character picks the primary ('1') or secondary
                 // ('2') stream, and it must be followed by a colon.
                 if (stream_type_id == VIDEO_ID || stream_type_id == AUDIO_ID ){
                        char secondary_video_or_audio = componentTags[i].charAt(1);
                        if (secondary_video_or_audio != PRIMARY_STREAM_ID && secondary_video_or_audio != SECONDARY_STREAM_ID){
                            throw new org.davic.net.InvalidLocatorException();
                        }
                        char stream_type_id_colon = componentTags[i].charAt(2);
                        if (stream_type_id_colon != ':'){
                            throw new org.davic.net.InvalidLocatorException();
                        }

                        for (int j = 3; i < componentTags[i].length() && j < componentTags[i].length(); j++){
                            char stream_number_element = componentTags[i].charAt(j);
                            if (stream_number_element != '0' &&
                                        stream_number_element != '1' &&
                                        stream_number_element != '2' &&
                                        stream_number_element != '3' &&
                                        stream_number_element != '4' &&
                                        stream_number_element != '5' &&
                                        stream_number_element != '6' &&
                                        stream_number_element != '7' &&
                                        stream_number_element != '8' &&
                                        stream_number_element != '9'){
                                    throw new org.davic.net.InvalidLocatorException();
                                }
                        }
                    } else if (stream_type_id == PGRAPHICS_ID){
                        // Presentation graphics have no primary or secondary marker, so the colon
                        // comes directly after 'P'.
                        char stream_type_id_colon = componentTags[i].charAt(1);
                        if (stream_type_id_colon != ':'){
                            throw new org.davic.net.InvalidLocatorException();
                        }
                        for (int j = 2; i < componentTags[i].length() && j < componentTags[i].length(); j++){
                            char stream_number_element = componentTags[i].charAt(j);
                            if (stream_number_element != '0' &&
                                        stream_number_element != '1' &&
                                        stream_number_element != '2' &&
                                        stream_number_element != '3' &&
                                        stream_number_element != '4' &&
                                        stream_number_element != '5' &&
                                        stream_number_element != '6' &&
                                        stream_number_element != '7' &&
                                        stream_number_element != '8' &&
                                        stream_number_element != '9'){
                                    throw new org.davic.net.InvalidLocatorException();
                                }
                        }
                    }
             }
     }

    /**
     * Any other locator is compared by its external form. For a non-locator, its toString text is
     * compared with this locator's normalized URL, so an equal String also matches.
     */
    public boolean equals(Object object) {
        boolean result = false;
        if (object != null) {
            String string = null;
        if (object instanceof org.davic.net.Locator) {
                string = ((org.davic.net.Locator) object).toExternalForm();
            }
        else {
            string = object.toString();
        }
        result = string.equals(this.toExternalForm());
        }
        return result;
    }

    /**
     * Returns the URL as given or as built, without normalization.
     */
    public String toString(){
        return mUrl;
    }


    public String toExternalForm(){

        if (mUrl == null){
            return null;
        }

        // Computes the normalized form on first use if it was not already set, then caches it.
        if (mUrlExternalForm == null){
            mUrlExternalForm = normalize(mUrl);
        }

        return mUrlExternalForm;
    }

    public boolean hasMultipleTransformations() {
        return false;
    }

    /**
     * Uses the same normalized text as equals, so locators that are equal share a hash.
     */
    public int hashCode(){
         return toExternalForm().hashCode();
     }

    /**
     * Pads by prepending 32 zeros and keeping the rightmost length characters, so "7" with length
     * 5 becomes "00007". A longer string is cut from the left: "123456" with length 5 becomes
     * "23456". A length outside 1 to 32 leaves s unchanged.
     */
    static String padLeftZeroes(String s, int length) {
        if (s.length() == length){
            return s;
        }
        if (length < 1 || length > 32){
            return s;
        }

        s = "00000000000000000000000000000000" + s;

        return s.substring(s.length() - length);
    }

    /**
     * If the id is null, it is taken from the current disc, and an empty string is used when there
     * is no disc.
     */
    static String getDiscId(String discId){
        if (discId == null){
            Disc disc = DiscManager.getDiscManager().getCurrentDisc();
            discId = (disc == null ? "" : disc.getId());
        }
        return padLeftZeroes(discId, 32);
    }

    /**
     * Unlike getDiscId, a null or empty id here produces no text, so the built URL omits the disc
     * part.
     */
    static String DiscIdToString(String discId){
        if (discId == null || discId.length() == 0){
            discId = "";
        }else {
            discId = padLeftZeroes(discId, 32);
        }
        return discId;
    }

    static String PlayitemNumToString(int playitemID){
        if (playitemID == -1){
            return "";
        }

        return new StringBuffer().append(".ITEM:").append(Integer.toString(playitemID)).toString();
    }

    /**
     * Title numbers are written in hex without padding, so 26 becomes "1a".
     */
    static String TitleNumToString(int title_number){
        if (title_number == -1){
            return "";
        }
        return Integer.toString(title_number, 16);
    }

    static String PlaylistMarkNumToString(int playlistMarkID){
        if (playlistMarkID == -1){
            return "";
        }

        return new StringBuffer().append(".MARK:").
        append(padLeftZeroes(Integer.toString(playlistMarkID), 5)).toString();
    }

    /**
     * The dot is only needed when a title number comes before the playlist. For example, (true, 3)
     * gives ".PLAYLIST:00003", and (false, 3) gives "PLAYLIST:00003".
     */
    static String PlaylistNumToString(boolean prependDot, int playListID){
        if (playListID == -1){
            return "";
        }
        return new StringBuffer().append(prependDot?"." : "").
        append("PLAYLIST:").
        append(padLeftZeroes(Integer.toString(playListID), 5)).toString();
    }

    /**
     * Written in hex without a leading dot, so 127 becomes "SOUND:7f".
     */
    static String SoundIdToString(int soundID){
        if (soundID == -1){
            return "";
        }

        return new StringBuffer().
        append("SOUND:").
        append(Integer.toString(soundID, 16)).toString();
    }

    /**
     * A null array gives no text. Otherwise the result is a dot followed by the tags joined with
     * "&", so {"V1:1","A1:2"} becomes ".V1:1&A1:2".
     */
    static String ComponentTagsToString(String[] componentTag){
        String tags = ".";
        if (componentTag == null){
            return "";
        }
        for (int i=0; i < componentTag.length; i++){
            if(i != 0){
                tags = new StringBuffer().append(tags).append("&").toString();
            }
            tags = new StringBuffer().append(tags).append(componentTag[i]).toString();
        }
        return tags;
    }

    /**
     * Stream type letters and the primary or secondary markers that parseComponentTags accepts.
     */
    static private final char  VIDEO_ID = 'V',
                           AUDIO_ID = 'A',
                           PGRAPHICS_ID = 'P';
    static private final char PRIMARY_STREAM_ID = '1',
                            SECONDARY_STREAM_ID = '2';
    /**
     * Each id is -1 when absent. The title number is replaced by the current title rather than
     * being left at -1.
     */
    private int  mTitleNumber,
                       mPlayListId,
                       mPlayItemId,
                       mMarkId,
                       // jar and sound items are mutually exclusive fields
                       mJARId,
                       mSoundId;
    /**
     * The path is null after URL parsing without a path, and it is "/" when a value constructor is
     * used.
     */
    private String mDiscId,
                   // used if data specifies a jar file
                   mPathSegments;
    private String[] mComponentTags;
    private String mUrl;
    /**
     * The cached result of normalize, which toExternalForm, equals and hashCode all use.
     */
    private String mUrlExternalForm;

    /**
     * Deletes a zero right after the tag only while another digit follows it, so at least one
     * digit always remains. For example, "MARK:00000" becomes "MARK:0", and "ITEM:010" becomes
     * "ITEM:10".
     */
    private static void removeLeftZeros(
                        StringBuffer string,
                        String tag) {
                int index;

                if((index = string.indexOf(tag)) >= 0) {
                                index += tag.length();
                                while(index + 1 < string.length()) {
                                                if(string.charAt(index) == '0' && Character.isDigit(string.charAt(index + 1))) {
                                                                string.deleteCharAt(index);
                                                } else {
                                                                break;
                                                }
                                }
                }
}
    }
