/*
 * Stand-in for javabase64's it.sauronsoftware.base64.Base64, which no registry serves:
 * only encode(String), handing on to java.util.Base64.
 */
package it.sauronsoftware.base64;

import java.nio.charset.StandardCharsets;

public class Base64 {

	public static String encode(String string) {
		return java.util.Base64.getEncoder().encodeToString(string.getBytes(StandardCharsets.UTF_8));
	}
}
