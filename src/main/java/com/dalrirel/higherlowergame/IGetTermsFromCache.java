/*
 * Returns a pack's terms from a cache as serialized text, and may fail with IOException.
 */
package com.dalrirel.higherlowergame;

import java.io.IOException;

public interface IGetTermsFromCache {
    String getSerializedTermsForPack(String packId) throws IOException;
}
