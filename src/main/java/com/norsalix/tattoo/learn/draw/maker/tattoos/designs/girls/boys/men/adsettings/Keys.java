package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings;

/**
 * Preference keys and request codes shared by the screens. The request codes stay clear of each
 * other and of the literal codes the screens also use (108, 211 to 218, 222, 311 to 314, 333 and
 * 9824).
 */
public class Keys {

    /**
     * Preference key under which the token is stored.
     */
    public static final String fcmTokenKey = "fcm_token";
    // Followed by the version code, e.g. "update_version_1", to mark the first launch of a version.
    public static final String updateVersionPrefix = "update_version_";

    /**
     * The codes run 101 to 116 and skip 108, which a screen uses as a literal; new codes must
     * avoid every value listed above.
     */
    public static final int cameraPermissionRequestCode = 101;
    public static final int galleryPermissionRequestCode = 102;
    public static final int myWorkPermissionRequestCode = 103;
    public static final int myIdeasPermissionRequestCode = 104;
    public static final int editorPermissionRequestCode = 105;
    public static final int myGalleryRequestCode = 106;
    public static final int dashboardRequestCode = 107;
    public static final int requestCodeDetails = 109;
    public static final int galleryRequestCode = 110;
    public static final int requestCodePermission = 111;
    public static final int requestCodeShare = 112;
    public static final int permissionRequestCode = 113;
    public static final int permissions = 114;
    public static final int STORAGE_PERMISSIONS = 115;
    public static final int requestCodeAppSettings = 116;
}
