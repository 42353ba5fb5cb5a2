package com.melrerel.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a serializable object into a string that fits in shared preferences, and back.
 */
public class ObjectSerializer {

	public static String serialize(Serializable object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		// NO_WRAP keeps the result on a single line, and deserialize decodes with the same flag,
		// so the two flags must change together.
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	// A null or empty string gives null.
	public static Object deserialize(String string) throws IOException {
		if (string == null || string.length() == 0)
			return null;
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(string, Base64.NO_WRAP)));
		try {
			return in.readObject();
		} catch (ClassNotFoundException e) {
			// Wrapped so that callers have only IOException to handle.
			throw new IOException(e);
		} finally {
			in.close();
		}
	}
}
