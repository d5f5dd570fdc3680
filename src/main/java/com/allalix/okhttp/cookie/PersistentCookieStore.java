/*
 * Turns the single stored cookie string into OkHttp cookies bound to the host of URLTYPE.XDBX's
 * URL. getCookies decides between the two stored shapes by scanning for attribute names, then
 * parses with Cookie.parse.
 */
package com.allalix.okhttp.cookie;

import android.content.Context;
import android.text.TextUtils;

import com.allalix.hfs.preference.StudentInfoSPCache;
import com.allalix.yxrequest.URLTYPE;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * The cookies the app keeps for its server: the stored session cookie, read as cookies of the
 * server's host.
 */
public class PersistentCookieStore {
    /** The cookies live in the app's preferences, so any context of the app will do. */
    public PersistentCookieStore(Context context) {
    }

    /**
     * The stored cookies, empty when none is stored. The store holds either a Set-Cookie value
     * ("xdbx-sid=...; Path=/": one cookie and its attributes) or a Cookie header ("a=1; b=2").
     */
    public List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<>();
        String stored = StudentInfoSPCache.getCookie();
        HttpUrl url = HttpUrl.parse(URLTYPE.XDBX.getUrl());
        // Nothing stored, or a server URL that doesn't parse, yields an empty list, never null.
        if (TextUtils.isEmpty(stored) || url == null) {
            return cookies;
        }
        String[] parts = stored.split(";");
        boolean setCookie = false;
        // Starts at the second part because the first is always the name=value pair; a part
        // without '=', such as "Secure", is judged by its whole text, case-insensitively.
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i].trim();
            int eq = p.indexOf('=');
            if (isAttribute((eq < 0 ? p : p.substring(0, eq)).trim().toLowerCase(Locale.ROOT))) {
                setCookie = true;
            }
        }
        // For "sid=x; Path=/" the part "Path=/" is an attribute, so the whole string becomes one
        // cookie; for "a=1; b=2" no part is, and the loop below yields cookies a and b.
        if (setCookie) {
            Cookie cookie = Cookie.parse(url, stored.trim());
            // Cookie.parse gives null for text it can't read, and that text is dropped.
            if (cookie != null) {
                cookies.add(cookie);
            }
            return cookies;
        }
        for (String part : parts) {
            Cookie cookie = Cookie.parse(url, part.trim());
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    private static boolean isAttribute(String name) {
        switch (name) {
            case "path":
            case "domain":
            case "expires":
            case "max-age":
            case "secure":
            case "httponly":
            case "samesite":
                return true;
            default:
                return false;
        }
    }
}
