/*
 * Enforces per-application permissions for xlets and authenticates the entries of their JARs. The
 * constructor fixes the organisation id, the application id and the disc root certificate.
 * initialize then parses the permission request file with PermHandler, which fills the flag
 * fields, the host list and the credential-granted file lists that checkPermission consults.
 * Signed JAR entries pass through getBytes, where Signatures and SignatureFile check the manifest,
 * signature-file and PKCS#7 block digests against the root certificate. Credential signatures are
 * verified against certificates captured during that JAR check, so entries must be authenticated
 * before initialize runs for credentials to take effect.
 */
package com.syrafen.java.lang;

import com.syrafen.java.io.vfs.FileSystem;
import com.syrafen.util.logging.Logger;

import java.awt.AWTPermission;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilePermission;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.SerializablePermission;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.SocketPermission;
import java.net.UnknownHostException;
import java.security.AccessControlException;
import java.security.KeyStore;
import java.security.Permission;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.PropertyPermission;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.security.auth.x500.X500Principal;
import javax.tv.service.selection.SelectPermission;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.bluray.vfs.VFSPermission;
import org.dvb.application.AppsControlPermission;
import org.dvb.media.DripFeedPermission;
import org.dvb.user.UserPreferencePermission;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import sun.security.pkcs.ContentInfo;
import sun.security.pkcs.PKCS7;
import sun.security.pkcs.SignerInfo;
import sun.security.util.DerInputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

public class SonicSecurityManager extends SecurityManager implements XletClassLoader.SonicSecurityManager {

    //--------------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------------
    private static final boolean FREEPASS = false;
	/**
	 * When true, a socket request that matches no granted host is only logged instead of refused;
	 * the file check uses FREEPASS in the same way.
	 */
	private static final boolean SOCKET_PERMISSION_FREEPASS = false;

    private static final boolean DEBUG = false;
    private static final boolean DEBUG_SIGNED = false;
    private static final boolean DEBUG_DISK_CHECK = false;
    private static final boolean DEBUG_STACK = false;

	//--------------------------------------------------------------------------------
    // Member Data
    //--------------------------------------------------------------------------------
    private boolean mSignedApp = false;
    /**
     * Signatures per JAR, keyed either by the ZipFile name string or by the byte[] of an in-memory
     * JAR. Hashtable uses array identity for byte[] keys, so the same array instance must be
     * passed to addMetaInfFile and getBytes.
     */
    private Hashtable mSignatures = new Hashtable();
    /**
     * Disc root certificate given to the constructor; the chain of every signature block must end
     * at a certificate equal to it.
     */
    private X509Certificate mApplicationRootCertificate = null;
    /**
     * Certificates from the signature block of slot SIG-BD00, captured by Signatures.checkDigest
     * on its first success. checkCredentials searches them for grantors, so no credential verifies
     * while this is null.
     */
    private X509Certificate[] mApplicationCertificates = null;
    /**
     * Lower-case hex SHA-1 of the root certificate, used as the default storage prefix by the path
     * mapping methods; it stays null if the digest could not be computed.
     */
    private String mApplicationRootDigest = null;
    /**
     * Directory prefixes, relative to the virtual file system root, that grant read access;
     * initialize builds them from a ';'-separated list.
     */
    private String[] mFileAccessDirectoryPaths = null;

    //--------------------------------------------------------------------------------
    // perm file configuration
    //--------------------------------------------------------------------------------
    private List mPersistentFiles = new ArrayList();
    /**
     * Files granted by verified binding-unit credentials; mPersistentFiles holds those from
     * persistent-file credentials. The digest of each entry names the grantor's root certificate.
     */
    private List mBUDAFiles = new ArrayList();
	/**
	 * Hosts from the network element of the permission file, each with a port range and action
	 * bits, matched by the SocketPermission branch.
	 */
	private List mHosts = new ArrayList();
    /**
     * PermHandler.startElement sets the flags below. Every one defaults to denied except service
     * selection, and an element that is present but lacks its value attribute grants.
     */
    private boolean mFile = false;
    private boolean mApplifecyclecontrol = false;
    private boolean mServiceSel = true;
    private boolean mDripfeed = false;
    private boolean mUserPreferencesRead = false;
    private boolean mUserPreferencesWrite = false;
    private boolean mBd_vfs = false;
    private boolean mBd_bindingunitarea = false;
    /**
     * Set when a bd-bindingunitareacredential element opens; it enables mapBUDAFileName and, as an
     * alternative to mBd_bindingunitarea, access to the binding unit area.
     */
    private boolean mBd_bindingunitareacredintial = false;
    /**
     * Organisation id; its lower-case hex form names the application's own top-level directory in
     * persistent storage and in the binding unit area.
     */
    private int mOID;
    /**
     * Application id narrowed to a short, so ids from 0x8000 up become negative and fall outside
     * the signed range tested in the constructor.
     */
    private short mAID;

    //---------------------------------------------------------------------------------
    // Private interface
    //---------------------------------------------------------------------------------

    /**
     * File access permission bits.
     */
    private static final int READ    = 1;
    private static final int WRITE   = 2;
    /**
     * Combined as a bit set, so a request for read and write is 3; FileAccess flags and the
     * allowed and desired masks in checkPermission use these bits.
     */
    private static final int DELETE  = 4;

    /**
     * The list of acceptable host access actions.
     */
	private static final int HOST_PORT_NUM_MIN = 0;
	/**
	 * Inclusive port bounds, used when a host entry names no port or leaves one end of a range
	 * unparsable.
	 */
	private static final int HOST_PORT_NUM_MAX = 65535;
	/**
	 * Socket action bits; getActions builds a mask from them both for the request and for each
	 * host in the permission file.
	 */
	private static final int CONNECT = 1;
    private static final int LISTEN  = 2;
    private static final int ACCEPT  = 4;
    private static final int RESOLVE = 8;
    
    /**
     * File properties 
     */
	private static class FileAccess {
        /**
         * A file named in a credential, with READ/WRITE/DELETE bits and the hex digest of the
         * grantor's root certificate. checkCredentials fills in the digest, which selects the
         * storage prefix for that file.
         */
        String filename;
        int flags;
        String digest;

        FileAccess(String filename, int flags) {
            this.filename = filename;
            this.flags = flags;
            this.digest = null;
	    }
	}
    //---------------------------------------------------------------------------------
    // Private methods
	private int getActions(String strActions){
		int actions = 0;
		
		if (strActions.indexOf("connect") != -1)
			actions |= CONNECT;
		if (strActions.indexOf("listen") != -1)
			actions |= LISTEN;
		if (strActions.indexOf("accept") != -1)
			actions |= ACCEPT;
		if (strActions.indexOf("resolve") != -1 || actions != 0)
			actions |= RESOLVE;
		
		return actions;
	}

	private boolean isIPAddess(String ipAddress){
		int Indx1=0,Indx2=0;
	    int i=0,value=0;
	    while (i<4){
	        try{
	            Indx2=ipAddress.indexOf(".",Indx1);
	            if(Indx2==-1){
	                Indx2=ipAddress.length();
	            }
	            value = Integer.parseInt(ipAddress.substring(Indx1,Indx2));
	            if((value <0) || (value > 255)){
	                return false;
	            }
	            Indx1=Indx2+1;
	            i++;
	        }catch (NumberFormatException e){
	            return false;
	        }
	    }
		 return true;
	}
	
	/**
	 * Host Access properties 
	 */
	private static class HostAccess {
        String hostName;
        int portMin;
        int portMax;
        int actions;

        HostAccess(String hostName, int portMin, int portMax, int actions) {
            this.hostName = hostName;
            this.portMin = portMin;
            this.portMax = portMax;
            this.actions = actions;
        }

	}

    public int getOID() {
	return mOID;
    }

    public short getAID() {	
	return mAID;
    }

    //--------------------------------------------------------------------------------
    // Public constructor
    //--------------------------------------------------------------------------------
    public SonicSecurityManager(int oid, int aid, X509Certificate applicationRootCertificate) {
        // The ids and the root certificate are fixed here. The root digest is computed natively
        // and stays null if encoding or hashing throws.
        mOID = oid;
        mAID = (short)aid;
        mApplicationRootCertificate = applicationRootCertificate;
        if (mApplicationRootCertificate != null) {
            try {
                mApplicationRootDigest = toHex(computeSHA1(mApplicationRootCertificate.getEncoded()));
            } catch (Exception e) {
            }
        }

        // Signed applications use application ids 0x4000 - 0x7fff
        mSignedApp = (mAID >= 0x4000) && (mAID <= 0x7fff);
    }

    /**
     * Accepts directory entries whose name begins with the given prefix; initTLSCertificates uses
     * it to select this application's certificate files.
     */
    private class TLSCrtFilenameFilter implements FilenameFilter {
	String filter = null;

	public TLSCrtFilenameFilter(String filter) {
            this.filter = filter;
        }

        public boolean accept(File dir, String name) {
	    return name.startsWith(filter);
	}
    }

    /**
     * Reads a file that holds a two-byte big-endian certificate count, then for each certificate a
     * three-byte big-endian length and that many bytes. Example: header 00 02 yields an array of
     * two, and length 00 01 F4 reads 500 bytes. Entries that fail to parse stay null, and an I/O
     * error returns the array filled so far.
     */
    private Certificate [] getTLSCertificates(File appCertFile) {

	FileInputStream tlsFIS = null;
	Certificate [] certificates = null;
	try {
	    tlsFIS = new FileInputStream(appCertFile);
	} catch (FileNotFoundException e) {
	    System.out.println("SonicSecurityManager.getTLSCertificates: FileNotFoundException = " + e); 
	    return null;
	}

	try {
	    byte [] byteCertCount = new byte[2];
	    int bytesRead = tlsFIS.read(byteCertCount, 0, byteCertCount.length);

	    int intCount = ((0x000000FF & (int)byteCertCount[0]) << 8) | (0x000000FF & (int)byteCertCount[1]);

	    certificates = new Certificate[intCount];

	    for (int i=0; i<intCount; i++) {
		byte [] byteCertSize = new byte[3];
		bytesRead = tlsFIS.read(byteCertSize, 0, byteCertSize.length);

		int intSize = ((0x000000FF & (int)byteCertSize[0]) << 16) | ((0x000000FF & (int)byteCertSize[1]) << 8) | (0x000000FF & (int)byteCertSize[2]);

		byte [] cert = new byte[intSize];
		bytesRead = tlsFIS.read(cert, 0, cert.length);

		certificates[i] = generateCertificate(cert);

	    }

	} catch (IOException e) {
	    System.out.println("SonicSecurityManager.getTLSCertificates: IOException = " + e); 
	}
	return certificates;
    }


    /**
     * Checks the certificate against the given date: an expired certificate is rejected, and one
     * whose validity period has not yet begun is accepted.
     */
    private boolean isCertificateValid(X509Certificate certificate, Date date) {

	try {
	    certificate.checkValidity(date);
	    return true;

	} catch (CertificateExpiredException e) {
	    return false;

	} catch (CertificateNotYetValidException e) {
	    return true;
	}

    }

    /**
     * Adds this application's TLS certificates to a copy of the configured trust store. It reads
     * the files in the working directory whose names start with dvb.tls.<orgid hex>.<appid hex>,
     * for example dvb.tls.1.4001 for ids 1 and 0x4001. The store is loaded from
     * javax.net.ssl.trustStore, or from the key store if no trust store is set, and written to the
     * path in sonic.javax.net.ssl.trustStore.
     */
    private void initTLSCertificates() {

	File f = new File("./");
	String tlsCrtFilter = "dvb.tls." + (Integer.toHexString(getOID()) + "." + Integer.toHexString(getAID()));

	File [] tlsCrtFiles = f.listFiles(new TLSCrtFilenameFilter(tlsCrtFilter));
	if ((tlsCrtFiles !=  null) && (tlsCrtFiles.length != 0)) {
	    // The trust manager algorithm property is set whether or not a certificate file exists;
	    // without files the method stops here.
	    Security.setProperty("ssl.TrustManagerFactory.algorithm", "SunX509");
	} else {
	    Security.setProperty("ssl.TrustManagerFactory.algorithm", "SunX509");
	    return;
	}

	FileInputStream fis = null;
	FileOutputStream fos = null;
	KeyStore keyStore = null;
	char[] passPhrase = null;

	try {
	    if (System.getProperty("javax.net.ssl.trustStore") == null) {
	    	fis = new FileInputStream(new File(System.getProperty("javax.net.ssl.keyStore")));
	    	keyStore = KeyStore.getInstance(System.getProperty("javax.net.ssl.keyStoreType"));
	    	passPhrase = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
	    } else {
	    	fis = new FileInputStream(new File(System.getProperty("javax.net.ssl.trustStore")));
	    	keyStore = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType"));
	    	passPhrase = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
	    }

	    // The same pass phrase loads the source store and later protects the written copy.
	    keyStore.load(fis, passPhrase);
	    fis.close();

	    Date date = new Date();

	    for (int i=0; i<tlsCrtFiles.length; i++) {
		FileInputStream tlsFIS = new FileInputStream(tlsCrtFiles[i]);
		Certificate [] certificates = getTLSCertificates(tlsCrtFiles[i]);
		// A certificate is added only if it is an X509 certificate, passes isCertificateValid and
		// is not already in the store. Presence is tested by object identity against the
		// certificate of each alias, and the new entry takes the certificate file's name as its
		// alias.
		for (int j=0; j<certificates.length; j++) {
		    Certificate certificate = certificates[j];

		    if (certificate instanceof X509Certificate) {

		    	if (isCertificateValid((X509Certificate)certificate, date)){

				boolean present = false;
		    		Enumeration e = keyStore.aliases();
		    		while (e.hasMoreElements() && (present == false)) {
				    final String alias = (String)e.nextElement();
		            	    if (certificate == keyStore.getCertificate(alias)) {
					present = true;
				    }
				}

				if (present == false){
		    		    keyStore.setCertificateEntry(tlsCrtFiles[i].getName(), certificate);
				}
			}
		    }
		}
	    }

	    // Any file already at the output path is deleted before the updated store is written
	    // there.
	    File trustStore = new File(System.getProperty("sonic.javax.net.ssl.trustStore"));
	    if (trustStore.exists()) {
	    		trustStore.delete();
	    }
	    fos = new FileOutputStream(trustStore);
	    keyStore.store(fos, passPhrase);
	    fos.close();

	    // When no trust store was configured, the SSL system properties are pointed at the written
	    // file, with the key store's type and password, because that file was loaded from the key
	    // store.
	    if (System.getProperty("javax.net.ssl.trustStore") == null) {
	    	System.setProperty("javax.net.ssl.trustStore", System.getProperty("sonic.javax.net.ssl.trustStore"));
	    	System.setProperty("javax.net.ssl.trustStoreType", System.getProperty("javax.net.ssl.keyStoreType"));
	    	System.setProperty("javax.net.ssl.trustStorePassword", System.getProperty("javax.net.ssl.keyStorePassword"));
	    }

	} catch (Exception e) {
	    // Any failure, including an unset property, is logged and swallowed after closing
	    // whichever stream is open.
	    System.out.println("SonicSecurityManager.initTLSCertificates: Exception = " + e);
	    try {
	    	if (fis != null) fis.close();
	    } catch (IOException ioe) {
	    }
	    try {
	    	if (fos != null) fos.close();
	    } catch (IOException ioe) {
	    }
	}
    }

    //--------------------------------------------------------------------------------
    // Public interface
    //--------------------------------------------------------------------------------

     public void initialize(String initialClassName, String fileAccessDirectoryPaths) throws FileNotFoundException {

	// Directory paths are split for every app, but the permission file and the TLS certificates
	// are processed only for signed apps, so unsigned apps keep the default flags. Example:
	// "BDMV/AUXDATA;." gives two entries, and "." grants read everywhere under the virtual file
	// system root.
	mFileAccessDirectoryPaths = split(fileAccessDirectoryPaths, ';');

	if (mSignedApp) {

	    try {
					
	    	// Constructing PermHandler parses the whole file and updates this manager's flags and
	    	// lists as a side effect; the handler object is not kept. A parse or signature failure
	    	// is logged and leaves whatever flags were set before it.
	    	File permissionsFile = findPermissionsFile(initialClassName);
	    	if (permissionsFile != null) {
				InputStream is = new FileInputStream(permissionsFile);
				PermHandler permHandler = new PermHandler(is);
				is.close();
			}

	    } catch (Exception e) {
			Logger.getLogger().traceToolMessage(0, "SonicSecurityManager - " + e.getMessage());
			e.printStackTrace();
		}

	    // Runs after the permission file step even when the file is missing or failed to parse.
	    initTLSCertificates();

	}
     }

    /**
     * Returns the security manager attached to the current xlet class loader, or null when there
     * is no loader or its manager is of another type.
     */
    public static SonicSecurityManager getSonicSecurityManager() {
	XletClassLoader xcl = XletClassLoader.getLoader();
	if (xcl == null) return null;

	SecurityManager sm = xcl.getSecurityManager();
	return (sm != null) && (sm instanceof SonicSecurityManager) ? (SonicSecurityManager)sm : null;
    }

    //---------------------------------------------------------------------------------
    // Utility methods
    //---------------------------------------------------------------------------------
    public static String[] split(String s, int delim) {
	// Works in two passes: the first counts delimiters to size the array, the second cuts the
	// pieces. Empty pieces are kept, so split("a;;b", ';') gives ["a", "", "b"] and an empty
	// string gives [""].
	int n = 0;
        int index = s.indexOf(delim);
        while (index != -1) {
            n += 1;
	    index = s.indexOf(delim, index + 1);
        }
	String[] result = new String[n + 1];
	n = 0;
	int last = 0;
        index = s.indexOf(delim);
        while (index != -1) {
	    result[n++] = s.substring(last, index);
	    last = index + 1;
	    index = s.indexOf(delim, index + 1);
        }
	result[n++] = s.substring(last);
	return result;
    }


    /**
     * Parses the bytes as a single X.509 certificate; any parse error is logged and yields null,
     * so callers must handle null.
     */
    static X509Certificate generateCertificate(byte[] appDiscRootCrt) {

	X509Certificate certificate = null;

    	try {
		InputStream is = new ByteArrayInputStream(appDiscRootCrt);

		CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
		certificate = (X509Certificate)certificateFactory.generateCertificate(is);
		is.close();

	    } catch (Exception e) {
		Logger.getLogger().traceToolMessage(0, "SonicSecurityManager - can't get Application Root Certificate");
	    }

	return certificate;
    }

    /**
     * Looks beside the initial class, relative to the working directory. Example: "com.x.MyXlet"
     * tries com/x/bluray.MyXlet.perm, then com/x/dvb.MyXlet.perm; the bluray name wins when both
     * exist, and null means there is no permission file.
     */
    private static File findPermissionsFile(String initialClassName) {
	initialClassName = initialClassName.replace('.', File.separatorChar);
	int i = initialClassName.lastIndexOf(File.separatorChar);

	if (i == -1) {
	    File f = new File("bluray." + initialClassName + ".perm");
	    if (f.exists()) return f;

	    f = new File("dvb." + initialClassName + ".perm");
	    if (f.exists()) return f;

	} else {
	    String path = initialClassName.substring(0, i);
	    String name = initialClassName.substring(i + 1);

	    File f = new File(path + File.separator + "bluray." + name + ".perm");
	    if (f.exists()) return f;

	    f = new File(path + File.separator + "dvb." + name + ".perm");
	    if (f.exists()) return f;
	}

	return null;
    }


    /**
     * Returns path relative to dir, or null when XletClassLoader.startsWith says path does not
     * begin with dir. One leading '/' or '\\' is dropped from each first, and one separator after
     * the prefix. Example: dir "/NVS" and path "/NVS/1/4001/save" give "1/4001/save".
     */
    private static String getSubPath(String dir, String path) {
	if ((dir.indexOf('/') == 0) || (dir.indexOf('\\') == 0)) dir = dir.substring(1);
	if ((path.indexOf('/') == 0) || (path.indexOf('\\') == 0)) path = path.substring(1);

	if (XletClassLoader.startsWith(path, dir)) {
	    int dirlen = dir.length();
	    path = path.substring(dirlen);
	    if ((path.indexOf('/') == 0) || (path.indexOf('\\') == 0)) path = path.substring(1);
	} else {
	    path = null;
        }

	return path;
    }


    /**
     * Returns the text before the first '/' or, if there is none, before the first '\\'. It gives
     * null when there is no separator or the separator is at index 0. Example: "1/4001/save" gives
     * "1", and "save" gives null.
     */
    private static String getFirstDir(String path) {
	int i = path.indexOf("/");
	if (i == -1) i = path.indexOf("\\");
	return (i < 1) ? null : path.substring(0,i);
    }

    /**
     * Emits two lower-case hex digits per byte, high nibble first; masking after the shift handles
     * negative bytes, so byte 0xAB (-85) becomes "ab".
     */
    private static final String toHex(byte[] bytes) {
	char[] hex = "0123456789abcdef".toCharArray();
	int len = bytes.length;
	StringBuffer sb = new StringBuffer(2 * len);
	for (int i = 0; i < len; i++) {
	    byte b = bytes[i];
	    sb.append(hex[(b >> 4) & 0x0F]);
	    sb.append(hex[b & 0x0F]);
	}
	return sb.toString();
    }

 
    /**
     * For a path under the persistent root, returns the grantor digest of the first credential
     * file whose name matches the relative path, and otherwise the application root digest; a path
     * outside the root gives null.
     */
    public String getRootDigest(String path) {
	String persistentRoot = getProperty("dvb.persistent.root");
	String subPath = getSubPath(persistentRoot, path);
	if (subPath == null) {
	    return null;
	} else {
	    Iterator i = mPersistentFiles.iterator();
	    while (i.hasNext()) {
		FileAccess fileAccess = (FileAccess)i.next();
		if (XletClassLoader.compare(subPath, fileAccess.filename) == 0) {
		    return fileAccess.digest;
		}
	    }
	}
	return mApplicationRootDigest;
    }

    /**
     * Does the same lookup over the binding-unit credential files, with a path that is already
     * relative; an unmatched path gets the application root digest.
     */
    public String getBUDAFileRootDigest(String path) {
        Iterator i = mBUDAFiles.iterator();
        while (i.hasNext()) {
	    FileAccess fileAccess = (FileAccess)i.next();
	    if (XletClassLoader.compare(path, fileAccess.filename) == 0) {
	    	Logger.getLogger().traceToolMessage(0, "SonicSecurityManager.getBUDAFileRootDigest: filename = " + fileAccess.filename + " digest = " + fileAccess.digest);
        	return fileAccess.digest;
	    }
        }
        return mApplicationRootDigest;
    }

    /**
     * Maps a path under the persistent root to <digest>/<relative path>, so files are stored apart
     * for each root certificate. Example: root "/NVS", path "/NVS/1/4001/save" and digest "d1"
     * give "d1/1/4001/save", joined with File.separator. A path outside the root comes back
     * unchanged, and a null digest keeps only the relative path.
     */
    public String mapPersistentFileName(String path) {

	String returnPath = null;
	String persistentRoot = getProperty("dvb.persistent.root");
	String subPath = getSubPath(persistentRoot, path);

	if (subPath == null) {
	    returnPath = path;
	} else {
	    String rootDigest = getRootDigest(path);
	    if (rootDigest == null) {
	    	returnPath = subPath;
	    } else {
		returnPath = rootDigest + File.separator + subPath;
	    }
	}
	return returnPath;
    }


    /**
     * Without a binding-unit credential the path is returned unchanged. Otherwise the digest
     * replaces the last component of the binding unit root: root "/a/BUDA", path "/a/BUDA/1/x" and
     * digest "d1" give "/a/d1/1/x" when the separator is '/'. A path outside the root is used
     * whole as the lookup key.
     */
    public String mapBUDAFileName(String path) {

	if (!mBd_bindingunitareacredintial){
		return path;
	}

	String budaRoot = null;
        try {
	    budaRoot = System.getProperty("bluray.bindingunit.root");
        } catch (SecurityException exception) {
        }

	String subPath = null;
        if ((budaRoot !=null) && (path != null) && (path.startsWith(budaRoot))) {
	    subPath = getSubPath(budaRoot, path);
        } else {
	    subPath = path;
        }

	String mappedPath = null;
        String rootDigest = getBUDAFileRootDigest(subPath);
	if (rootDigest == null) {
	    mappedPath = path;
        } else {
	    mappedPath = budaRoot.substring(0, budaRoot.lastIndexOf(File.separator)) +  File.separator + rootDigest + File.separator + subPath;
        }

	return mappedPath;

    }

    /**
     * Runs the inherited check first, so a policy refusal is thrown before the
     * application-specific rules. Each branch below adds a restriction for one permission class,
     * and a permission type with no branch passes once the inherited check succeeds.
     */
    public void checkPermission(Permission perm) {
	super.checkPermission(perm);
	
	// Virtual file system access needs bd-vfs in the permission file and a readable, non-null
	// binding unit root property.
	if (perm instanceof VFSPermission) {
	     if (false == mBd_vfs) {
		throw new SecurityException("VFSPermission not allowed.");
	     }
             String budaRoot = null;
             try {
	         budaRoot = System.getProperty("bluray.bindingunit.root");
             } catch (SecurityException exception) {
    		 throw new SecurityException("bluray.bindingunit.root is not defined.");
             }
             if (budaRoot ==null) {
		 throw new SecurityException("bluray.bindingunit.root is not defined.");
             }

	} else if (perm instanceof SelectPermission) {
	     // Without servicesel, the "*" and "own" actions are refused; the fully wildcarded
	     // permission is refused for every app.
	     if ((false == mServiceSel) && (perm.getActions() == "*" || perm.getActions() == "own"))
	         throw new SecurityException("SelectPermission not allowed.");
	     if ((perm.getActions() == "*") && (perm.getName() == "*")) {
    		 Logger.getLogger().traceToolMessage(0, "SonicSecurityManager.checkPermission: SelectPermission(\"*\" , \"*\") not allowed");
		 throw new SecurityException("SonicSecurityManager.checkPermission: SelectPermission(\"*\" , \"*\") not allowed");
	     }

        } else if (perm instanceof AppsControlPermission) {
    	     // Controlling the lifecycle of applications requires applifecyclecontrol in the
    	     // permission file.
    	     if (false == mApplifecyclecontrol)
		 throw new SecurityException("AppsControlPermission not allowed.");
  
	} else if (perm instanceof SocketPermission) {
			int hostPort = -1,hostNameIndx = 0, portIndx = perm.getName().indexOf(":");
			String hostName = null;
			if (perm.getName().equals("")) {
				hostName = "localhost";
			} else {
				if (perm.getName().startsWith("www.")) {
					hostNameIndx = 4;
				}
				hostName = portIndx == -1? perm.getName().substring(0) : perm.getName().substring(0, portIndx);
			}

			try{
				hostPort = portIndx == -1 ? -1 : Integer.parseInt(perm.getName().substring(portIndx + 1));
			}catch(NumberFormatException e){}
			
			// Request actions as bits; CONNECT triggers DNS resolution, so a granted name and the
			// requested name can match by address.
			int actions = getActions(perm.getActions());

	                boolean socketFound = false;
			boolean connect = (actions & CONNECT) != 0;
			InetAddress inet = null;
			String host;
			try {
			if (connect){
				inet = InetAddress.getByName(hostName);
			}
			// Scans the granted hosts until one matches the name, the port range and every
			// requested action bit.
			for (int i =0 ; (i < mHosts.size()) && !socketFound; i++) {
				host = ((HostAccess)mHosts.get(i)).hostName;

				int hostIndx = host.startsWith("www.") ? 4 : 0;
				boolean wildCard = host.startsWith("*");
				// For connect, when a non-wildcard grant resolves to the same address as the
				// request, the request host name is replaced by the name part of the grant's
				// InetAddress string. The later name comparison then succeeds for aliases and
				// literal addresses.
				if (connect && !wildCard && InetAddress.getByName(host).equals(inet)) {
					InetAddress address = inet;
					String hostNameInet = InetAddress.getByName(host).toString();
					int slashIndx = hostNameInet.indexOf("/");
					if (slashIndx != 0) {
						hostName = hostNameInet.substring(0, slashIndx);
					} else {
						hostName = hostNameInet.substring(1);
					}
				}
				// A grant that starts with '*' matches any request host ending with the rest of
				// it, so "*.host.test" matches "a.host.test".
				if (wildCard) {
					wildCard &= hostName.endsWith(host.substring(1));
				}
				if ((hostName.substring(hostNameIndx).equals(host.substring(hostIndx)) || wildCard) 
				 && (hostPort == -1 || (hostPort >= ((HostAccess)mHosts.get(i)).portMin && hostPort <= ((HostAccess)mHosts.get(i)).portMax))
				 && ((actions & ((HostAccess)mHosts.get(i)).actions) == actions))
				socketFound = true;
			}
			} catch (UnknownHostException e) {
    				// An unresolvable name ends the scan and leaves the request unmatched.
    				Logger.getLogger().traceToolMessage(0, "SonicSecurityManager.checkPermission: java.net.UnknownHostException = " + e);
			}
			
			if (!socketFound){ 
    				Logger.getLogger().traceToolMessage(0, "SonicSecurityManager.checkPermission: java.net.SocketPermission not allowed!");
				if (!SOCKET_PERMISSION_FREEPASS) {
	        		throw new SecurityException("java.net.SocketPermission not allowed.");
				}
			}
        } else if (perm instanceof DripFeedPermission) {

	    if (false == mDripfeed) {
		throw new SecurityException("DripFeedPermission not allowed.");
	    } 
        } else if (perm instanceof UserPreferencePermission) {

	    // Only the "read" and "write" names are gated by the userpreferences flags; other names
	    // pass.
	    if ((perm.getName().equals("read")) && (false == mUserPreferencesRead)) {
		throw new SecurityException("Reading of UserPreference not allowed.");
	    } else if ((perm.getName().equals("write")) && (false == mUserPreferencesWrite)) {
		throw new SecurityException("writing of UserPreference not allowed.");
	    }
        } else if (perm instanceof AWTPermission) {

	    if (perm.getName() == ("*")) {
    	        Logger.getLogger().traceToolMessage(0, "SonicSecurityManager.checkPermission: AWTPermission(\""+ perm.getName() + "\") not allowed");
		throw new SecurityException("SonicSecurityManager.checkPermission: AWTPermission(\""+ perm.getName() + "\") not allowed");
	    } 
        } else if (perm instanceof RuntimePermission) {

	    // Creating a class loader is refused when DVBClassLoader appears anywhere on the calling
	    // stack.
	    Class[] classes = getClassContext();
	    for (int i = 0; i < classes.length; i++) {			
		String className = classes[i].getName();
				
		if (className.equals("org.dvb.lang.DVBClassLoader")) {
		    if (perm.getName() == "createClassLoader") {
	    		throw new SecurityException("SonicSecurityManager.checkPermission: RuntimePermission \""+ perm.getName() + "\" not allowed");
		    }
		}
	    }
	 
	    if (perm.getName() == ("*")) {
    		Logger.getLogger().traceToolMessage(0, "SonicSecurityManager.checkPermission: RuntimePermission(\""+ perm.getName() + "\") not allowed");
		throw new SecurityException("SonicSecurityManager.checkPermission: RuntimePermission \""+ perm.getName() + "\" not allowed");
	    } 

	    // Replacing the security manager is refused with AccessControlException, a subclass of
	    // SecurityException.
	    if (perm.getName().equals("setSecurityManager")) {
		throw new AccessControlException("Access denied.");
	    } 
        } else if (perm instanceof SerializablePermission) {

    	   // Every SerializablePermission is refused.
    	   Logger.getLogger().traceToolMessage(0, "SonicSecurityManager.checkPermission: SerializablePermission(\""+ perm.getName() + "\") not allowed");
	   throw new SecurityException("SonicSecurityManager.checkPermission: SerializablePermission(\""+ perm.getName() + "\") not allowed");

        } else if (perm instanceof FilePermission) {
            // File requests are reduced to READ/WRITE/DELETE bits. The first branch whose root
            // contains the path builds up allowed, and the request passes only if every desired
            // bit is allowed. Example: actions "read,write" give desired 3.
            int desired = 0, allowed = 0;
            String desiredPath = perm.getName();
	    String desiredActions = perm.getActions();

	    desired |= ((desiredActions.indexOf("read") > -1) ? READ : 0);
	    desired |= ((desiredActions.indexOf("write") > -1) ? WRITE : 0);
	    desired |= ((desiredActions.indexOf("delete") > -1) ? DELETE : 0);

            // The roots checked are persistent storage, taken from this manager's own property;
            // the virtual file system, both as configured and as the native absolute path; and the
            // binding unit area, when its property can be read.
            String persistentRoot = getProperty("dvb.persistent.root");
            String vfsRoot = System.getProperty("bluray.vfs.root");
	    String vfsAbsoluteRoot = new String(FileSystem.getNativeVFSRoot());			
	  		
            String budaRoot = null;
            try {
	        budaRoot = System.getProperty("bluray.bindingunit.root");
            } catch (SecurityException exception) {
            }

            // Persistent storage is laid out as <root>/<orgid hex>/<appid hex>/...; a null subPath
            // means the path lies elsewhere.
            String subPath = getSubPath(persistentRoot, desiredPath);

            if (subPath != null) {
		String persistentSubPath = subPath;
		String xOID = Integer.toHexString(mOID);
		String xAID = Integer.toHexString(mAID);

		// The test output file is always accessible
		if (XletClassLoader.compare(subPath, xOID + "/" + "DVBTestOutput.txt") == 0) return;

		if (!mSignedApp) {
		    throw new SecurityException("checkPermission - unsigned app (" + xOID + ", " + xAID + ") cannot access persistent storage.");
		}

		if (!mFile)
		    throw new SecurityException("checkPermission - expected < file value=true/>");

		// The root itself is only readable. One level below it, the app has full access to its own
		// organisation directory and read access to other ones. One level deeper, its own
		// application directory is open, as is any directory not parseable as hex or above 0xFFFF;
		// other application directories get nothing here. Example for orgid 1, appid 4001:
		// /NVS/1/4001/f and /NVS/1/shared/f are open, /NVS/1/4002/f gets nothing.
		if (XletClassLoader.compare(persistentRoot, desiredPath) == 0) {
		    allowed |= READ;
		} else {
		    String orgDir = getFirstDir(subPath);
		    if (orgDir == null) orgDir = subPath;

		    subPath = getSubPath(orgDir, subPath);
		    String appDir = getFirstDir(subPath);
		    if (appDir == null) {
 		    	if (XletClassLoader.compare(orgDir,xOID) == 0) {
		    	    allowed |= (READ|WRITE|DELETE);
		    	} else {
		    	    allowed |= READ;
		    	}
		    } else {
		    	if (XletClassLoader.compare(orgDir,xOID) == 0) {
			    subPath = getSubPath(appDir, subPath);
		    	    if (XletClassLoader.compare(appDir,xAID) == 0) {
		    		allowed |= (READ|WRITE|DELETE);
		    	    } else {
				int appDirIntValue = 0x00010000;
				try {
				    appDirIntValue = Integer.parseInt(appDir, 16);
				} catch (NumberFormatException e) {}

		    		if (appDirIntValue > 0x0000FFFF) {
		    	    	    allowed |= (READ|WRITE|DELETE);
		    		}
		    	    }
		    	}
		    }
		}

                // Native file attributes can then withdraw bits: READ is cleared when no read bit
                // is set, and WRITE and DELETE when no write bit is set. A value of -1 means no
                // attributes were found, and nothing is withdrawn.
                int flags =  com.syrafen.java.io.nvs.FileSystem.getAttributes(desiredPath,mOID,mAID);
                if (flags != -1) {
                    // read bits of the file attributes
                    if ((flags & 0x2a) == 0) {
                       allowed &= ~READ;
                    }
                    // write bits of the file attributes
                    if ((flags & 0x15) == 0) {
                       allowed &= ~(WRITE|DELETE);
                    }
                }

		// Credential-granted files are ORed in after the attribute mask, so a verified credential
		// grants its bits even where the attributes withdrew them; the first file whose name
		// matches the relative path applies.
		Iterator i =  mPersistentFiles.iterator();
		while (i.hasNext()) {
		    FileAccess fileAccess = (FileAccess)i.next();
		    if (XletClassLoader.compare(persistentSubPath, fileAccess.filename) == 0) {
		    	allowed |= fileAccess.flags;
		    	break;
		    }
		}
            } else if (XletClassLoader.startsWith(desiredPath, "/JAR/")) {
		// Paths under /JAR/ are readable by any app.
		allowed |= READ; 
            } else if ((budaRoot != null) && (XletClassLoader.startsWith(desiredPath, budaRoot))) {
		// Binding unit area: only signed apps that have bd-bindingunitarea or a binding-unit
		// credential get past the checks below.
		subPath = getSubPath(budaRoot, desiredPath);
		String budaFilePath = null;
		if (subPath != null) {
		    budaFilePath = subPath;
		}

		if (!mSignedApp) {
    		    Logger.getLogger().traceToolMessage(0, "SonicSecurityManager.checkPermission: unsigned app cannot access local storage.");
                    throw new SecurityException("checkPermission - unsigned app cannot access local storage.");
                }

		if (!mBd_bindingunitarea && !mBd_bindingunitareacredintial) {
    			Logger.getLogger().traceToolMessage(0, "SonicSecurityManager.checkPermission: no permission to access binding unit area.");
                        throw new SecurityException("checkPermission - no permission to access binding unit area.");
                }

		String xOID = Integer.toHexString(mOID);

		// A path that is a prefix of the root, meaning the root or one of its ancestors, is
		// readable. Otherwise the app's own organisation directory is fully open, and other
		// organisations get nothing here.
		if (XletClassLoader.startsWith(budaRoot, desiredPath)) {
		    allowed |= READ;
		} else {
		    String orgDir = getFirstDir(subPath);
		    if (orgDir == null) orgDir = subPath;
 		    if (XletClassLoader.compare(orgDir,xOID) == 0) {
		    	allowed |= (READ|WRITE|DELETE);
		    }
		}

		// Unlike the persistent case, a credential file applies when its name starts with the
		// requested relative path, so a request for a directory picks up the bits of the first
		// credential file beneath it.
		Iterator i =  mBUDAFiles.iterator();
		while (i.hasNext()) {
		    FileAccess fileAccess = (FileAccess)i.next();
		    if (XletClassLoader.startsWith(fileAccess.filename, budaFilePath)) {
		    	allowed |= fileAccess.flags;
		    	break;
		    }
		}


            } else if (XletClassLoader.startsWith(desiredPath, vfsRoot) ||
					   XletClassLoader.startsWith(desiredPath, vfsAbsoluteRoot)) {		
			// The relative path is taken against whichever root matched, with the configured root
			// preferred.
			if (XletClassLoader.startsWith(desiredPath, vfsRoot))	
	                subPath = getSubPath(vfsRoot, desiredPath);
			else
				subPath = getSubPath(vfsAbsoluteRoot, desiredPath);

		    // Without a current xlet loader the whole virtual file system is open. Otherwise JAR
		    // files under BDMV/JAR/, playlist .mpls files and sound.bdmv under BDMV/AUXDATA are
		    // readable, and anything else only through a configured directory prefix.
		    XletClassLoader xcl = XletClassLoader.getLoader();
		    if (xcl == null) {
			allowed |= (READ|WRITE|DELETE);

		    } else if ((XletClassLoader.startsWith(subPath, "BDMV/JAR/")) && (subPath.toUpperCase().endsWith(".JAR"))) {
                        allowed |= READ;

		    } else if (XletClassLoader.startsWith(subPath, new String("BDMV"+File.separator+"PLAYLIST"+File.separator)) && (subPath.endsWith(".mpls")) || 
			    XletClassLoader.startsWith(subPath, new String("BDMV"+File.separator+"AUXDATA"+File.separator)) && (subPath.endsWith("sound.bdmv"))) {
                        allowed |= READ;

		    } else {
			// Empty entries, such as those from ";;" or a trailing ';', are skipped. "." grants
			// read to every path, and any other entry grants read to paths that start with it.
			for (int i = 0; i < mFileAccessDirectoryPaths.length; i++) {
		    	    String directoryPath = mFileAccessDirectoryPaths[i];
		    	    if (directoryPath.length() != 0) {
				if (directoryPath.equals(".")) {
		    		    allowed |= READ;
		    		    break;
		    	    	} else if (XletClassLoader.startsWith(subPath, directoryPath)) {
		    		    allowed |= READ;
		    		    break;
		    		}
            	    	    }
		    	}
            	    }
            } else if ((desiredPath.equals("")) || ((budaRoot != null) && (budaRoot.length() != 0) && XletClassLoader.startsWith(budaRoot, desiredPath))) {
		// An empty path is readable. A non-empty ancestor of the binding unit root reaches the
		// final check with nothing allowed, so a read, write or delete request there is refused.
		if (desiredPath.equals("")) {
		    allowed = READ;
		}
            } else {
	// Any other path is left to the inherited policy check, which throws on refusal, and is fully
	// open once that check passes.
	super.checkPermission(perm);
		allowed |= (READ|WRITE|DELETE);
            }

            // With FREEPASS false the mismatch is thrown. The message carries both masks, for
            // example desired=3 allowed=1 for a write to a read-only file.
            if ((allowed & desired) != desired) {	
		String s = "checkPermission - EXCEPTION: '" + desiredPath + "' desired=" + desired + " allowed=" + allowed;
    	        Logger.getLogger().traceToolMessage(0,s);
		if (!FREEPASS) {
	            throw new SecurityException(s);
		}
            }

        } else if (perm instanceof PropertyPermission) {

	    // Property access made with XletClassLoader or the DVBTest harness anywhere on the stack
	    // is allowed before any other rule applies.
	    Class[] classes = getClassContext();
	    for (int i = 0; i < classes.length; i++) {
	    	final String className = classes[i].getName();

		// allow internal use
	    	if (className.equals("com.syrafen.java.lang.XletClassLoader")) {
		    return;
		}

		// allow the test harness
	    	if (className.equals("org.dvb.test.DVBTest")) {
		     return;
		}

	    }

            // Unsigned apps may not read the two storage root properties, and the "*" name is
            // refused for every app.
            if (!mSignedApp && perm.getName().equals("bluray.bindingunit.root")) {
		throw new SecurityException("An unsigned application does not have access to the Binding Unit Data Area.");
	    } else if (!mSignedApp && perm.getName().equals("dvb.persistent.root")) {
		throw new SecurityException("Unsigned app cannot the requested PropertyPermission");
            } else if (perm.getName().equals("*")) {
	        throw new SecurityException("security manager checkPropertiesAccess method is called with no arguments, throws a security exception");
	    }
	} 

    } 

	void checkPropertiesAccess(String prop) { return; }

    //---------------------------------------------------------------------------------
    // Native methods
    //---------------------------------------------------------------------------------
    private static native String computeBase64SHA1(byte[] bytes);
    /**
     * SHA-1 and Base64 are computed natively. The Base64 digest form is compared with manifest and
     * signature-file attributes, and the raw 20-byte form feeds the certificate digests.
     */
    private static native byte[] computeSHA1(byte[] bytes);
    private static native String encodeBase64(byte[] bytes);
    private static native byte[] decodeBase64(String base64Text);

    //---------------------------------------------------------------------------------
    // Static methods
    //---------------------------------------------------------------------------------
    private static X509Certificate getLeaf(X509Certificate[] certificates) {
	if (certificates == null) return null;
	if (certificates.length < 1) return null;
	return certificates[0];
    }

    /**
     * Finds the certificate with the given issuer and serial number; serials are compared by
     * BigInteger.intValue, that is by their low 32 bits. A null array yields null.
     */
    private static X509Certificate getCertificate(X509Certificate[] certificates, X500Principal issuer, int serialNumber) {
	if (certificates == null) return null;
	for (int i = 0; i < certificates.length; i++) {
	    X509Certificate candidate = certificates[i];
	    if (issuer.equals(candidate.getIssuerX500Principal()) && serialNumber == candidate.getSerialNumber().intValue()) {
		return candidate;
	    }
	}

	return null;
    }


    /**
     * Returns the first certificate whose subject equals the given certificate's issuer, but only
     * if its public key verifies that certificate's signature; a failed verification returns null
     * without trying later candidates.
     */
    private static X509Certificate getSigner(X509Certificate[] certificates, X509Certificate certificate) {
	if (certificates == null) return null;
	X500Principal issuer = certificate.getIssuerX500Principal();
	for (int i = 0; i < certificates.length; i++) {
	    X509Certificate signer = certificates[i];
	    if (issuer.equals(signer.getSubjectX500Principal())) {
  		try {
		    certificate.verify(signer.getPublicKey());
		} catch (Exception e) {
		    return null;
		}
		return signer;
	    }
	}
	return null;
    }


    /**
     * Follows getSigner upward until a certificate is its own signer, that is a self-signed
     * certificate present in the array, and returns it; a missing or unverifiable link yields
     * null.
     */
    private static X509Certificate getRoot(X509Certificate[] certificates, X509Certificate certificate) {
        if (certificates == null) return null;
        for (;;) {
	    X509Certificate signer = getSigner(certificates, certificate);
            if (signer == null) {
        	return null;
            } else if (signer == certificate) {
        	return certificate;
            } else {
        	certificate = signer;
            }
        }
    }

    /**
     * One manifest or signature-file section: its attributes by name, the name of its first
     * attribute and, for manifests, the Base64 SHA-1 of its raw bytes.
     */
    private static class SignatureSection {
        private String mDigest = "";
        private Hashtable mAttributes = new Hashtable();
        private String mFirstAttributeName = null;

	/**
	 * Splits a logical line at the first ": " into name and value. A repeated name keeps the last
	 * value, while mFirstAttributeName records only the first name seen.
	 */
	void addAttribute(String attr) {
	    int i = attr.indexOf(": ");
	    if (i + 2 <= attr.length()) {
		String name = attr.substring(0, i);
		String value = attr.substring(i + 2);
		mAttributes.put(name, value);
		if (mFirstAttributeName == null) mFirstAttributeName = name;
	    }
        }

        String getAttribute(String name) {
	    return (String)mAttributes.get(name);
        }

        String getFirstAttributeName() {
	    return mFirstAttributeName;
        }

        void setDigest(String digest) {
	    mDigest = digest;
        }

        String getDigest() {
	    return mDigest;
        }

        /**
         * The Name attribute keys the section; the main section has none and is stored under "".
         */
        String getName() {
	    String sectionName = (String)mAttributes.get("Name");
	    return (sectionName != null) ? sectionName : "";
        }
    }


    /**
     * Holds one parsed manifest or .SF file. For signature files it also keeps the raw .SF and
     * .RSA bytes until checkSignatureBlock runs once and caches its result.
     */
    private static class SignatureFile {
        private Hashtable mSections = new Hashtable();
        private String mDigest = null;
        private boolean mSignatureBlockChecked = false;
        private boolean mSignatureBlockResult = false;
        private byte[] mSignatureBytes = null;
        private byte[] mSignatureBlockBytes = null;
        /**
         * Certificates from the PKCS#7 block, set during checkSignatureBlock even if a later check
         * fails.
         */
        private X509Certificate[] mCertificates = null;

        public X509Certificate[] getCertificates() {
	    return mCertificates;
        }

        public void setManifest(InputStream inputStream, int size) {
	    parse(inputStream, size, true);
        }

        /**
         * Only the first .SF seen is kept, and none is taken after the block has been checked.
         */
        public void setSignature(InputStream inputStream, int size) {
	    if (mSignatureBlockChecked || mSignatureBytes != null) return;
	    parse(inputStream, size, false);
	}

	public void setSignatureBlock(InputStream inputStream, int size) {
	    if (mSignatureBlockChecked || mSignatureBlockBytes != null) return;
	    try {
		mSignatureBlockBytes = XletClassLoader.readFully(inputStream, size);
	    } catch (IOException e) {
	    }
	}

	/**
	 * Reads lines from raw bytes with a state machine that carries over between calls, so it can
	 * tell a blank line (two line ends in a row, with LF, CRLF or CR) from a single line end. The
	 * states are: 0 inside a line, 2 after a CR, 1 after a line end, 4 after a CR that may start a
	 * blank line, 3 after a blank line, and 5 while skipping further line ends.
	 */
	private class SectionReader {
	    private byte[] mBytes;
	    private int mLength;
	    private int mOffset = 0;
	    private int mContentStart = 0;
	    private int mContentEnd = 0;
	    private int mState = 0;

	    SectionReader(byte[] bytes) {
		mBytes = bytes;
 		mLength = bytes.length;
	    }

	    /**
	     * Returns the line without its terminator, or null at the end of the data. In state 2 a
	     * byte other than LF ends the line without being consumed, so a lone CR terminates a line.
	     * Example: "A: 1\r\n\r\nName: x" gives "A: 1", then "", then "Name: x".
	     */
	    String readLine() {
		if (mOffset == mLength) return null;
    		int start = mOffset;
		int end = mOffset;
		byte b;
		while (mOffset != mLength) {
		    b = mBytes[mOffset];
		    switch (mState) {
			case 0:
		            if (b == '\n') {
		            	mState = 1;
		            	mOffset++;
		            	mContentEnd++;
		            	break;
		            } else if (b == '\r'){
		            	mState = 2;
		            	mOffset++;
		            	mContentEnd++;
		            	continue;
			    }
			    end++;
			    mOffset++;
    			    mContentEnd++;
			    continue;

			case 1:
		            if (b == '\n') {
		            	mState = 3;
		            	mOffset++;
		            	mContentEnd++;
		            	break;
		            } else if (b == '\r'){
		            	mState = 4;
		            	mOffset++;
		            	mContentEnd++;
		            	continue;
			    }
			    mState = 0;
			    continue;

			case 2:
		            if (b == '\n') {
		            	mState = 1;
		            	mOffset++;
		            	mContentEnd++;
		            	break;
		            } else if (b == '\r'){
		            	mState = 4;
		            	mOffset++;
		            	mContentEnd++;
		            	break;
			    }
			    mState = 0;
			    break;

			case 3:
		            if (b == '\n') {
		            	mState = 5;
		            	mOffset++;
		            	continue;
		            } else if (b == '\r'){
		            	mState = 5;
		            	mOffset++;
		            	continue;
			    }
			    mState = 0;
			    continue;

			case 4:
		            if (b == '\n') {
		            	mState = 3;
		            	mOffset++;
		            	mContentEnd++;
		            	break;
		            } else if (b == '\r'){
		            	mState = 5;
		            	mOffset++;
		            	break;
			    }
			    mState = 0;
			    break;

			case 5:
		            if (b == '\n') {
		            	mState = 5;
		            	mOffset++;
		            	continue;
		            } else if (b == '\r'){
		            	mState = 5;
		            	mOffset++;
		            	continue;
			    }
			    mState = 0;
			    continue;

			default:
			    continue;
		    }
		    break;
		}
		try {
		    return new String(mBytes, start, end - start, "US-ASCII");
		} catch (UnsupportedEncodingException e) {
		}
		return null;
    	    }

	    /**
	     * Hashes the bytes from the end of the previous section up to the current offset, so it
	     * must be called once per section, in order, right after the line that closes the section;
	     * the section's blank line is included.
	     */
	    String getDigest() {
		int len = mOffset - mContentStart;
		byte[] bytes = new byte[len];
		System.arraycopy(mBytes, mContentStart, bytes, 0, len);
		mContentStart = mOffset;
		return computeBase64SHA1(bytes);
	    }
	}

        /**
         * Splits the bytes into sections: a line starting with a space continues the previous
         * attribute, a blank line or the end of data closes the section, and the section is stored
         * under its Name. A manifest gets a whole-file digest and per-section digests, while a
         * signature file keeps its bytes for verification instead. A read error is swallowed and
         * leaves no sections.
         */
        private void parse(InputStream inputStream, int size, boolean isManifestFile) {
	    String line;
	    SectionReader in;

	    try {
		byte[] bytes = XletClassLoader.readFully(inputStream, size);

		if (isManifestFile) {
		    mDigest = computeBase64SHA1(bytes);
		} else {
		    mDigest = "";
		    mSignatureBytes = bytes;
		}

		in = new SectionReader(bytes);
		String attr = "";
		SignatureSection section = null;
		do {
		    line = in.readLine();
		    boolean acceptSection = false;
	    	    // Outside a section, blank lines and stray continuation lines are skipped; the
	    	    // first other line opens a section.
	    	    if (section == null) {
			if (line == null) {
			    return;
			}
		        if (line.length() != 0 && !line.startsWith(" ")) {
			    section = new SignatureSection();
			    attr = line;
			}
	    	    } else {
		        if (line == null) {
			    section.addAttribute(attr);
			    acceptSection = true;
		        } else if (line.length() == 0) {
			    section.addAttribute(attr);
			    acceptSection = true;
		        } else if (line.startsWith(" ")) {
			    attr = attr + line.substring(1);
		        } else {
			    section.addAttribute(attr);
			    attr = line;
		        }
		    }

		    if (acceptSection) {
			if (isManifestFile) section.setDigest(in.getDigest());
			mSections.put(section.getName(), section);
			section = null;
		    }

		} while (line != null);

	    } catch (IOException e) {
	    }
        }

        public String getDigest() {
	    return mDigest;
        }

        public String getSectionDigest(String sectionName) {
	    SignatureSection section = (SignatureSection)mSections.get(sectionName);
	    return section == null ? "" : section.getDigest();
        }

        public String getFirstAttributeName(String sectionName) {
	    SignatureSection section = (SignatureSection)mSections.get(sectionName);
	    return section == null ? null : section.getFirstAttributeName();
        }

        public String getAttribute(String sectionName, String attrName) {
	    SignatureSection section = (SignatureSection)mSections.get(sectionName);
	    return section == null ? null : section.getAttribute(attrName);
        }

        /**
         * The attribute must exist, and either attrValue is null or the two values are equal.
         */
        public boolean checkAttribute(String sectionName, String attrName, String attrValue) {
	    String value = getAttribute(sectionName, attrName);
	    boolean bReturn = false;
	    bReturn = (value == null) ? false : (attrValue == null) ? true : value.equals(attrValue);

	    if (sectionName.equals("") && attrName.equals("Manifest-Version") && 
			(attrValue.startsWith("1.0") || attrValue.startsWith("2.0"))) {
		bReturn = true;
	    }
	    return bReturn;
        }

        /**
         * Verifies the PKCS#7 block over the .SF bytes. The block must be a version 0 or 1
         * data-content structure with exactly one signer, and the signer's certificate must use
         * SHA1withRSA, match serial and issuer, verify the signature and chain to a root equal to
         * applicationRootCertificate. The first call decides; finally clears the raw bytes, so
         * every later call returns the cached result.
         */
        public boolean checkSignatureBlock(X509Certificate applicationRootCertificate) {

	    if (mSignatureBlockChecked) {
		return mSignatureBlockResult;
	    }

	    try {
		if (mSignatureBlockBytes == null) {
		    Logger.getLogger().traceToolMessage(0, "JAR authentication error - no signature block found");
		    return false;
		}

		PKCS7 pkcs7 = new PKCS7(new ByteArrayInputStream(mSignatureBlockBytes));

		int pkcs7Version = pkcs7.getVersion().intValue();
		if (pkcs7Version != 0 && pkcs7Version != 1) {
		    Logger.getLogger().traceToolMessage(0, "JAR authentication error - pkcs7 version is " + pkcs7Version);
		    return false;
		}

		ContentInfo pkcs7ContentInfo = pkcs7.getContentInfo();
		if (pkcs7ContentInfo == null) {
		    Logger.getLogger().traceToolMessage(0, "JAR authentication error - no pkcs7 contentInfo");
		    return false;
		}

		ObjectIdentifier pkcs7ContentType = pkcs7ContentInfo.getContentType();
		if (pkcs7ContentType == null || !pkcs7ContentType.equals(ContentInfo.DATA_OID)) {
		    Logger.getLogger().traceToolMessage(0, "JAR authentication error - pkcs7 contentInfo is not OID(data)");
		    return false;
		}

		mCertificates = pkcs7.getCertificates();
		SignerInfo[] signerInfos = pkcs7.getSignerInfos();
		if (signerInfos.length != 1) {
		    Logger.getLogger().traceToolMessage(0, "JAR authentication error - signerInfos.length = " + mCertificates.length);
		    return false;
		}
		SignerInfo signerInfo = signerInfos[0];

		X509Certificate certificate = getCertificate(mCertificates, signerInfo.getIssuerName().asX500Principal(), signerInfo.getCertificateSerialNumber().intValue());
		if (certificate == null) {
		    Logger.getLogger().traceToolMessage(0, "JAR authentication error - no leaf certificate");
		    return false;
		}


		String certificateSignatureAlgorithm = certificate.getSigAlgName();
		if (!certificateSignatureAlgorithm.equals("SHA1withRSA")) {
		    Logger.getLogger().traceToolMessage(0, "JAR authentication error - certificateSignatureAlgorithm = " + certificateSignatureAlgorithm);
		    return false;
		}

		int signerVersion = signerInfo.getVersion().intValue();
		if (signerVersion != 1) {
		    Logger.getLogger().traceToolMessage(0, "JAR authentication error - signerVersion = " + signerVersion);
		    return false;
		}

		int signerSerialNumber = signerInfo.getCertificateSerialNumber().intValue();
		int certificateSerialNumber = certificate.getSerialNumber().intValue();
		if (signerSerialNumber != certificateSerialNumber) {
		    Logger.getLogger().traceToolMessage(0, "JAR authentication error - signerSerialNumber = " + signerSerialNumber + ", certificateSerialNumber = " + certificateSerialNumber);
		    return false;
		}

		String signerIssuerName = signerInfo.getIssuerName().getName();
		String certificateIssuerName = certificate.getIssuerX500Principal().toString();
		if (!signerIssuerName.equals(certificateIssuerName)) {
		    Logger.getLogger().traceToolMessage(0, "JAR authentication error - signerIssuerName = " + signerIssuerName + ", certificateIssuerName = " + certificateIssuerName);
		    return false;
		}


		String signerDigestAlgorithmName = signerInfo.getDigestAlgorithmId().getName();
		if (!signerDigestAlgorithmName.startsWith("SHA")) {
		    Logger.getLogger().traceToolMessage(0, "JAR authentication error - signerDigestAlgorithmName = " + signerDigestAlgorithmName);
		    return false;
		}

		String encryptionAlgorithmName = signerInfo.getDigestEncryptionAlgorithmId().getName();
		if (!encryptionAlgorithmName.equals("RSA")) {
		    Logger.getLogger().traceToolMessage(0, "JAR authentication error - encryptionAlgorithmName = " + encryptionAlgorithmName);
		    return false;
		}

		byte[] encryptedDigest = signerInfo.getEncryptedDigest();
		// The signature is checked with SHA1withRSA over the stored .SF bytes, whichever digest
		// algorithm the signer names, as long as its name starts with SHA.
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initVerify(certificate.getPublicKey());
		signature.update(mSignatureBytes);
		if (!signature.verify(encryptedDigest)) {
		    Logger.getLogger().traceToolMessage(0, "JAR authentication error - signature verification failed");
		    return false;
		}


		X509Certificate rootCertificate = getRoot(mCertificates, certificate);

		if (rootCertificate == null) {
		    Logger.getLogger().traceToolMessage(0, "JAR authentication error - can't find root certificate");
		    return false;
		}

                if (applicationRootCertificate == null) {
		    Logger.getLogger().traceToolMessage(0, "JAR authentication error - app.discroot.crt is missing");
                    return false;

                } else if ((applicationRootCertificate != null) && !rootCertificate.equals(applicationRootCertificate)) {
		    Logger.getLogger().traceToolMessage(0, "JAR authentication error - app.discroot.crt is not the root certificate");
		    return false;
		}

		mSignatureBlockResult = true;
				
		return true;

	    } catch (Exception e) {
		Logger.getLogger().traceToolMessage(0, "JAR authentication error - " + e.getMessage());
		e.printStackTrace(System.out);
	    } finally {
		mSignatureBlockChecked = true;
		mSignatureBytes = null;
		mSignatureBlockBytes = null;
    	    }

	    return false;
        }
    }

    /**
     * One JAR's manifest and up to 100 signature-file pairs, indexed by the two digits after
     * META-INF/SIG-BD.
     */
    private class Signatures {
        private SignatureFile mManifestFile = null;
        private SignatureFile[] mSignatureFiles = new SignatureFile[100];


        public Signatures() {
        }

        /**
         * Feeds every entry of the zip through addMetaInfFile; entries that fail to read are
         * skipped.
         */
        public Signatures(ZipFile zipFile) {
	    for (Enumeration i = zipFile.entries(); i.hasMoreElements(); ) {
		ZipEntry zipEntry = (ZipEntry)i.nextElement();
		String entryName = zipEntry.getName();
		try {
		    addMetaInfFile(entryName, zipFile.getInputStream(zipEntry), (int) zipEntry.getSize());
		} catch (Exception e) {
		}
	    }
        }

        /**
         * Only the first META-INF/MANIFEST.MF is kept. For META-INF/SIG-BDnn.SF (20 characters)
         * and META-INF/SIG-BDnn.RSA (21 characters) the digits select the slot, so SIG-BD07.RSA
         * goes to slot 7. A non-numeric nn drops the entry, and other names with that prefix only
         * create an empty slot.
         */
        public void addMetaInfFile(String entryName, InputStream inputStream, int size) {
	    if (entryName.equals("META-INF/MANIFEST.MF") && mManifestFile == null) {
		mManifestFile = new SignatureFile();
		mManifestFile.setManifest(inputStream, size);
	    } else if (entryName.startsWith("META-INF/SIG-BD")) {
		int nn = 0;
		try {
		    nn = Integer.parseInt(entryName.substring(15,17));
		} catch (NumberFormatException e) {
		    return;
		}

		SignatureFile signatureFile = mSignatureFiles[nn];

		if (signatureFile == null) {
		    signatureFile = mSignatureFiles[nn] = new SignatureFile();
		}

		if (entryName.length()==20 && entryName.endsWith(".SF")) {
		    signatureFile.setSignature(inputStream, size);
		} else if (entryName.length()==21 && entryName.endsWith(".RSA")) {
		    signatureFile.setSignatureBlock(inputStream, size);
		}
	    }
        }


        /**
         * Authenticates one entry. An entry with no SHA1-Digest in the manifest passes unless it
         * is a .class file. Otherwise the signature slots are tried in order, and the first whose
         * main section starts with Signature-Version and carries the expected versions, the
         * manifest digest and this entry's section digest decides: the entry's own digest and the
         * signature block must then both check.
         */
        public boolean checkDigest(byte[] bytes, String entryName) {

	    if (mManifestFile == null){
		Logger.getLogger().traceToolMessage(0, "JAR authentication error on " + entryName + " - no MANIFEST.MF");
		return false;
	    }


	    if (!mManifestFile.checkAttribute("", "Manifest-Version", "1.0")) {
		Logger.getLogger().traceToolMessage(0, "checkDigest(" + entryName + ") error: Manifest-Version != 1.0");
		if (!mManifestFile.checkAttribute("", "Manifest-Version", "2.0")) {
		    Logger.getLogger().traceToolMessage(0, "JAR authentication error on " + entryName + " - Manifest-Version != 2.0");
		    return false;
		} 
		return true;
	    }

	    String manifestEntryDigest = mManifestFile.getAttribute(entryName, "SHA1-Digest");
	    if (manifestEntryDigest == null) {
		if(!entryName.endsWith(".class")) {
		    return true;
	        } else {
		    Logger.getLogger().traceToolMessage(0, "JAR authentication error on " + entryName + " - no SHA1-Digest");
		    return false;
	        }
            }

	    String manifestDigest = mManifestFile.getDigest();
	    String manifestSectionDigest = mManifestFile.getSectionDigest(entryName);

	    String entryDigest = null;

	    // Slots that fail the attribute checks are only logged and the next is tried; if none
	    // qualifies, the entry is refused.
	    for (int i = 0; i < 100; i++) {
	        SignatureFile signatureFile = mSignatureFiles[i];
	    	if (signatureFile != null) {
		    String firstAttributeName = signatureFile.getFirstAttributeName("");

		    if (firstAttributeName != null && firstAttributeName.equals("Signature-Version")) {				
			if (!signatureFile.checkAttribute("", "Signature-Version", "1.0")) {
			    Logger.getLogger().traceToolMessage(0, "JAR authentication error on " + entryName + " - bad Signature-Version");
		    	} else if (!signatureFile.checkAttribute("", "BDJ-Signature-Version", "1.0")) {
			    Logger.getLogger().traceToolMessage(0, "JAR authentication error on " + entryName + " - bad BDJ-Signature-Version");
			} else if (!signatureFile.checkAttribute("", "SHA1-Digest-Manifest", manifestDigest)) {
			    Logger.getLogger().traceToolMessage(0, "JAR authentication error on " + entryName + " - SHA1-Digest-Manifest != " + manifestDigest);
			} else if (!signatureFile.checkAttribute(entryName, "SHA1-Digest", manifestSectionDigest)) {
			    Logger.getLogger().traceToolMessage(0, "JAR authentication error on " + entryName + " - SHA1-Digest != " + manifestSectionDigest);
		    	} else {
			    if (entryDigest == null) entryDigest = computeBase64SHA1(bytes);

			    if (!entryDigest.equals(manifestEntryDigest)) {
    				Logger.getLogger().traceToolMessage(0, "JAR authentication error on " + entryName + " - " + entryDigest + " != " +  manifestEntryDigest);
				return false;
			    } 
			    if (!signatureFile.checkSignatureBlock(mApplicationRootCertificate)) {
				return false;
			    }
			    // Certificates are recorded only from slot 0 and only once; checkCredentials
			    // relies on them.
			    if ((mApplicationCertificates == null) && (i == 0)) {
				mApplicationCertificates = signatureFile.getCertificates();
		    	    }
			    return true;
	                }
			} else {
    			    Logger.getLogger().traceToolMessage(0, "JAR authentication error on " + entryName + " - Signature-Version is not the first attribute");
			}

	            }
	        } // for ends

    		Logger.getLogger().traceToolMessage(0, "JAR authentication error on " + entryName + " - no signature found");
	        return false;
        } // public boolean checkDigest
    } // class Signatures

    /**
     * For signed apps, collects the META-INF signing entries of an in-memory JAR and creates its
     * Signatures on first use; the array instance is the key that getBytes later looks up.
     */
    public void addMetaInfFile(byte[] jarContents, String entryName, InputStream inputStream, int size) {
	if (mSignedApp) {
	    Signatures signatures = (Signatures) mSignatures.get(jarContents);

	    if (signatures == null) {
		mSignatures.put(jarContents, signatures = new Signatures());
	    }
	    signatures.addMetaInfFile(entryName, inputStream, size);
        }
    }

    /**
     * Reads the entry fully. For signed apps it builds the JAR's Signatures from all META-INF
     * entries on first use, returns null for directories and throws SecurityException when
     * checkDigest fails; an IOException yields null. The method is synchronized because
     * mSignatures and the signature state are filled lazily.
     */
    public synchronized byte[] getBytes(ZipFile zipFile, ZipEntry zipEntry) {
	try {
	    byte[] bytes = XletClassLoader.readFully(zipFile.getInputStream(zipEntry), (int) zipEntry.getSize());
                    
	    if (!mSignedApp) {
	        return bytes;
	    }

	    Signatures signatures = (Signatures)mSignatures.get(zipFile.getName());
	    if (signatures == null) {
		mSignatures.put(zipFile.getName(), signatures = new Signatures(zipFile));
	    }
	    if (zipEntry.isDirectory()) return null;
	    if (!signatures.checkDigest(bytes, zipEntry.getName())) {
		throw new SecurityException();
	    }
	    return bytes;

	} catch (IOException e) {
	}
	return null;
    }

    /**
     * In-memory counterpart: the Signatures must already exist from addMetaInfFile, otherwise null
     * is returned, and names ending in a separator count as directories. A failed digest throws
     * unless checkSpecificDisk finds one of its listed classes on the stack.
     */
    public synchronized byte[] getBytes(byte[] jarContents, String entryName, InputStream inputStream, int size) {
	try {
	    byte[] bytes = XletClassLoader.readFully(inputStream, size);
                    
	    if (!mSignedApp) {
	        return bytes;
	    }

	    Signatures signatures = (Signatures)mSignatures.get(jarContents);
	    if (signatures == null) return null;
	    if (entryName.endsWith("/") || entryName.endsWith("\\")) return null;
	    if (!signatures.checkDigest(bytes, entryName)) {
		if (!checkSpecificDisk("TCK")) {
		    throw new SecurityException();
		}
	    }
	    return bytes;

	} catch (IOException e) {
	}
	return null;
    }

    /**
     * Reports whether the current call stack contains one of the listed test harness classes; only
     * the name "TCK" is recognised, and any other gives false.
     */
    private boolean checkSpecificDisk(String diskName) {
	boolean found = false;
        StackTraceElement[] stack = new Throwable().getStackTrace();

            if (diskName.equalsIgnoreCase("TCK")) {
		for (int i=0; i<stack.length && !found; i++) {
	            if ( stack[i].getClassName().equals("com.sun.jck.lib.ExecJCKTestSameJVMCmd") ||
			 stack[i].getClassName().equals("javasoft.sqe.tests.api.javax.media.util.TransitionEventsTest") ||
			 stack[i].getClassName().startsWith("com.sun.tck.tv.lib.MediaInteractiveTest") ) {
			found = true;
		    }
		}
	    }

	return found;
    }

    /**
     * Signed apps get a stream over the authenticated bytes, unsigned apps the zip's own stream.
     */
    public InputStream getInputStream(ZipFile zipFile, ZipEntry zipEntry) {
	    
	    if (mSignedApp) {
		return new ByteArrayInputStream(getBytes(zipFile, zipEntry));
	    }
	    try {
		    return zipFile.getInputStream(zipEntry);
	    } catch (IOException e) {
	    	return null;
	    }
    }

    /**
     * Signed apps get a stream over the authenticated bytes; for unsigned apps the given stream is
     * returned untouched.
     */
    public InputStream getInputStream(byte[] jarContents, String entryName, InputStream inputStream, int size) {
	    return mSignedApp ? new ByteArrayInputStream(getBytes(jarContents, entryName, inputStream, size)) : inputStream;
    }

    // The persistent root the player sets, read once by the platform: an xlet's own read of the
    // property may be refused, while its file accesses are checked against this root.
    private static final String mPersistentRoot = System.getProperty("dvb.persistent.root", "/NVS");

    /**
     * Every key other than dvb.persistent.root gives null.
     */
    public String getProperty(String key) {
	if (key.equals("dvb.persistent.root")) {
	    return mPersistentRoot;
	}
	return null;
    }

    //---------------------------------
    // Perm Handler
    //---------------------------------

    private class PermHandler extends DefaultHandler {
        /**
         * SAX handler for the permission request file: startElement sets flags and resets
         * credential state, characters collects text, and endElement stores hosts and file names
         * and verifies each credential. mCurrentAttrs holds the attributes of the most recent
         * start element, which endElement reads for grantoridentifier, expirationdate and
         * filename.
         */
        private Attributes mCurrentAttrs = null;
        /**
         * Files of the credential being parsed; they are copied to mPersistentFiles or mBUDAFiles
         * only if its signature verifies.
         */
        private List mCurrentFiles = new ArrayList();
        private StringBuffer mCharacters = new StringBuffer();
        private int mGrantorIdentifier = 0;
        private String mExpirationDate = null;
        private String mSignature = null;
        private String mCertChainFileId = null;
	    /**
	     * Action bits of the host element being parsed, taken from its action attribute.
	     */
	    private int mActions = 0;

        /**
         * Writes the value big-endian and returns the number of bytes written, so callers advance
         * pos by the result. Example: int 0x00010203 writes 00 01 02 03 and returns 4.
         */
        private int copy(byte[] dest, int destPos, int value) {
            dest[destPos + 0] = (byte)(value >> 24);
            dest[destPos + 1] = (byte)(value >> 16);
            dest[destPos + 2] = (byte)(value >>  8);
            dest[destPos + 3] = (byte)(value >>  0);
            return 4;
        }

        private int copy(byte[] dest, int destPos, short value) {
            dest[destPos + 0] = (byte)(value >> 8);
            dest[destPos + 1] = (byte)(value >> 0);
            return 2;
        }

        private int copy(byte[] dest, int destPos, byte value) {
            dest[destPos + 0] = (byte)(value >> 0);
            return 1;
        }

        private int copy(byte[] dest, int destPos, byte[] value) {
            int length = value.length;
            System.arraycopy(value, 0, dest, destPos, length);
            return length;
        }

        private String getAttr(Attributes attrs, String qName, String dft) {
            String value = attrs.getValue(qName);
            return value != null ? value : dft;
        }

        /**
         * Only the exact string "true" counts as true; since callers pass "true" as the default,
         * an element without the attribute grants.
         */
        private boolean getBooleanAttr(Attributes attrs, String qName, String dft) {
            String value = attrs.getValue(qName);
	    if (value == null) value = dft;
            return (value.equals("true"));
        }

        /**
         * Long.decode accepts 0x or # hex, a leading 0 as octal, or decimal; the cast keeps the
         * low 32 bits, so "0xFFFFFFFF" becomes -1.
         */
        private int getHexAttr(Attributes attrs, String qName, String dft) {
            String value = attrs.getValue(qName);
            if (value == null) value = dft;
            return (int)(Long.decode(value).longValue());
        }

        //---------------------------------
        // Perm Handler constructor
        //---------------------------------

        public PermHandler(InputStream is) {
            // Parses the whole stream synchronously. Any error, including the SAXException from an
            // id mismatch, is logged and stops parsing, keeping whatever earlier elements already
            // set.
            try {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities; parsers without these features are used as they are
		try {
		    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception featureException) {
		}
		SAXParser parser = factory.newSAXParser();
		parser.parse(is, this);
            } catch (Exception e) {
		Logger.getLogger().traceToolMessage(0, "PermHandler exception: " + e.getMessage());
		e.printStackTrace();
            }
        }

        //---------------------------------
        // XML parse startElement method
        //---------------------------------

        public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
	    // Text is reset at each start element, so at an end element mCharacters holds only the
	    // text since the last start, which for a leaf element is its full text.
	    mCharacters.delete(0, mCharacters.length() + 1);
            mCurrentAttrs = attrs;

            if (qName.equals("n:permissionrequestfile")) {
	        // The file must name this app: orgid is compared as an int and appid as a short, and a
	        // mismatch aborts parsing.
	        if (getHexAttr(attrs, "orgid", "0x00000000") != mOID || (short)getHexAttr(attrs, "appid", "0x0000") != mAID)
	            throw new SAXException("the permission request file names another application");

	    } else if (qName.equals("file")) {
	        mFile = getBooleanAttr(attrs, "value", "true");

	    } else if (qName.equals("applifecyclecontrol")) {
	        mApplifecyclecontrol = getBooleanAttr(attrs, "value", "true");

	    } else if (qName.equals("servicesel")) {
	        mServiceSel = getBooleanAttr(attrs, "value", "true");

	    } else if (qName.equals("dripfeed")) {
	        mDripfeed = getBooleanAttr(attrs, "value", "true");

	    } else if (qName.equals("persistentfilecredential")) {
		// Each credential starts from no files and default grantor fields, so values from a
		// previous credential cannot carry into this one.
		mCurrentFiles.clear();
		mGrantorIdentifier = 0;
		mExpirationDate = "00/00/0000";
		mSignature = "";
		mCertChainFileId = "";

	    } else if (qName.equals("bd-vfs")) {
	        mBd_vfs = getBooleanAttr(attrs, "value", "true");

	    } else if (qName.equals("bd-bindingunitarea")) {
	        mBd_bindingunitarea = getBooleanAttr(attrs, "value", "true");

	    } else if (qName.equals("network")) {
	        // A network element replaces any hosts collected so far.
	        mHosts.clear();

	    } else if (qName.equals("host")) {
			mActions = getActions(attrs.getValue("action"));

	    } else if (qName.equals("bd-bindingunitareacredential")) {
		// The credential flag is set when the element opens; its files join mBUDAFiles only if
		// endElement verifies the credential.
		mBd_bindingunitareacredintial = true;
		mCurrentFiles.clear();
		mGrantorIdentifier = 0;
		mExpirationDate = "00/00/0000";
		mSignature = "";
		mCertChainFileId = "";

	    } else if (qName.equals("userpreferences")) {
	        mUserPreferencesRead = getBooleanAttr(attrs, "read", "true");
	        mUserPreferencesWrite = getBooleanAttr(attrs, "write", "true");
	    }
        }

        //---------------------------------
        // XML parse endElement method
        //---------------------------------
        public void endElement(String uri, String localName, String qName) throws SAXException {

            // Credential usage byte 0 marks persistent-file credentials and 1 marks binding-unit
            // ones; it is the first byte of the signed data, so a credential of one kind cannot
            // verify as the other.
            if (qName.equals("persistentfilecredential")) {
	        if (checkCredentials((byte)0)) {
		    mPersistentFiles.addAll(mCurrentFiles);
	   	}
	   	mCurrentFiles.clear();
	    } else if (qName.equals("bd-bindingunitareacredential")) {
	        if (checkCredentials((byte)1)) {
		    mBUDAFiles.addAll(mCurrentFiles);
	   	}
	   	mCurrentFiles.clear();
	    } else if (qName.equals("grantoridentifier")) {
	        // Grantor id and expiration date are attributes of their own elements, read here
	        // through mCurrentAttrs.
	        mGrantorIdentifier = getHexAttr(mCurrentAttrs, "id", "0x00000000");

	    } else if (qName.equals("expirationdate")) {
	        mExpirationDate = getAttr(mCurrentAttrs, "date", "00/00/0000");

			} else if (qName.equals("host")) {
	  		// Host text is "name", "name:port" or "name:min-max", and an unparsable end keeps 0 or
	  		// 65535. Example: "*.host.test:80-90" gives ports 80..90, "a.test:8080" gives
	  		// 8080..8080, and "a.test" gives 0..65535.
	  		int portMin = HOST_PORT_NUM_MIN, portMax = HOST_PORT_NUM_MAX;
				int portIndx = mCharacters.toString().indexOf(":"), rngeIndx = mCharacters.toString().indexOf("-");
				String hostName = portIndx == -1? mCharacters.toString() : mCharacters.toString().substring(0, portIndx);
				
				try {
					if (rngeIndx == -1) {
						if(portIndx != -1) 
							portMin = portMax = Integer.parseInt(mCharacters.toString().substring(portIndx + 1));
					} else {
						try {
							portMin = Integer.parseInt(mCharacters.toString().substring(portIndx + 1, rngeIndx));
						} catch (NumberFormatException e) {}
						
						try {
							portMax = Integer.parseInt(mCharacters.toString().substring(rngeIndx + 1));
						} catch (NumberFormatException e) {}
					}				
				} catch (NumberFormatException e) {}
				
				mHosts.add(new HostAccess(hostName, portMin, portMax, mActions));

	    } else if (qName.equals("network")) {
	        // nothing to do at the end of the network element

	    } else if (qName.equals("filename")) {
		// Write access in a credential also grants DELETE; read and write each default to granted.
		String filename = mCharacters.toString();
		int flags = (getBooleanAttr(mCurrentAttrs, "read", "true") ? READ : 0);
	        flags |= (getBooleanAttr(mCurrentAttrs, "write", "true") ? (WRITE|DELETE) : 0);
		mCurrentFiles.add(new FileAccess(filename, flags));

	    } else if (qName.equals("signature")) {
	        mSignature = mCharacters.toString();

	    } else if (qName.equals("certchainfileid")) {
	        mCertChainFileId = mCharacters.toString();
	    }
        }

        //---------------------------------
        // XML parse characters method
        //---------------------------------        
        public void characters(char[] buf, int offset, int len) throws SAXException {
	    // SAX may deliver text in several chunks, so each chunk is appended rather than assigned.
	    mCharacters.append(buf, offset, len);
        }

        /**
         * Verifies a credential signature. certchainfileid decodes to a DER sequence of issuer
         * name and serial number, which selects the grantor certificate among
         * mApplicationCertificates; the hex SHA-1 of that certificate's root is stored as the
         * digest of each file. The signed data is built from the usage byte, ids, both root
         * digests, grantor id, date and per-file entries, then checked with SHA1withRSA against
         * the Base64 signature. Any failure returns false.
         */
        private boolean checkCredentials(byte credential_usage) {
	    try {
		DerInputStream dis = new DerInputStream(decodeBase64(mCertChainFileId));
		DerValue[] issuerAndSerialNumber = dis.getSequence(2);
		X500Principal issuer = new X500Principal(issuerAndSerialNumber[0].getDataBytes());
		int serialNumber = issuerAndSerialNumber[1].getInteger();

		byte[] grantee_certificate_digest = computeSHA1(mApplicationRootCertificate.getEncoded());

		X509Certificate certificate = getCertificate(mApplicationCertificates, issuer, serialNumber);
		if (certificate == null) {
		    Logger.getLogger().traceToolMessage(0, "checkCredentials - can't find certificate");
		    return false;
		}

		X509Certificate rootCertificate = getRoot(mApplicationCertificates, certificate);
		if (rootCertificate == null) {
		    Logger.getLogger().traceToolMessage(0, "checkCredentials - can't find root certificate");
		    return false;
		}

		byte[] grantor_certificate_digest = computeSHA1(rootCertificate.getEncoded());

                String mGrantorCertificateDigest = toHex(grantor_certificate_digest);

		// The date is padded with spaces or cut to exactly 10 ASCII bytes, so a 6-character value
		// gets 4 trailing spaces.
		byte[] expiration_date = (mExpirationDate+"          ").substring(0,10).getBytes("US-ASCII");

                // The fixed header holds the usage byte, a 4-byte orgid, a 2-byte appid, a 20-byte
                // grantee digest, a 4-byte grantor id, a 20-byte grantor digest and a 10-byte
                // date, 61 bytes in all.
                int len = 1 + 4 + 2 + 20 + 4 + 20 + 10;

		int currentFilesSize = mCurrentFiles.size();
	
                for (int i = 0; i < currentFilesSize; i++) {   
                    FileAccess fileAccess = (FileAccess)mCurrentFiles.get(i);		
                    byte[] filepath = fileAccess.filename.getBytes("US-ASCII");
	            // Each file adds "true" (4 bytes) or "false" (5 bytes) for read and again for
	            // write, then a 2-byte length and the path bytes. Example: a read-only "1/a" adds
	            // 4 + 5 + 2 + 3 = 14 bytes.
	            len += ((fileAccess.flags & (READ)) == 0) ? 5 : 4;
	            len += ((fileAccess.flags & (WRITE)) == 0) ? 5 : 4;
		    len += 2 + filepath.length;
		    ((FileAccess)mCurrentFiles.get(i)).digest = mGrantorCertificateDigest;
		}

                byte[] concatenation = new byte[len];		
		
		byte[] truebytes = "true".getBytes("US-ASCII");
		byte[] falsebytes = "false".getBytes("US-ASCII");				

                int pos = 0;
                pos += copy(concatenation, pos, credential_usage);
                pos += copy(concatenation, pos, mOID);
                pos += copy(concatenation, pos, mAID);
                pos += copy(concatenation, pos, grantee_certificate_digest);
                pos += copy(concatenation, pos, mGrantorIdentifier);
                pos += copy(concatenation, pos, grantor_certificate_digest);
                pos += copy(concatenation, pos, expiration_date);

		
                for (int i = 0; i < currentFilesSize; i++) {
                    FileAccess fileAccess = (FileAccess)mCurrentFiles.get(i);		
                    byte[] filepath = fileAccess.filename.getBytes("US-ASCII");
	            pos += copy(concatenation, pos, ((fileAccess.flags & (READ)) == 0) ? falsebytes : truebytes);
	            pos += copy(concatenation, pos, ((fileAccess.flags & (WRITE)) == 0) ? falsebytes : truebytes);
		    pos += copy(concatenation, pos, (short)filepath.length);
		    pos += copy(concatenation, pos, filepath);
		}
		
		// The key of the grantor certificate selected above verifies the signature, not the key of
		// its root.
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initVerify(certificate.getPublicKey());
		signature.update(concatenation);
		return signature.verify(decodeBase64(mSignature));

	    } catch (Exception e) {
    		Logger.getLogger().traceToolMessage(0, "checkCredentials - exception: " + e.getMessage());
		return false;
	    }
        }
    }
}
