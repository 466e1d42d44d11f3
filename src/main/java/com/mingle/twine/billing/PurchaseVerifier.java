package com.mingle.twine.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.mingle.global.tokenhash.ErrorLogger;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies purchase signatures on the device.
 */
public class PurchaseVerifier {

	/**
	 * Decodes a Base64 encoded X.509 RSA public key.
	 *
	 * @param base64PublicKey The public key as Base64 string.
	 * @return The decoded public key.
	 */
	public static PublicKey decodePublicKey(String base64PublicKey) throws IOException {
		try {
			// Malformed Base64 throws IllegalArgumentException to the caller; only a bad key
			// structure becomes an IOException.
			byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (NoSuchAlgorithmException e) {
			// "RSA" is guaranteed to be available.
			throw new RuntimeException(e);
		} catch (InvalidKeySpecException e) {
			String msg = "Invalid key specification: " + e;
			throw new IOException(msg);
		}
	}

	/**
	 * Checks a SHA1withRSA signature of the signed data.
	 *
	 * @param signedData      the data that was signed
	 * @param signatureBase64 the Base64 encoded signature
	 * @return true if the signature matches, false otherwise
	 */
	public static boolean verifySignature(PublicKey publicKey, String signedData, String signatureBase64) {
		final byte[] signature;
		try {
			// Signature text that cannot be decoded means not verified rather than an error.
			signature = Base64.decode(signatureBase64, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return false;
		}
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			sig.update(signedData.getBytes());
			if (!sig.verify(signature)) {
				return false;
			}
			return true;
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeyException e) {
			ErrorLogger.logException(e);
		} catch (SignatureException e) {
			ErrorLogger.logException(e);
		}
		return false;
	}

	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {

		// Null or empty inputs fail before any key decoding is attempted.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
			return false;
		}

		PublicKey key = decodePublicKey(base64PublicKey);
		return verifySignature(key, signedData, signature);
	}
}
