package com.renvanex.ymnsdk.util;

public class YmnUtilsdk {

    /**
     * The user's privacy consent, set by the app once the user agrees; false until then.
     */
    private static boolean agreePrivacy;

    public static boolean isAgreeprivacy() {
        return agreePrivacy;
    }

    public static void setAgreeprivacy(boolean agree) {
        agreePrivacy = agree;
    }
}
