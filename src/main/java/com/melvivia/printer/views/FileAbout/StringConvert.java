package com.melvivia.printer.views.FileAbout;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * JSON and byte helpers for templates and printer commands.
 */
public class StringConvert {

    /**
     * Parses JSON into the given type with Gson. Text that is not JSON of that type throws
     * Gson's JsonSyntaxException.
     */
    public static Object fromToJson(String json, Type type) {
        return new Gson().fromJson(json, type);
    }

    /**
     * Returns the string's bytes in the named charset, or null for an unknown charset.
     */
    public static byte[] strTobytes(String str, String charset) {
        try {
            return str.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns first followed by second in a new array.
     */
    public static byte[] byteMerger(byte[] first, byte[] second) {
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }
}
