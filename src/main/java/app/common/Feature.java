/*
 * Lists the optional features the program can have; FeatureChecker looks them up in the configured
 * set.
 */
package app.common;

/**
 * 程序的功能项，支持的功能由 AppConfig.getSupportedFeatures() 给出
 */
public final class Feature {
    public enum FeatureType {
        REGISTER_AUTO,
        ACCOUNT_ADDRANDOM_NUMBER_AUTO,
        QR_CODE_ENCRYPT,
        REMIND_MESSAGE,
        SSL,
        VOIP,
        SEND_FILE_OTHER,
        SHORTCUT_BADGER,
        UPLOAD_FILE_SPLIT,
        PRIVATE_STORE,
        PRIVATE_CLOUD
    }
}
