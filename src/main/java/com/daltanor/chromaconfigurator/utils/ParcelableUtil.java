package com.daltanor.chromaconfigurator.utils;

import java.util.ArrayList;

public class ParcelableUtil {

    /**
     * Boxes the values in order; null gives an empty list.
     */
    public static ArrayList<Integer> toIntArrayList(int[] values) {
        ArrayList<Integer> result = new ArrayList<>();
        if (values != null) {
            for (int value : values) {
                result.add(value);
            }
        }
        return result;
    }
}
