/*
 * Static helpers, all named m and told apart by parameter types, each forwarding to one call: a
 * class-value cache lookup, a new StringJoiner, or a new CompletableFuture.
 */
package net.nend.android;

import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;

import kotlinx.coroutines.internal.ClassValueCtorCache$cache$1;

public final class a$a$$ExternalSyntheticApiModelOutline0 {
    public static Object m(ClassValueCtorCache$cache$1 cache, Class cls) {
        return cache.get(cls);
    }

    public static StringJoiner m(CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
        return new StringJoiner(delimiter, prefix, suffix);
    }

    public static CompletableFuture m() {
        return new CompletableFuture();
    }
}
