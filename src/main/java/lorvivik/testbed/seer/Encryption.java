package lorvivik.testbed.seer;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * AES encryption of the stored testbed password with a key kept in the workspace key store.
 */
public class Encryption {

	/** The cipher used for both directions. */
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * Generates a new AES key.
	 *
	 * @return the key
	 * @throws NoSuchAlgorithmException if AES is not available
	 */
	public static SecretKey generateKey() throws NoSuchAlgorithmException {
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(128);
		return generator.generateKey();
	}

	/**
	 * Encrypts a text, taking its bytes in the platform charset as {@code new String(byte[])} reads
	 * them back.
	 *
	 * @param plain the text
	 * @param key the key
	 * @return the encrypted bytes
	 */
	public static byte[] encrypt(String plain, SecretKey key) throws InvalidKeyException, BadPaddingException,
			IllegalBlockSizeException, NoSuchAlgorithmException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(plain.getBytes());
	}

	/**
	 * Decrypts bytes written by {@link #encrypt}.
	 *
	 * @param data the encrypted bytes
	 * @param key the key
	 * @return the plain bytes
	 */
	public static byte[] decrypt(byte[] data, SecretKey key) throws InvalidKeyException, BadPaddingException,
			IllegalBlockSizeException, NoSuchAlgorithmException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
