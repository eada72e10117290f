package fr.Seltatec.inria.adam.Utils;

import java.security.SecureRandom;

/**
 * This Class makes random identifiers (e.g. the names of the rules sent to the devices).
 */
public class UUID {

	private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Makes a random identifier of letters and digits.
	 * 
	 * @param length the number of characters of the identifier
	 * 
	 * @return the identifier
	 */
	public static String uuid(int length) {
		StringBuilder id = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			id.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
		}
		return id.toString();
	}
}
