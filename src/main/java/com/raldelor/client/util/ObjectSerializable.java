/*
 * Round-trips an object through Java serialization and Base64: EnSerialize writes the object and
 * encodes the bytes, and DeSerialize decodes and reads them. Both use NO_WRAP, so the string has
 * no line breaks and each side reads exactly what the other wrote.
 */
package com.raldelor.client.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns a Serializable object into a Base64 string, fit for preferences, and back. A failure
 * throws an unchecked exception.
 */
public class ObjectSerializable {

	public static String EnSerialize(Object object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			// Closing before toByteArray flushes the stream's buffered block data; bytes taken
			// earlier could be cut short.
			out.close();
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static Object DeSerialize(String string) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(string, Base64.NO_WRAP)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
