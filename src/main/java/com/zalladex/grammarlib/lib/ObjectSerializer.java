package com.zalladex.grammarlib.lib;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Reads values stored by older versions in preferences: a serialized Java object written as text,
 * each byte as two letters 'a'..'p' (high nibble first).
 */
public class ObjectSerializer {

    private ObjectSerializer() {
    }

    public static Object deserialize(String str) throws IOException {
        if (str == null || str.length() == 0) return null;
        ObjectInputStream objStream = new ObjectInputStream(new ByteArrayInputStream(decodeBytes(str)));
        try {
            return objStream.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException("Deserialization error: " + e.getMessage(), e);
        } finally {
            objStream.close();
        }
    }

    private static byte[] decodeBytes(String str) {
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (((str.charAt(2 * i) - 'a') << 4) + (str.charAt(2 * i + 1) - 'a'));
        }
        return bytes;
    }
}
