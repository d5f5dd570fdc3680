/*
 * Describes one image to upload, with fields set once in the constructor and only read afterwards.
 * The static helpers build a fresh key from a folder prefix, the current day and a random token.
 */
package com.allalix.yxrequest.imageServ.entity;

import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * An image to upload: where it is on the device, the folder it goes to and the key it is stored
 * under.
 */
public class ImageParameter {
    private final Uri uri;
    private final String folder;
    private final String key;

    public ImageParameter(Uri uri, String folder, String key) {
        this.uri = uri;
        this.folder = folder;
        this.key = key;
    }

    public Uri getUri() {
        return uri;
    }

    public String getFolder() {
        return folder;
    }

    public String getKey() {
        return key;
    }

    /** A new key for an avatar: "avatar/<day>/<random>.jpg". */
    public static String createAvatarKeyTemp() {
        return "avatar/" + day() + "/" + random() + ".jpg";
    }

    /** A new key for a picture: "pics/<day>/<random>.jpg". */
    public static String createKeyTemp() {
        return "pics/" + day() + "/" + random() + ".jpg";
    }

    /**
     * Uses Locale.ROOT so the digits never come out in a locale's own numerals; the day follows
     * the device's default time zone.
     */
    private static String day() {
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
    }

    /**
     * Drops the four hyphens of a random UUID, which leaves 32 hex characters, so two keys made on
     * the same day differ.
     */
    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
