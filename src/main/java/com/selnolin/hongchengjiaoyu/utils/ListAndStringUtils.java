package com.selnolin.hongchengjiaoyu.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Turns a list of Serializable items into a string (Java serialization in Base64), so it can be
 * kept in the preferences, and back.
 */
public class ListAndStringUtils {

    public static String listToString(List<?> list) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        try {
            out.writeObject(list);
        } finally {
            out.close();
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    public static List<?> stringToList(String listString) throws IOException, ClassNotFoundException {
        byte[] bytes = Base64.decode(listString.getBytes(), Base64.DEFAULT);
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            return (List<?>) in.readObject();
        } finally {
            in.close();
        }
    }
}
