package com.lanleria.mcardbase.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeHelper {

	/**
	 * The stream is left open for the caller. An InvalidClassException means the stored object
	 * was written by another version of its class.
	 */
	public static Object deserializeObject(InputStream in) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(in);
		return ois.readObject();
	}

	/**
	 * Returns null if the object cannot be serialized.
	 */
	public static byte[] serializeObject(Object o) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(o);
			oos.close();
			return bos.toByteArray();
		} catch (IOException ex) {
			return null;
		}
	}
}
