/*
 * Holds the stored byte arrays behind AdConfig's getters, each one a string whose character codes
 * were raised by 4. AdConfig wraps an array in new String and then subtracts 4 from every char.
 * Only code in this package can reach these fields, since the class is package-private.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net;

/**
 * Every byte value here is below 128, so new String under an ASCII-compatible default charset such
 * as UTF-8 gives one char per byte. The shift then lines up byte for byte.
 */
class EncodedStrings {
    /**
     * To add or change an entry, store each character code plus 4; for example the digit '0' (code
     * 48) is stored as 52.
     */
    static byte[] encodedBaseUrl = new byte[]{108, 120, 120, 116, 119, 62, 51, 51, 118, 105, 112, 101, 103, 120, 109, 115, 114, 102, 115, 115, 111, 50, 103, 115, 113};
    static byte[] encodedTattooPath = new byte[]{51, 101, 116, 109, 51, 104, 105, 122, 109, 103, 105, 51, 112, 115, 107, 109, 114};
    static byte[] encodedSdkPath = new byte[]{51, 101, 116, 109, 51, 104, 105, 122, 109, 103, 105, 51, 107, 105, 120, 123, 101, 112, 112, 119};
    static byte[] encodedImagePath = new byte[]{51, 123, 101, 112, 112, 109, 113, 101, 107, 105};
    static byte[] encodedThumbPath = new byte[]{51, 101, 116, 109, 51, 104, 109, 118, 105, 103, 120, 115, 118, 109, 105, 119, 51, 107, 105, 120, 72, 109, 118, 77, 113, 101, 107, 105, 119};
    static byte[] encodedSecondLabel = new byte[]{69, 121, 120, 108};
    static byte[] encodedThirdLabel = new byte[]{87, 120, 101, 120, 109, 103};
    static byte[] encodedFourthLabel = new byte[]{88, 115, 111, 105, 114};
    static byte[] encodedFirstLabel = new byte[]{84, 101, 103, 111, 101, 107, 105};
    static byte[] encodedFifthLabel = new byte[]{72, 105, 122, 109, 103, 105};
    /**
     * Fields without final can be reassigned by code in this package. AdConfig reads them on each
     * call, so a new array takes effect on the next getter call.
     */
    static final byte[] encodedCategoryIdKey = new byte[]{103, 101, 120, 105, 107, 115, 118, 125, 99, 109, 104};
    static final byte[] encodedModeKey = new byte[]{120, 125, 116, 105};
    static final byte[] encodedImageIdKey = new byte[]{112, 105, 114};
    static final byte[] encodedUserIdKey = new byte[]{119, 120, 101, 118, 120};
    static final byte[] encodedClientKey = new byte[]{120, 109, 113, 105};
    static final byte[] encodedImageIdsKey = new byte[]{114, 115, 120, 99, 109, 114, 99, 109, 104, 119};
    static final byte[] encodedModeValue = new byte[]{118, 101, 114, 104, 115, 113};
    static final byte[] encodedClientValue = new byte[]{101, 112, 112};
    static byte[] encodedQueryKey = new byte[]{104, 109, 118, 105, 103, 120, 115, 118, 125};
    static byte[] encodedSearchFlagKey = new byte[]{109, 119, 99, 110, 119, 115, 114};
    static final byte[] encodedServiceCodeKey = new byte[]{101, 116, 116, 99, 109, 104};
    static final byte[] encodedAppNameKey = new byte[]{101, 116, 116, 99, 114, 101, 113, 105};
    static final byte[] encodedVersionNameKey = new byte[]{101, 116, 116, 99, 122, 105, 118, 119, 109, 115, 114};
    static final byte[] encodedStoreNameKey = new byte[]{101, 116, 116, 99, 119, 120, 115, 118, 105};
    static byte[] encodedInstallerNameKey = new byte[]{104, 105, 122, 109, 103, 105, 99, 109, 104};
    static final byte[] encodedVersionCodeKey = new byte[]{115, 119, 99, 122, 105, 118, 119, 109, 115, 114};
    static final byte[] encodedDeviceIdKey = new byte[]{104, 105, 122, 109, 103, 105, 99, 120, 115, 111, 105, 114};

}
