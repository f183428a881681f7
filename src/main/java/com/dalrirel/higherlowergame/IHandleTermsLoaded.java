/*
 * Callback pair that receives either a pack's loaded terms or a load failure.
 */
package com.dalrirel.higherlowergame;

import java.util.List;

public interface IHandleTermsLoaded {

    void termsDidFinishLoadingForPack(List<Term> terms, String packId);
    void termsDidFailToLoadForPack(String packId);
}
