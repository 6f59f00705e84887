package com.telteto.android.snsLogin;

/**
 * Social login providers.
 */
public enum SNSAuthType {
    SNS_NAVER,
    SNS_KAKAO,
    SNS_GOOGLE,
    SNS_FACEBOOK,
    SNS_APPLE;

    /**
     * The provider name sent to the server as socialName and saved as the login's SNS name; "" for
     * null.
     */
    public static String valueOf(SNSAuthType type) {
        // Unlike Enum.valueOf, this takes the constant and gives its lowercase server name; for
        // example, SNS_KAKAO gives "kakao".
        if (type == null) {
            return "";
        }
        switch (type) {
            case SNS_NAVER:
                return "naver";
            case SNS_KAKAO:
                return "kakao";
            case SNS_GOOGLE:
                return "google";
            case SNS_FACEBOOK:
                return "facebook";
            case SNS_APPLE:
                return "apple";
            default:
                // Reached only for a constant that has no case above.
                return "";
        }
    }
}
