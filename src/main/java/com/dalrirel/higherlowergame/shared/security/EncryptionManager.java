package com.dalrirel.higherlowergame.shared.security;

import android.util.Base64;

public class EncryptionManager {

    // This should be replaced by real encryption
    public static String encryptData(String dataToEncrypt) {
        return Base64.encodeToString(dataToEncrypt.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
