/*
 * Checks both parts of TEA under Robolectric with a plain Application. The signature must be the
 * hex MD5 of the first certificate alone. Encryption must give whole hex blocks that decrypt back
 * under any key sharing the first 16 bytes.
 */
package com.lannedor.cando.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TEATest {

	@Test
	public void signatureIsTheMd5OfTheFirstCertificate() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// Before a package with signatures is installed, getSignature gives the empty string.
		assertEquals("", TEA.getSignature(activity));

		byte[] cert = { 1, 2, 3, 4, 5 };
		PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		// A second certificate is added, so the assertion below shows that only the first one is
		// hashed.
		info.signatures = new Signature[] { new Signature(cert), new Signature(new byte[] { 9 }) };
		shadowOf(activity.getPackageManager()).installPackage(info);

		// %032x on a positive BigInteger restores leading zeros, matching getSignature's per-byte
		// %02x.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(cert)));
		assertEquals(md5, TEA.getSignature(activity));
	}

	@Test
	public void encryptsWholeBlocksAndDecryptsWithTheSameKey() {
		String key = "0123456789abcdef0123456789abcdef";
		// 28 ASCII characters plus four two-byte Arabic letters make 36 UTF-8 bytes. These are
		// padded to 40 bytes, which is five blocks and 80 hex characters.
		String text = "ir.zallario.cakebank_candoo-\u0633\u0644\u0627\u0645";
		String hex = TEA.doEncrypt(text, key);
		assertTrue(hex.matches("[0-9a-f]+"));
		assertEquals(0, hex.length() % 16);
		// Each 16 hex characters carry an 8-byte block, and padding only adds bytes, so the output
		// is never shorter than the input.
		assertTrue(hex.length() / 2 >= text.getBytes(java.nio.charset.StandardCharsets.UTF_8).length);
		assertEquals(text, TEA.doDecrypt(key, hex));
		// only the key's first 16 bytes count
		assertEquals(text, TEA.doDecrypt(key.substring(0, 16), hex));
		assertNotEquals(text, TEA.doDecrypt("fedcba9876543210", hex));
		// the reference vector of TEA: zero key and zero block
		assertEquals("41ea3a0a94baa940", TEA.doEncrypt("\0\0\0\0\0\0\0\0", "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0"));
	}
}
