/*
 * Runs off the main thread: run sets outputPath in the working folder, calls rebuild, and posts 1,
 * or 0 with errorMessage set, to the activity's progressTracker. rebuild copies every entry of the
 * source APK into a new zip, leaving out old signature files, cutting removingSections from
 * AndroidManifest.xml and swapping the images named in imageReplaces. For each file entry it adds
 * a MANIFEST.MF section and puts a digest of that section into the .SF. After all entries it
 * writes MANIFEST.MF, CERT.SF and a PKCS#7 CERT.RSA.
 */
package com.gmail.heagoo.permlistutil;

import android.preference.PreferenceManager;
import android.util.Base64;

import com.gmail.heagoo.apkpermremover.ResourceIds;
import com.gmail.heagoo.common.Section;
import com.gmail.heagoo.common.StreamUtils;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Rebuilds the APK: the chosen byte ranges cut out of AndroidManifest.xml, the chosen images
 * replaced, the old signature left out, compressed at the stored level and signed again with the
 * key pair in the raw resource (a JAR signature with SHA-256 digests).
 */
final class DataLoaderThread extends Thread {
	// The password of the PKCS#12 key store shipped as the raw resource
	private static final char[] KEY_PASSWORD = "apkpermremover".toCharArray();
	private static final String CREATED_BY = "Created-By: APK Permission Remover\r\n";

	private final PermRemoveActivity activity;
	String outputPath;
	private String errorMessage;

	DataLoaderThread(PermRemoveActivity activity) {
		this.activity = activity;
	}

	final String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public final void run() {
		boolean ok = false;
		try {
			// packagePath is added as it stands, so the file name is that string plus ".apk".
			outputPath = FileUtils.getWorkingDirectory(activity) + activity.packagePath + ".apk";
			rebuild();
			ok = true;
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = "Can not rebuild " + activity.apkPath + ": " + e;
		}
		// Sent on success and failure alike, so the activity always hears the outcome; what 1
		// means success.
		activity.progressTracker.sendEmptyMessage(ok ? 1 : 0);
	}

	private void rebuild() throws Exception {
		// Deflate level from settings; the default 0 writes deflated entries with no compression.
		int level = PreferenceManager.getDefaultSharedPreferences(activity).getInt("compression_level", 0);
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		ByteArrayOutputStream manifest = new ByteArrayOutputStream();
		// The main section ends with a blank line; the entry sections are appended after it.
		manifest.write(("Manifest-Version: 1.0\r\n" + CREATED_BY + "\r\n").getBytes("UTF-8"));
		ByteArrayOutputStream sfEntries = new ByteArrayOutputStream();

		ZipFile zipFile = new ZipFile(activity.apkPath);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outputPath));
		try {
			out.setLevel(level);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				// Signature files from the source are skipped because new ones are written at the
				// end.
				if (isSignatureFile(name)) {
					continue;
				}
				byte[] data;
				if (name.equals("AndroidManifest.xml")) {
					// Each entry is read fully into memory before it is written.
					data = cutSections(readAll(zipFile.getInputStream(entry)), activity.removingSections);
				} else if (activity.imageReplaces != null && activity.imageReplaces.containsKey(name)) {
					// The replacement file's bytes go in under the original entry name.
					data = readAll(new FileInputStream((String) activity.imageReplaces.get(name)));
				} else {
					data = readAll(zipFile.getInputStream(entry));
				}
				writeEntry(out, name, data);
				// Directories are copied but get no manifest section or digest.
				if (entry.isDirectory()) {
					continue;
				}
				// The entry's section in MANIFEST.MF, and the digest of that section in the .SF
				ByteArrayOutputStream section = new ByteArrayOutputStream();
				writeHeader(section, "Name: " + name);
				writeHeader(section, "SHA-256-Digest: " + base64(md.digest(data)));
				section.write("\r\n".getBytes("UTF-8"));
				manifest.write(section.toByteArray());
				writeHeader(sfEntries, "Name: " + name);
				// The .SF entry digests the exact bytes of the manifest section, blank line
				// included, so it must match what was appended to manifest.
				writeHeader(sfEntries, "SHA-256-Digest: " + base64(md.digest(section.toByteArray())));
				sfEntries.write("\r\n".getBytes("UTF-8"));
			}
			byte[] manifestBytes = manifest.toByteArray();
			ByteArrayOutputStream sf = new ByteArrayOutputStream();
			// The digest of the whole manifest goes in the .SF main section, ahead of the entry
			// digests.
			sf.write(("Signature-Version: 1.0\r\n" + CREATED_BY + "SHA-256-Digest-Manifest: "
					+ base64(md.digest(manifestBytes)) + "\r\n\r\n").getBytes("UTF-8"));
			sf.write(sfEntries.toByteArray());
			writeEntry(out, "META-INF/MANIFEST.MF", manifestBytes);
			writeEntry(out, "META-INF/CERT.SF", sf.toByteArray());
			// The signature covers the exact .SF bytes written just before it.
			writeEntry(out, "META-INF/CERT.RSA", sign(sf.toByteArray()));
		} finally {
			// Both files close even if the rebuild fails.
			out.close();
			zipFile.close();
		}
	}

	/**
	 * Cuts the ranges out, the highest first so that the offsets stay true, and sets the
	 * document's size in its header to the new length.
	 */
	static byte[] cutSections(byte[] data, List sections) {
		// Sorting a copy leaves the caller's list in its order.
		List<Section> sorted = new ArrayList<Section>(sections);
		Collections.sort(sorted, new Comparator<Section>() {
			@Override
			public int compare(Section s1, Section s2) {
				// Descending start offsets: cutting [300,360) before [100,150) leaves the earlier
				// range where it was.
				return s2.left - s1.left;
			}
		});
		for (Section section : sorted) {
			byte[] cut = new byte[data.length - (section.right - section.left)];
			System.arraycopy(data, 0, cut, 0, section.left);
			System.arraycopy(data, section.right, cut, section.left, data.length - section.right);
			data = cut;
		}
		// Writes the new length little-endian into bytes 4 to 7, the document's size field: 0x1234
		// becomes 34 12 00 00.
		for (int i = 0; i < 4; i++) {
			data[4 + i] = (byte) (data.length >>> (8 * i));
		}
		return data;
	}

	// The old signature: the manifest and the signature files of every signer
	static boolean isSignatureFile(String name) {
		// Case-insensitive, so meta-inf/cert.sf is dropped as well.
		String upper = name.toUpperCase();
		return upper.equals("META-INF/MANIFEST.MF") || (upper.startsWith("META-INF/")
				&& (upper.endsWith(".SF") || upper.endsWith(".RSA") || upper.endsWith(".DSA")
						|| upper.endsWith(".EC")));
	}

	// A PKCS#7 signature of the .SF file, made with the shipped key pair
	private byte[] sign(byte[] sf) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = activity.getResources().openRawResource(ResourceIds.signKey);
		try {
			keyStore.load(in, KEY_PASSWORD);
		} finally {
			in.close();
		}
		// The first alias in the store names the key and certificate.
		String alias = keyStore.aliases().nextElement();
		PrivateKey key = (PrivateKey) keyStore.getKey(alias, KEY_PASSWORD);
		X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
				new JcaDigestCalculatorProviderBuilder().build()).setDirectSignature(true)
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(key), cert));
		generator.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
		// false leaves the .SF content out of the encoded signature, which sits beside it in
		// META-INF.
		return generator.generate(new CMSProcessableByteArray(sf), false).getEncoded();
	}

	private static void writeEntry(ZipOutputStream out, String name, byte[] data) throws IOException {
		out.putNextEntry(new ZipEntry(name));
		out.write(data);
		out.closeEntry();
	}

	// A manifest header, wrapped at 72 bytes a line
	private static void writeHeader(OutputStream out, String header) throws IOException {
		byte[] bytes = header.getBytes("UTF-8");
		int pos = 0;
		// The first line takes 72 bytes and each later one 71 after its leading space: 150 bytes
		// split as 72, then 71 and 7.
		int max = 72;
		while (bytes.length - pos > max) {
			out.write(bytes, pos, max);
			out.write("\r\n ".getBytes("UTF-8"));
			pos += max;
			max = 71;
		}
		out.write(bytes, pos, bytes.length - pos);
		out.write("\r\n".getBytes("UTF-8"));
	}

	private static String base64(byte[] data) {
		// NO_WRAP keeps each digest on one header line.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			StreamUtils.copyStream(in, out);
		} finally {
			// The stream is closed even when the copy fails.
			in.close();
		}
		return out.toByteArray();
	}
}
