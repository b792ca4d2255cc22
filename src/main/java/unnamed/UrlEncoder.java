/*
 * Builds a query-string form of a string. Letters, digits and " -_.*=" pass through, a space
 * becomes '+', and every other character is written through an OutputStreamWriter in the chosen
 * charset and emitted as %XX per byte in upper-case hex. An unknown charset falls back to the
 * microedition.encoding property, or to UTF-8 when that property is empty.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Percent-encodes a string for use in a query parameter.
 */
public final class UrlEncoder {
	private static boolean[] safeChars = new boolean[256];
	private static String defaultEncoding = "";

	static {
		for (int i = 'a'; i <= 'z'; i++) {
			safeChars[i] = true;
		}
		for (int i = 'A'; i <= 'Z'; i++) {
			safeChars[i] = true;
		}
		for (int i = '0'; i <= '9'; i++) {
			safeChars[i] = true;
		}

		safeChars[' '] = true;
		safeChars['-'] = true;
		safeChars['_'] = true;
		safeChars['.'] = true;
		safeChars['*'] = true;
		safeChars['='] = true;

		defaultEncoding = System.getProperty("microedition.encoding");
		if (defaultEncoding == null ||
				defaultEncoding.trim().length() == 0) {
			defaultEncoding = "UTF-8";
		}
	}

	private UrlEncoder() {
		// Static utility; not instantiable.
	}

	public static String encode(String str, String encoding) {
		boolean needsEncoding = false;
		boolean forceNewWriter = false;
		StringBuffer buf = new StringBuffer(str.length());
		ByteArrayOutputStream bOut = new ByteArrayOutputStream(10);

		OutputStreamWriter writer = null;

		try {
			writer = new OutputStreamWriter(bOut, encoding);
		} catch (UnsupportedEncodingException e) {
			// The writer recreated after a literal character uses the same fallback.
			encoding = defaultEncoding;
			try {
				writer = new OutputStreamWriter(bOut, defaultEncoding);
			} catch (UnsupportedEncodingException e2) {
			}
		}

		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);

			if (c < 256 && safeChars[c]) {
				if (c == ' ') {
					c = '+';
					needsEncoding = true;
				}

				buf.append(c);
				// This marks that a new writer over the shared byte buffer is made before the next
				// encoded character.
				forceNewWriter = true;
			} else {
				int lowSurrogate;

				try {
					if (forceNewWriter == true) {
						writer = new OutputStreamWriter(bOut, encoding);
						forceNewWriter = false;
					}

					if (writer != null) {
						writer.write(c);
					}

					// A high surrogate followed by a low one is written as one pair so that the
					// charset encodes the full code point, and the loop skips the low half.
					if (c >= 0xd800 && c <= 0xdbff &&
							i + 1 < str.length() &&
							(lowSurrogate = str.charAt(i + 1)) >= 0xdc00 &&
							lowSurrogate <= 0xdfff) {
						writer.write(lowSurrogate);
						i++;
					}
					writer.flush();
				} catch (IOException e) {
					// On a write failure the partial bytes are discarded and the character adds
					// nothing to the output.
					bOut.reset();

					continue;
				}

				byte[] bytes = bOut.toByteArray();

				for (int j = 0; j < bytes.length; j++) {
					buf.append('%');
					// Masking after the shift keeps sign-extended bytes in 0..15. Example: byte
					// 0xE4 gives 14 and 4, 'e' is shifted down by 32 to 'E', and the result is
					// "%E4".
					char ch = hexDigit(bytes[j] >> 4 & 0xf);

					if (isAsciiLetter(ch)) {
						ch -= ' ';
					}

					buf.append(ch);

					ch = hexDigit(bytes[j] & 0xf);

					if (isAsciiLetter(ch)) {
						ch -= ' ';
					}

					buf.append(ch);
				}

				bOut.reset();

				needsEncoding = true;
			}
		}

		// The input is returned unchanged when nothing was replaced; a space counts as a
		// replacement.
		return needsEncoding ? buf.toString() : str;
	}

	private static boolean isAsciiLetter(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	private static char hexDigit(int n) {
		if (n >= 16 || n < 0) {
			return '\0';
		}
		if (n < 10) {
			// 48 is '0', and 87 + 10 is 'a', so 10..15 map to lower-case a..f, which encode then
			// raises to upper case.
			return (char)(n + 48);
		}
		return (char)(n + 87);
	}
}
