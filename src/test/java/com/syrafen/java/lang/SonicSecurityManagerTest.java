/*
 * Boots a test disc with four xlets and checks what the player's security manager grants each one.
 * One JAR is signed in setup with a fresh root and leaf certificate and carries a permission
 * request file for organisation 1, application 0x4001, while the other xlets run unsigned or under
 * another organisation. Several tests switch into an xlet's class loader with XletProbe.as, check
 * or use permissions there and restore the loader in a finally block; checks made by the xlets
 * themselves are read back from XletProbe's log. The persistent and binding unit roots are
 * temporary directories set as system properties before boot.
 */
package com.syrafen.java.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bdjhost.TestDisc;
import bdjhost.XletProbe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilePermission;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketPermission;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Permission;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Enumeration;
import java.util.PropertyPermission;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.tv.service.selection.SelectPermission;

import org.bluray.vfs.VFSManager;
import org.dvb.application.AppsControlPermission;
import org.dvb.io.persistent.FileAccessPermissions;
import org.dvb.io.persistent.FileAttributes;
import org.dvb.user.UserPreferencePermission;
import org.junit.BeforeClass;
import org.junit.Test;

import sun.security.pkcs.ContentInfo;
import sun.security.pkcs.PKCS7;
import sun.security.pkcs.SignerInfo;
import sun.security.x509.AlgorithmId;
import sun.security.x509.X500Name;

public class SonicSecurityManagerTest
{
	private static File mDisc;

	@BeforeClass
	public static void boot() throws Exception
	{
		// Xlet a is org 1 app 1; s and o are app 4001 in orgs 1 and 2, both from JAR 00002, which
		// gets signed; t.H is org 1 app 2. The args a, s and o are the names the checks below pass
		// to XletProbe.
		mDisc = TestDisc.create("title 1 jar 00001 xlet t.P org 1 app 1 args a\n"
			+ "title 1 jar 00002 xlet t.P org 1 app 4001 args s\n"
			+ "title 1 jar 00002 xlet t.P org 2 app 4001 args o\n"
			+ "title 1 jar 00003 xlet t.H org 1 app 2\n");
		TestDisc.addJar(mDisc, "00001", XletProbe.XLET);
		// t.H logs the exception class if opening a host file fails, and logs when System.exit is
		// refused; xletIsRefusedAHostFileAndTheExit waits for those lines.
		TestDisc.addJar(mDisc, "00003", new String[] { "t.H", "package t; import bdjhost.XletProbe;\n"
			+ "public class H implements javax.tv.xlet.Xlet { public void initXlet(javax.tv.xlet.XletContext c) {}\n"
			+ "  public void startXlet() {\n"
			+ "    try { new java.io.FileInputStream(\"/etc/hostname\").close(); } catch (Exception e) { XletProbe.mLog.addElement(\"h \" + e.getClass().getName()); }\n"
			+ "    try { System.exit(7); } catch (SecurityException e) { XletProbe.mLog.addElement(\"h exit refused\"); } }\n"
			+ "  public void pauseXlet() {} public void destroyXlet(boolean u) {} }\n" });
		TestDisc.addJar(mDisc, "00002", XletProbe.XLET);
		// Signing comes after addJar, so the probe classes are covered by the manifest digests,
		// and before boot.
		sign(new File(mDisc, "BDMV/JAR/00002.jar"));
		System.setProperty("dvb.persistent.root", Files.createTempDirectory("nvs").toString());
		// The BUDA subdirectory is appended to a fresh temporary directory and is not created
		// here.
		System.setProperty("bluray.bindingunit.root", Files.createTempDirectory("buda") + "/BUDA");
		TestDisc.boot(mDisc);
		XletProbe.waitFor("s start");
	}

	private static String sha1(byte[] bytes) throws Exception
	{
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(bytes));
	}

	private static void keytool(String command) throws Exception
	{
		// The command line is split on single spaces, so neither the arguments nor the disc path
		// may contain spaces; every call shares the keystore under the disc, its password and RSA
		// with SHA1withRSA.
		Process p = new ProcessBuilder((System.getProperty("java.home") + "/bin/keytool " + command
			+ " -keystore " + mDisc + "/keys -storepass secret -keyalg RSA -sigalg SHA1withRSA").split(" "))
			.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// A nonzero keytool exit fails the setup; its output is discarded.
		assertEquals(0, p.waitFor());
	}

	/**
	 * Signs the JAR as a disc's signed application is (MANIFEST.MF digests, SIG-BD00.SF, SIG-BD00.RSA
	 * by a leaf certificate of the disc's app.discroot.crt) and adds the permission request file, good.txt and a tampered bad.txt.
	 */
	private static void sign(File jar) throws Exception
	{
		Vector names = new Vector();
		Vector contents = new Vector();
		ZipFile in = new ZipFile(jar);
		for (Enumeration e = in.entries(); e.hasMoreElements();) {
			ZipEntry entry = (ZipEntry)e.nextElement();
			names.addElement(entry.getName());
			contents.addElement(in.getInputStream(entry).readAllBytes());
		}
		in.close();
		// The request names orgid 0x1 and appid 0x4001, matching xlet s; o runs from the same JAR
		// under organisation 2.
		names.addElement("t/bluray.P.perm");
		contents.addElement(("<n:permissionrequestfile xmlns:n=\"urn:BDA:bdmv;PRF\" orgid=\"0x1\" appid=\"0x4001\">"
			+ "<file value=\"true\"/><bd-vfs value=\"true\"/><bd-bindingunitarea value=\"true\"/>"
			+ "<network><host action=\"connect\">localhost</host><host action=\"connect\">*.example.test</host></network>"
			+ "</n:permissionrequestfile>").getBytes());
		names.addElement("good.txt");
		contents.addElement("good".getBytes());
		names.addElement("bad.txt");
		// bad.txt is digested as "good" here and swapped for "evil" once the digests are made, so
		// its manifest entry no longer matches.
		contents.addElement("good".getBytes());
		String manifest = "Manifest-Version: 1.0\r\n\r\n", sf = "";
		for (int i = 0; i < names.size(); i++) {
			// Each manifest section holds the entry's digest, and the signature file holds a
			// digest of that whole section, CRLF endings included.
			String section = "Name: " + names.elementAt(i) + "\r\nSHA1-Digest: " + sha1((byte[])contents.elementAt(i)) + "\r\n\r\n";
			manifest += section;
			sf += "Name: " + names.elementAt(i) + "\r\nSHA1-Digest: " + sha1(section.getBytes()) + "\r\n\r\n";
		}
		// The header carries the digest of the complete manifest, so it can only be built after
		// the loop and is prepended then.
		sf = "Signature-Version: 1.0\r\nBDJ-Signature-Version: 1.0\r\nSHA1-Digest-Manifest: " + sha1(manifest.getBytes()) + "\r\n\r\n" + sf;
		// bad.txt is the last entry, so index size - 1 replaces its content after every digest is
		// fixed.
		contents.setElementAt("evil".getBytes(), names.size() - 1);

		// bc:c marks the root as a CA so it can issue the leaf; the leaf's request is then signed
		// by the root into leaf.crt.
		keytool("-genkeypair -alias root -dname CN=root -ext bc:c");
		keytool("-genkeypair -alias leaf -dname CN=leaf");
		keytool("-certreq -alias leaf -file " + mDisc + "/leaf.csr");
		keytool("-gencert -alias root -infile " + mDisc + "/leaf.csr -outfile " + mDisc + "/leaf.crt");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(mDisc + "/keys"), "secret".toCharArray());
		X509Certificate root = (X509Certificate)keys.getCertificate("root");
		// The root-issued leaf certificate is read from leaf.crt, because keytool -gencert does
		// not put it into the keystore, whose leaf entry keeps its self-signed certificate.
		X509Certificate leaf = (X509Certificate)CertificateFactory.getInstance("X.509")
			.generateCertificate(new FileInputStream(mDisc + "/leaf.crt"));
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign((PrivateKey)keys.getKey("leaf", "secret".toCharArray()));
		signature.update(sf.getBytes());
		// The signer is named by the leaf's issuer and serial number, which match the leaf among
		// the certificates in the block.
		SignerInfo signer = new SignerInfo(X500Name.asX500Name(leaf.getIssuerX500Principal()), leaf.getSerialNumber(),
			AlgorithmId.get("SHA-1"), AlgorithmId.get("RSA"), signature.sign());
		ByteArrayOutputStream rsa = new ByteArrayOutputStream();
		// A PKCS#7 signed-data block with no embedded content, since the signed file sits beside
		// it, carrying the chain leaf then root.
		new PKCS7(new AlgorithmId[] { AlgorithmId.get("SHA-1") }, new ContentInfo(ContentInfo.DATA_OID, null),
			new X509Certificate[] { leaf, root }, new SignerInfo[] { signer }).encodeSignedData(rsa);
		new File(mDisc, "CERTIFICATE").mkdir();
		// The root certificate goes onto the disc as app.discroot.crt, the root the leaf chains
		// to.
		Files.write(new File(mDisc, "CERTIFICATE/app.discroot.crt").toPath(), root.getEncoded());

		// The manifest and signature files go first, in that order, ahead of the entries they
		// cover.
		names.insertElementAt("META-INF/MANIFEST.MF", 0);
		contents.insertElementAt(manifest.getBytes(), 0);
		names.insertElementAt("META-INF/SIG-BD00.SF", 1);
		contents.insertElementAt(sf.getBytes(), 1);
		names.insertElementAt("META-INF/SIG-BD00.RSA", 2);
		contents.insertElementAt(rsa.toByteArray(), 2);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
		for (int i = 0; i < names.size(); i++) {
			out.putNextEntry(new ZipEntry((String)names.elementAt(i)));
			out.write((byte[])contents.elementAt(i));
		}
		out.close();
	}

	private static void check(String xlet, Permission[] permissions, boolean allowed)
	{
		// XletProbe.as switches to the xlet's class loader and returns the previous one, which the
		// finally block restores even when an assertion fails.
		ClassLoader saved = XletProbe.as(xlet);
		try {
			for (int i = 0; i < permissions.length; i++) {
				try {
					// Each permission is checked on its own, so the first with the wrong outcome
					// fails the test and names itself.
					System.getSecurityManager().checkPermission(permissions[i]);
					if (!allowed)
						fail(xlet + " was allowed " + permissions[i]);
				} catch (SecurityException e) {
					if (allowed)
						fail(xlet + " was refused " + permissions[i]);
				}
			}
		} finally {
			XletClassLoader.restoreLoader(saved);
		}
	}

	/** An unsigned xlet is refused storage, application control and user preferences, allowed the rest,
	 *  also in its listeners; a signed one may read the persistent root. */
	@Test
	public void unsignedXletGetsWhatItsRulesAllow() throws Exception
	{
		// Even the unsigned xlet's own storage path, organisation 1 application 1, is refused for
		// writing.
		check("a", new Permission[] { new FilePermission(System.getProperty("dvb.persistent.root") + "/1/1/f", "write"), new AppsControlPermission(),
			new PropertyPermission("dvb.persistent.root", "read"), new UserPreferencePermission("read") }, false);
		check("a", new Permission[] { new SelectPermission("bd://1", "own"), new PropertyPermission("user.language", "read"),
			new FilePermission(mDisc + "/BDMV/JAR/00001.jar", "read") }, true);
		check("s", new Permission[] { new PropertyPermission("dvb.persistent.root", "read") }, true);
		// Waits for s's read in the log; a's matching line must be absent.
		XletProbe.waitFor("s read the persistent root");
		assertFalse(XletProbe.mLog.contains("a read the persistent root"));
	}

	/** Xlet code reaches no host file and can't end the player: the policy does not widen its classes' permissions. */
	@Test
	public void xletIsRefusedAHostFileAndTheExit() throws Exception
	{
		// Both lines come from t.H's startXlet: opening the host file ended in
		// AccessControlException, and System.exit threw SecurityException.
		XletProbe.waitFor("h java.security.AccessControlException");
		XletProbe.waitFor("h exit refused");
	}

	/** The signed xlet's classes passed the signature checks (it runs); a tampered entry is refused. */
	@Test
	public void signedJarVerifiedAndTamperedEntryRefused() throws Exception
	{
		// The signed xlet's instance, looked up by name, gives the XletClassLoader that loaded JAR
		// 00002.
		XletClassLoader loader = (XletClassLoader)XletProbe.mXlets.get("s").getClass().getClassLoader();
		InputStream good = loader.getResourceAsStream("good.txt");
		assertEquals("good", new String(good.readAllBytes()));
		try {
			// bad.txt no longer matches its manifest digest, so the loader throws instead of
			// returning a stream.
			loader.getResourceAsStream("bad.txt");
			fail("read a tampered entry");
		} catch (SecurityException e) {
		}
	}

	/** With file access in the permission request file in its JAR, the signed xlet keeps a file and its attributes
	 *  in its own storage, and is refused another organisation's; an xlet of another organisation with that JAR is refused it. */
	@Test
	public void signedXletUsesItsOwnStorage() throws Exception
	{
		String root = System.getProperty("dvb.persistent.root");
		File file = new File(root, "1/4001/data.txt");
		ClassLoader saved = XletProbe.as("s");
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write("kept".getBytes());
			out.close();
			assertEquals("kept", new String(new FileInputStream(file).readAllBytes()));
			FileAttributes attributes = FileAttributes.getFileAttributes(file);
			// In DVB argument order (world read and write, organisation read and write,
			// application read and write) this grants organisation read and application read and
			// write.
			attributes.setPermissions(new FileAccessPermissions(false, false, true, false, true, true));
			FileAttributes.setFileAttributes(attributes, file);
			assertTrue(FileAttributes.getFileAttributes(file).getPermissions().hasReadOrganisationAccessRight());
		} finally {
			XletClassLoader.restoreLoader(saved);
		}
		// Organisation 2's storage is closed to s for both reading and writing.
		check("s", new Permission[] { new FilePermission(root + "/2/1/f", "read"), new FilePermission(root + "/2/1/f", "write") }, false);
		XletProbe.waitFor("o start");
		// o shares the JAR and its request file, but the request names organisation 1, so o may
		// not read s's file.
		check("o", new Permission[] { new FilePermission(file.getPath(), "read") }, false);
	}

	/** The binding unit data area exists from the start: the signed xlet prepares an update there. */
	@Test
	public void signedXletPreparesAnUpdateInTheBindingUnitArea() throws Exception
	{
		String buda = System.getProperty("bluray.bindingunit.root");
		ClassLoader saved = XletProbe.as("s");
		try {
			// mkdirs returns true only if it made the directories, so the path did not exist yet.
			assertTrue(new File(buda, "1/upd/BDMV/PLAYLIST").mkdirs());
			VFSManager manager = VFSManager.getInstance();
			manager.requestUpdating(buda, "1/upd", false);
			assertEquals(VFSManager.PREPARED, manager.getState());
		} finally {
			XletClassLoader.restoreLoader(saved);
		}
	}

	/** With network permission for localhost and *.example.test, the signed xlet connects to a server on localhost
	 *  and is refused another address (checked, not connected). */
	@Test
	public void signedXletConnectsToItsListedHostOnly() throws Exception
	{
		// Port 0 picks a free port; the server is bound to localhost with a backlog of one, enough
		// for the single connection.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
		ClassLoader saved = XletProbe.as("s");
		try {
			// The connection succeeds under s's loader because localhost is listed in its request
			// file.
			new Socket("localhost", server.getLocalPort()).close();
		} finally {
			XletClassLoader.restoreLoader(saved);
		}
		server.close();
		check("s", new Permission[] { new SocketPermission("127.0.0.2:" + server.getLocalPort(), "connect") }, false);
	}
}
