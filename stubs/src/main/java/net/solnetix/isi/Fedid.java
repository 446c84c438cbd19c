// Stand-in for the federation library's Fedid (net.solnetix.isi); no registry serves it.
package net.solnetix.isi;

/**
 * A fedid: the bytes (a SHA-1 hash) that identify a party to the federation service.
 */
public class Fedid {
	private final byte[] bytes;

	/**
	 * A fedid from its bytes.
	 * @param bytes the bytes
	 */
	public Fedid(byte[] bytes) {
		this.bytes = bytes.clone();
	}

	/** @return "fedid:" followed by the bytes in lower-case hex */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("fedid:");
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
