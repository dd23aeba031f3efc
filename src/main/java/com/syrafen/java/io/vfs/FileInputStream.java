/*
 * An InputStream over a file that the vfs FileSystem reports as present, with reads, skips and
 * close done natively on the handle in mStream.
 */
package com.syrafen.java.io.vfs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileInputStream extends InputStream
{
        private long mStream;
        private static final boolean DEBUG = false;

        public FileInputStream(com.syrafen.java.lang.XletClassLoader xcl, File f) throws java.io.FileNotFoundException
        {
				boolean exists = false;
				try
				{
					// Zero attributes, or any exception from the native query, counts as missing,
					// so the constructor throws FileNotFoundException before trying open.
					exists = new FileSystem(xcl).getBooleanAttributes(f) != 0;
				}
				catch(Exception e)
				{
				}
				if (!exists) throw new java.io.FileNotFoundException();
				// A failed native open is reported the same way.
				if(!open(f))
				{
						throw new java.io.FileNotFoundException();
				}
        }

        private native boolean open(File f);

        public native int read() throws IOException;

        public int read(byte[] b) throws IOException
        {
                return read(b, 0, b.length);
        }

        public native int read(byte[] b, int off, int len) throws IOException;

        public native long skip(long n) throws IOException;

        public native int available() throws IOException;

        public native void close() throws IOException;

        protected native void finalize();
}
