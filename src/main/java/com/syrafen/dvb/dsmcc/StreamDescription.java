/*
 * Parses a binary stream description into public fields. The fields are a 4-character stream
 * locator that is also read as a decimal title number, four flag bits, and an optional list of
 * triggers that each hold marks. One forward cursor, mPos, is shared by the outer object and the
 * inner Trigger and Mark constructors. Each of those reads its own fields as it is built, so
 * objects must be constructed in stream order. Multi-byte integers are big-endian, and the cursor
 * is moved to an even offset after most variable-length items.
 */
package com.syrafen.dvb.dsmcc;

import java.io.File;
import java.io.FileInputStream;

public class StreamDescription
{
    public static StreamDescription getStreamDescription(File file)
    {
        try
        {
            FileInputStream is = new FileInputStream(file);
            byte[] buffer = com.syrafen.java.lang.XletClassLoader.readFully(is, -1);
            return new StreamDescription(buffer);
        }
        catch(Exception ex)
        {
            // Only file open or read failures give null here. A parse failure inside the
            // constructor is caught there and signalled by num_triggers being -1.
            return null;
        }
    }

    private byte[] mBytes;
    private int mPos;

    public String stream_locator;
    public int title_id;
    public boolean video_stream;
    public boolean audio_stream;
    public boolean data_stream;
    public boolean is_mpeg_program;
    public int num_triggers;
    public Trigger[] triggers;

    public class Trigger
    {
        public String trigger_name;
        public int event_id;

        public int num_marks;
        public Mark[] marks;

        public class Mark
        {
            public String playlist_id;
            public int mark_id;
            public int payload_size;
            public byte[] payload;

            /**
             * Reads the layout: a 5-character playlist id, a pad, a 2-byte mark id, a 1-byte
             * payload size, a pad, the payload, then a pad. For example, starting at offset 10,
             * the playlist id covers 10–14, the cursor aligns from 15 to 16, mark_id is 16–17, the
             * size is at 18, and the payload starts at 20.
             */
            public Mark()
            {
                playlist_id = getString(5);
                word_align();
                mark_id = getInt(2);
                payload_size = getInt(1);
                word_align();
                payload = getBytes(payload_size);
                word_align();
            }
        }

        public Trigger()
        {
            // The trigger name is prefixed by a 1-byte length, so it is at most 255 characters.
            trigger_name = getString(getInt(1));
            word_align();
            event_id = getInt(2) >> 2; // the low 2 bits are dropped
            num_marks = getInt(2);
            marks = new Mark[num_marks];
            for(int n=0; n<num_marks; ++n)
                marks[n] = new Mark();
        }
    }

    // Public methods
    public StreamDescription(byte[] buffer)
    {
        try
        {
            mBytes = buffer;
            mPos = 0;

            stream_locator = getString(4);
            title_id = java.lang.Integer.parseInt(stream_locator);
            // All four flags come from bits 7 to 4 of the byte after the locator. The cursor is
            // advanced only after all four are read.
            audio_stream = (mBytes[mPos] & (1 << 7)) != 0;
            video_stream = (mBytes[mPos] & (1 << 6)) != 0;
            data_stream = (mBytes[mPos] & (1 << 5)) != 0;
            is_mpeg_program = (mBytes[mPos] & (1 << 4)) != 0;
            ++mPos;
            word_align();
            // The trigger count is read only if bytes remain after the header. A description with
            // no trailing data has no triggers, and triggers is null rather than an empty array.
            if(mPos < mBytes.length)
            {
                num_triggers = getInt(2);
                triggers = new Trigger[num_triggers];
                for(int n=0; n<num_triggers; ++n)
                    triggers[n] = new Trigger();
            }
            else
            {
                num_triggers = 0;
                triggers = null;
            }
        }
        catch(Exception e)
        {
            // Reached on, for example, a non-numeric locator or a read past the end of the buffer.
            // Fields set before the failure keep their values.
            mBytes = null;
            mPos = 0;
            num_triggers = -1;
        }
    }

    // Private methods -------------------------
    private String getString(int length)
    {
        StringBuffer result = new StringBuffer(length);
        for(int n=0; n<length; ++n)
            result.append((char)mBytes[mPos++]);
        return result.toString();
    }

    // Reads a big-endian unsigned value of the given number of bytes
    private int getInt(int length)
    {
        int result = 0;
        for(int n=0; n<length; ++n)
            result = (result & 0xff) << 8 | mBytes[mPos++] & 0xff;
        return result;
    }

    private byte[] getBytes(int length) {
        byte[] result = new byte[length];
        System.arraycopy(mBytes, mPos, result, 0, length);
        mPos += length;
        return result;
    }

    private void word_align()
    {
        // Odd offsets move up by one, for example 7 to 8. Even offsets are unchanged.
        if((mPos & 1) != 0)
            ++mPos;
    }

    public int getPos()
    {
        return mPos;
    }
}
