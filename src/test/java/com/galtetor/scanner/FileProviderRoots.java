/*
 * Empties FileProvider's static root cache so each test's content URIs resolve against that test's
 * data directory.
 */
package com.galtetor.scanner;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps the roots it resolved per authority in a static map, while Robolectric gives
 * every test a new data directory: tests that share files forget the previous test's roots first.
 */
final class FileProviderRoots {
    private FileProviderRoots() {
    }

    static void forget() throws ReflectiveOperationException {
        // The field is private, so reflection reaches it, and get(null) reads the static map.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
