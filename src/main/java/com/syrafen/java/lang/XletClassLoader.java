/*
 * The class loader of one xlet: it defines classes from the xlet's JAR file (a title's
 * BDMV/JAR/nnnnn.jar) after its parent chain, which includes the application class loader. Class
 * and resource bytes from the JAR pass through the xlet's SonicSecurityManager, which verifies the
 * JAR signature of signed applications. Classes get a fixed protection domain, which the policy
 * does not widen, that refuses other files than the xlet's and the exit; the other decisions about
 * the xlet stay with its security manager, which SonicSecurityManagerProxy finds through the thread's
 * context class loader. The static helpers serve the platform: the current xlet's loader, path
 * comparison, stream reading and a per-thread recursion counter.
 */
package com.syrafen.java.lang;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilePermission;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.ProtectionDomain;
import java.security.SecureClassLoader;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class XletClassLoader extends SecureClassLoader
{
    /**
     * What the loader asks of the xlet's security manager: the bytes and streams of JAR entries,
     * checked against the JAR signature for signed applications.
     */
    public interface SonicSecurityManager
    {
        byte[] getBytes(ZipFile zipFile, ZipEntry zipEntry);

        InputStream getInputStream(ZipFile zipFile, ZipEntry zipEntry);
    }

    private static final ThreadLocal mRecursion = new ThreadLocal();
    /**
     * The directory of this VM's JAR mounts: xlet classes reach no other file of the temporary directory.
     */
    private static final File MOUNTS = new File(System.getProperty("java.io.tmpdir"), "bdjars-" + ProcessHandle.current().pid());

    static
    {
        MOUNTS.mkdirs();
        MOUNTS.deleteOnExit();
    }

    private String mJarPath;
    private URL mJarURL;
    private CodeSource mCodeSource;
    private ProtectionDomain mDomain;
    private ClassLoader mParent;
    private ZipFile mZipFile = null;
    private SecurityManager mSecurityManager = null;
    /**
     * Attached disc JARs: Integer JAR id -> File, the directory holding the extracted entries.
     */
    private Hashtable mAttachedJars = new Hashtable();
    /**
     * One Integer JAR id for each attach not yet detached: a mount stays while a domain uses it.
     */
    private Vector mAttaches = new Vector();

    public XletClassLoader(String jarPath, ClassLoader parent)
    {
        super(parent == null ? ClassLoader.getSystemClassLoader() : parent);
        mParent = (parent == null) ? ClassLoader.getSystemClassLoader() : parent;
        mJarPath = jarPath;
        try
        {
            mJarURL = new File(jarPath).getAbsoluteFile().toURI().toURL();
        }
        catch (MalformedURLException e)
        {
            mJarURL = null;
        }
        mCodeSource = new CodeSource(mJarURL, (Certificate[]) null);
        mDomain = new ProtectionDomain(mCodeSource, getPermissions(mCodeSource));
    }

    //---------------------------------------------------------------------------------
    // Security manager
    //---------------------------------------------------------------------------------

    public void setSecurityManager(SecurityManager sm)
    {
        mSecurityManager = sm;
    }

    public SecurityManager getSecurityManager()
    {
        return mSecurityManager;
    }

    //---------------------------------------------------------------------------------
    // Class and resource loading
    //---------------------------------------------------------------------------------

    private synchronized ZipFile getZipFile() throws IOException
    {
        if (mZipFile == null)
        {
            mZipFile = new ZipFile(mJarPath);
        }
        return mZipFile;
    }

    private ZipEntry getEntry(String name)
    {
        try
        {
            ZipEntry entry = getZipFile().getEntry(name);
            return (entry == null || entry.isDirectory()) ? null : entry;
        }
        catch (IOException e)
        {
            return null;
        }
    }

    private static byte[] getBytes(SecurityManager sm, ZipFile zipFile, ZipEntry entry) throws IOException
    {
        if (sm instanceof SonicSecurityManager)
        {
            return ((SonicSecurityManager) sm).getBytes(zipFile, entry);
        }
        return readFully(zipFile.getInputStream(entry), (int) entry.getSize());
    }

    protected Class findClass(String name) throws ClassNotFoundException
    {
        ZipEntry entry = getEntry(name.replace('.', '/') + ".class");
        if (entry == null)
        {
            throw new ClassNotFoundException(name);
        }
        byte[] bytes = null;
        try
        {
            bytes = getBytes(mSecurityManager, getZipFile(), entry);
        }
        catch (IOException e)
        {
            throw new ClassNotFoundException(name, e);
        }
        if (bytes == null)
        {
            throw new ClassNotFoundException(name);
        }
        return defineClass(name, bytes, 0, bytes.length, mDomain);
    }

    /**
     * Files under the disc (VFS), persistent storage and binding unit roots and the JAR mounts, and
     * every permission but other files and exitVM: the xlet's security manager decides the rest.
     */
    protected PermissionCollection getPermissions(CodeSource codesource)
    {
        final Permissions files = new Permissions();
        String[] roots = { System.getProperty("bluray.vfs.root"), System.getProperty("dvb.persistent.root"),
                System.getProperty("bluray.bindingunit.root"), MOUNTS.getPath() };
        for (int i = 0; i < roots.length; i++)
        {
            if (roots[i] != null)
            {
                files.add(new FilePermission(roots[i], "read"));
                files.add(new FilePermission(roots[i] + File.separator + "-", "read,write,delete"));
            }
        }
        return new PermissionCollection()
        {
            public void add(Permission permission)
            {
                files.add(permission);
            }

            public boolean implies(Permission permission)
            {
                if (permission instanceof FilePermission)
                {
                    return files.implies(permission);
                }
                return !(permission instanceof RuntimePermission && permission.getName().startsWith("exitVM"));
            }

            public Enumeration elements()
            {
                return files.elements();
            }
        };
    }

    protected URL findResource(String name)
    {
        if (mJarURL == null || getEntry(name) == null)
        {
            return null;
        }
        try
        {
            return new URL("jar:" + mJarURL + "!/" + name);
        }
        catch (MalformedURLException e)
        {
            return null;
        }
    }

    public URL getResource(String name)
    {
        return super.getResource(stripLeadingSeparator(name));
    }

    public InputStream getResourceAsStream(String name)
    {
        name = stripLeadingSeparator(name);
        ZipEntry entry = (mParent.getResource(name) == null) ? getEntry(name) : null;
        if (entry == null)
        {
            return super.getResourceAsStream(name);
        }
        try
        {
            if (mSecurityManager instanceof SonicSecurityManager)
            {
                return ((SonicSecurityManager) mSecurityManager).getInputStream(getZipFile(), entry);
            }
            return getZipFile().getInputStream(entry);
        }
        catch (IOException e)
        {
            return null;
        }
    }

    private static String stripLeadingSeparator(String name)
    {
        while (name != null && (name.startsWith("/") || name.startsWith("\\")))
        {
            name = name.substring(1);
        }
        return name;
    }

    //---------------------------------------------------------------------------------
    // Attached disc JARs (ServiceDomain)
    //---------------------------------------------------------------------------------

    private static File getDiscJar(int jarId)
    {
        String id = "00000" + jarId;
        String root = System.getProperty("bluray.vfs.root");
        if (root == null)
        {
            return null;
        }
        return new File(root + File.separator + "BDMV" + File.separator + "JAR" + File.separator
                + id.substring(id.length() - 5) + ".jar");
    }

    /**
     * Mounts the disc JAR BDMV/JAR/<id>.jar: its entries are extracted into a new directory,
     * whose path is returned (null when the JAR can't be read). Attaching again returns the same
     * mount point.
     */
    public synchronized String attachJar(int jarId)
    {
        Integer key = new Integer(jarId);
        File mountPoint = (File) mAttachedJars.get(key);
        if (mountPoint != null)
        {
            mAttaches.addElement(key);
            return mountPoint.getPath();
        }
        File jar = getDiscJar(jarId);
        if (jar == null || !jar.isFile())
        {
            return null;
        }
        ZipFile zipFile = null;
        try
        {
            zipFile = new ZipFile(jar);
            mountPoint = File.createTempFile("bdjar" + jarId + "-", "", MOUNTS);
            mountPoint.delete();
            mountPoint.mkdir();
            for (Enumeration e = zipFile.entries(); e.hasMoreElements(); )
            {
                ZipEntry entry = (ZipEntry) e.nextElement();
                File file = new File(mountPoint, entry.getName());
                if (entry.isDirectory())
                {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                byte[] bytes = getBytes(mSecurityManager, zipFile, entry);
                if (bytes == null)
                {
                    continue;
                }
                OutputStream os = new FileOutputStream(file);
                try
                {
                    os.write(bytes);
                }
                finally
                {
                    os.close();
                }
            }
            mAttachedJars.put(key, mountPoint);
            mAttaches.addElement(key);
            return mountPoint.getPath();
        }
        catch (IOException e)
        {
            delete(mountPoint);
            return null;
        }
        finally
        {
            try
            {
                if (zipFile != null) zipFile.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    public synchronized boolean detachJar(int jarId)
    {
        if (mAttaches.removeElement(new Integer(jarId)) && mAttaches.contains(new Integer(jarId)))
        {
            return true;
        }
        File mountPoint = (File) mAttachedJars.remove(new Integer(jarId));
        if (mountPoint == null)
        {
            return false;
        }
        delete(mountPoint);
        return true;
    }

    private static void delete(File file)
    {
        if (file == null)
        {
            return;
        }
        File[] children = file.listFiles();
        if (children != null)
        {
            for (int i = 0; i < children.length; i++)
            {
                delete(children[i]);
            }
        }
        file.delete();
    }

    private static int getJarId(String path)
    {
        if (path == null)
        {
            return -1;
        }
        String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
        if (name.toLowerCase().endsWith(".jar"))
        {
            name = name.substring(0, name.length() - 4);
        }
        try
        {
            return Integer.parseInt(name);
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    /**
     * Looks path up in the JAR named by the virtual paths "/JAR/<id>" (its mount point) and
     * "/JAR/<id>.jar" (the disc archive). kind is a mask: 1 searches the attached mount point
     * (gives a File), 2 the disc JAR file (gives its ZipEntry). Returns null when not found.
     */
    public synchronized Object findJarEntry(int kind, String mountPath, String jarPath, String path)
    {
        String entryName = stripLeadingSeparator(path);
        if (entryName == null)
        {
            return null;
        }
        if ((kind & 1) != 0)
        {
            File mountPoint = (File) mAttachedJars.get(new Integer(getJarId(mountPath)));
            if (mountPoint != null)
            {
                File file = new File(mountPoint, entryName);
                if (file.exists())
                {
                    return file;
                }
            }
        }
        if ((kind & 2) != 0)
        {
            int jarId = getJarId(jarPath);
            File jar = (jarId < 0) ? null : getDiscJar(jarId);
            if (jar != null && jar.isFile())
            {
                ZipFile zipFile = null;
                try
                {
                    zipFile = new ZipFile(jar);
                    ZipEntry entry = zipFile.getEntry(entryName.replace('\\', '/'));
                    if (entry != null)
                    {
                        return entry;
                    }
                }
                catch (IOException e)
                {
                }
                finally
                {
                    try
                    {
                        if (zipFile != null) zipFile.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }
        return null;
    }

    //---------------------------------------------------------------------------------
    // Current xlet loader
    //---------------------------------------------------------------------------------

    /**
     * The current thread's context class loader when it is an xlet's loader, else null.
     */
    public static XletClassLoader getLoader()
    {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return (loader instanceof XletClassLoader) ? (XletClassLoader) loader : null;
    }

    /**
     * Makes the listener's xlet loader the context class loader (when it has one) and returns
     * the loader to give back to restoreLoader.
     */
    public static ClassLoader setLoader(Object listener)
    {
        Thread thread = Thread.currentThread();
        ClassLoader savedLoader = thread.getContextClassLoader();
        if (listener != null)
        {
            ClassLoader loader = listener.getClass().getClassLoader();
            if (loader instanceof XletClassLoader)
            {
                thread.setContextClassLoader(loader);
            }
        }
        return savedLoader;
    }

    public static void restoreLoader(ClassLoader loader)
    {
        Thread.currentThread().setContextClassLoader(loader);
    }

    //---------------------------------------------------------------------------------
    // Per-thread recursion count of platform-internal file access
    //---------------------------------------------------------------------------------

    private static int getRecursion()
    {
        Integer count = (Integer) mRecursion.get();
        return (count == null) ? 0 : count.intValue();
    }

    public static void increaseRecursion()
    {
        mRecursion.set(new Integer(getRecursion() + 1));
    }

    public static void decreaseRecursion()
    {
        mRecursion.set(new Integer(getRecursion() - 1));
    }

    //---------------------------------------------------------------------------------
    // Streams and paths
    //---------------------------------------------------------------------------------

    /**
     * Reads size bytes from the stream, or everything up to the end when size < 0.
     */
    public static byte[] readFully(InputStream in, int size) throws IOException
    {
        if (size < 0)
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer, 0, buffer.length)) != -1)
            {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
        byte[] bytes = new byte[size];
        int offset = 0;
        while (offset < size)
        {
            int n = in.read(bytes, offset, size - offset);
            if (n == -1)
            {
                throw new EOFException("Expected " + size + " bytes, got " + offset);
            }
            offset += n;
        }
        return bytes;
    }

    private static boolean isSeparator(char c)
    {
        return c == '/' || c == '\\';
    }

    /**
     * True when path begins with prefix; '/' and '\\' are the same character. False when either
     * is null.
     */
    public static boolean startsWith(String path, String prefix)
    {
        if (path == null || prefix == null || prefix.length() > path.length())
        {
            return false;
        }
        for (int i = 0; i < prefix.length(); i++)
        {
            char a = path.charAt(i);
            char b = prefix.charAt(i);
            if (a != b && !(isSeparator(a) && isSeparator(b)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses File.separatorChar for every separator, drops repeated separators and a trailing one.
     */
    public static String normalize(String path)
    {
        if (path == null)
        {
            return null;
        }
        StringBuffer sb = new StringBuffer(path.length());
        for (int i = 0; i < path.length(); i++)
        {
            char c = path.charAt(i);
            if (isSeparator(c))
            {
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) == File.separatorChar)
                {
                    continue;
                }
                c = File.separatorChar;
            }
            sb.append(c);
        }
        if (sb.length() > 1 && sb.charAt(sb.length() - 1) == File.separatorChar)
        {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Compares two paths after normalize; 0 when they name the same path. null sorts first.
     */
    public static int compare(String path1, String path2)
    {
        if (path1 == null || path2 == null)
        {
            return (path1 == path2) ? 0 : ((path1 == null) ? -1 : 1);
        }
        return normalize(path1).compareTo(normalize(path2));
    }

    public static int compare(File f1, File f2)
    {
        return compare((f1 == null) ? null : f1.getPath(), (f2 == null) ? null : f2.getPath());
    }
}
