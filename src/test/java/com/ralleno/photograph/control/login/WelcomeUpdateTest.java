/*
 * Checks the start-up update flow end to end. A real APK is signed with a generated key, and its
 * package info is registered with Robolectric's PackageManager under the path the download goes
 * to. A multipart POST then announces the release to the update server. The app is launched and
 * the offer dialog answered, and the tests check one outcome each: the download matches the signed
 * bytes and is installed, a signer mismatch is refused, or declining goes to the guide. Keys and
 * signed APKs stay in target/login-keys and are reused between runs.
 */
package com.ralleno.photograph.control.login;

import static com.ralleno.photograph.control.login.WelcomeActivityTest.className;
import static com.ralleno.photograph.control.login.WelcomeActivityTest.launch;
import static com.ralleno.photograph.control.login.WelcomeActivityTest.opened;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.common.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The update offered at start-up: the stand-in announces a newer release whose APK is built here
 * from the app's own resources and signed with jarsigner.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeUpdateTest {

	/**
	 * Holds one PKCS12 keystore and one signed APK per alias, so each is made once and then
	 * reused.
	 */
	private static final File KEYS = new File("target/login-keys");

	@Before
	public void sdCardIsIn() {
		// Every launch in this class sees external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void backToTheDataFilesRelease() throws Exception {
		// An empty JSON body is posted after each test, so a newer version announced by one test
		// does not carry into the next.
		TestSupport.post("http://update.example/stub/release", "{}");
	}

	@Test
	public void yesDownloadsTheNewVersionChecksItAndInstallsIt() throws Exception {
		// signedApk re-signs only when the resources are newer, so these bytes are the same ones
		// announce posts below.
		byte[] apk = signedApk("release");
		installedAppSignedBy("release");
		announce("9.1", "release");
		WelcomeActivity welcome = launch();

		Dialog offer = updateOffer();
		List<String> texts = TestSupport.texts(offer.getWindow().getDecorView());
		// 1.0 is the installed app's version, and 9.1 is the one announced above.
		assertEquals("当前版本：1.0", texts.get(0));
		assertEquals("新版本：9.1", texts.get(1));
		offer.findViewById(R.id.common_msg_dialog_yes).performClick();

		// The install Intent points at the downloaded file, which is compared byte for byte with
		// the signed APK.
		Intent install = opened(welcome);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog reached 100 and was dismissed by the time the install was started.
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void anApkSignedByAnotherKeyIsNotInstalled() throws Exception {
		installedAppSignedBy("release");
		// The installed app carries the release key's certificate but the download is signed by
		// stranger, so the two signer sets differ and the download must be refused.
		announce("9.2", "stranger");
		WelcomeActivity welcome = launch();

		updateOffer().findViewById(R.id.common_msg_dialog_yes).performClick();

		TestSupport.waitUntil("the refusal", () -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
		// peek consumes nothing, and null shows that no install Intent was started.
		assertNull(shadowOf(welcome).peekNextStartedActivity());
	}

	@Test
	public void noGoesOnToTheGuide() throws Exception {
		// installedAppSignedBy is not needed here, because the offer is declined before any
		// download.
		announce("9.3", "release");
		WelcomeActivity welcome = launch();

		updateOffer().findViewById(R.id.common_msg_dialog_no).performClick();

		assertEquals(GuideActivity.class.getName(), className(opened(welcome)));
	}

	private static Dialog updateOffer() {
		// A dialog alone is not enough, since a progress dialog also counts; only the update offer
		// has the newVersion view.
		TestSupport.waitUntil("the update offer", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.newVersion) != null);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Tells the stand-in that a newer version is out, with its APK signed by this key. Robolectric
	 * cannot verify a jar signature itself (StrictJarFile's natives are missing), so what its
	 * PackageManager will read from the downloaded file is read here: the package from the
	 * manifest, the signers from the JDK's jar verification.
	 */
	private static void announce(String version, String signer) throws Exception {
		byte[] apk = signedApk(signer);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		File built = new File(KEYS, signer + ".apk");
		// PackageManager parses the built file's manifest. Flags 0 ask for no extra fields, so the
		// signatures are filled in by hand below.
		PackageInfo archive = pm.getPackageArchiveInfo(built.getPath(), 0);
		archive.signatures = jarSigners(built);
		// The info is registered under the exact file path the download is written to, so a lookup
		// of that path returns it.
		shadowOf(pm).setPackageArchiveInfo(Constants.BASE_CACHE_IMAGE_PATH + "photograph.apk", archive);

		// The clock makes the boundary differ on every call, so it is unlikely to occur by chance
		// inside the APK bytes.
		String boundary = "----release" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The body has two parts: param carries the version as JSON, and file carries the APK
		// bytes. Each part opens with the boundary and a blank line, and the final boundary ends
		// with two extra dashes.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"param\"\r\n\r\n"
				+ "{\"version\":\"" + version + "\"}\r\n--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"photograph.apk\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(apk);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection conn = (HttpURLConnection) new URL("http://update.example/stub/release")
				.openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toByteArray());
		}
		// Reading the response code sends the request. Anything but 200 fails here rather than
		// later at launch.
		assertEquals(HttpURLConnection.HTTP_OK, conn.getResponseCode());
	}

	/** The certificates that signed every entry of the jar, checked as the jar is read. */
	private static Signature[] jarSigners(File apk) throws Exception {
		Set<Certificate> signers = null;
		// Opening with verify set to true makes the JDK check each entry's signature as the entry
		// is read.
		try (JarFile jar = new JarFile(apk, true)) {
			for (JarEntry e : Collections.list(jar.entries())) {
				// Directories and META-INF files, which hold the manifest and the signature files,
				// carry no signers of their own, so they are skipped.
				if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
					continue;
				}
				try (InputStream in = jar.getInputStream(e)) {
					// An entry's certificates are only known after the entry has been read to its
					// end, hence the full read.
					in.readAllBytes();
				}
				// An unsigned entry yields null, which is treated as an empty set and fails the
				// next assert.
				Set<Certificate> certs = e.getCertificates() == null ? Collections.emptySet()
						: new HashSet<Certificate>(Arrays.asList(e.getCertificates()));
				assertTrue(e.getName() + " is signed", !certs.isEmpty());
				// All checked entries must share one signer set, and the last one kept becomes the
				// APK's signers.
				assertTrue(signers == null || signers.equals(certs));
				signers = certs;
			}
		}
		List<Signature> out = new ArrayList<Signature>();
		for (Certificate c : signers) {
			// Each certificate's encoded bytes become an Android Signature, the type
			// PackageInfo.signatures holds.
			out.add(new Signature(c.getEncoded()));
		}
		return out.toArray(new Signature[0]);
	}

	/** The app's packaged resources (made by aapt at build time), signed with jarsigner. */
	private static byte[] signedApk(String alias) throws Exception {
		File signed = new File(KEYS, alias + ".apk");
		File resources = new File("target/resources.ap_");
		// Signs only when the aapt output is newer than the signed file. A missing signed file has
		// lastModified 0, so the first run always signs.
		if (signed.lastModified() < resources.lastModified()) {
			// jarsigner writes a signed copy of resources.ap_ to the alias's APK path, using the
			// key stored under that alias.
			run("jarsigner", "-keystore", keystore(alias).getPath(), "-storepass", "changeit",
					"-signedjar", signed.getPath(), resources.getPath(), alias);
		}
		return Files.readAllBytes(signed.toPath());
	}

	private static File keystore(String alias) throws Exception {
		File ks = new File(KEYS, alias + ".p12");
		// The key pair is generated once per alias with keytool and then kept: RSA, 2048 bits,
		// 3650 days of validity, named after the alias.
		if (!ks.exists()) {
			KEYS.mkdirs();
			run("keytool", "-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048",
					"-validity", "3650", "-dname", "CN=" + alias, "-storetype", "PKCS12",
					"-keystore", ks.getPath(), "-storepass", "changeit", "-keypass", "changeit");
		}
		return ks;
	}

	/** Gives the installed app the certificate of this key, as if it had been signed with it. */
	private static void installedAppSignedBy(String alias) throws Exception {
		// Loads the same keystore the APK was signed from, so the installed app and a matching
		// download carry identical certificates.
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore(alias))) {
			ks.load(in, "changeit".toCharArray());
		}
		PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		// The package's mutable PackageInfo is changed in place, so later lookups of the app's own
		// package return this certificate.
		installed.signatures = new Signature[] { new Signature(ks.getCertificate(alias).getEncoded()) };
	}

	private static void run(String tool, String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		// Tools are taken from the running JDK's bin directory, so the JDK that runs the tests
		// also signs with jarsigner and verifies with JarFile.
		cmd[0] = System.getProperty("java.home") + "/bin/" + tool;
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so the tool cannot stall on a full pipe,
		// and the text is kept for the failure message.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new AssertionError(tool + " failed: " + out);
		}
	}
}
