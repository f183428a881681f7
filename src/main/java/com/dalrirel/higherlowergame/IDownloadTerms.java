/*
 * Starts loading a pack's terms asynchronously and reports the outcome to a handler.
 */
package com.dalrirel.higherlowergame;

public interface IDownloadTerms {
    void beginLoadTermsForPack(String packId, IHandleTermsLoaded termsLoadHandler);

}
