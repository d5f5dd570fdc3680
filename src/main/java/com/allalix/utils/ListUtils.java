/*
 * Treats a null collection and an empty one alike as empty.
 */
package com.allalix.utils;

import java.util.Collection;

/**
 * Null-safe list checks.
 */
public class ListUtils {
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
