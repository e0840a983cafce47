// Stand-in for OkGo 3.x's SPCookieStore: the cookies of each host kept in SharedPreferences, so they outlive a restart
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SPCookieStore implements CookieStore {
    private final SharedPreferences sp;

    public SPCookieStore(Context context) { sp = context.getSharedPreferences("okgo_cookie", Context.MODE_PRIVATE); }

    @Override public synchronized void saveCookie(HttpUrl url, List<Cookie> cookies) {
        Map<String, Cookie> kept = new LinkedHashMap<>();
        for (Cookie c : loadCookie(url)) kept.put(c.name() + "@" + c.domain() + c.path(), c);
        for (Cookie c : cookies) kept.put(c.name() + "@" + c.domain() + c.path(), c);
        Set<String> set = new HashSet<>();
        for (Cookie c : kept.values()) if (c.expiresAt() > System.currentTimeMillis()) set.add(c.toString());
        sp.edit().putStringSet(url.host(), set).apply();
    }

    @Override public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        // Each load reads SharedPreferences again and re-parses the stored Cookie.toString() text
        // against the request URL, whereas OkGo's SPCookieStore serves cookies from an in-memory
        // map that it fills from preferences when it is built.
        for (String s : sp.getStringSet(url.host(), new HashSet<>())) {
            Cookie c = Cookie.parse(url, s);
            if (c != null && c.expiresAt() > System.currentTimeMillis()) cookies.add(c);
        }
        return cookies;
    }

    @Override public synchronized List<Cookie> getAllCookie() {
        List<Cookie> cookies = new ArrayList<>();
        for (String host : sp.getAll().keySet()) cookies.addAll(loadCookie(HttpUrl.get("http://" + host + "/")));
        return cookies;
    }

    @Override public synchronized void removeCookie(HttpUrl url) { sp.edit().remove(url.host()).apply(); }

    @Override public synchronized void removeAllCookie() { sp.edit().clear().apply(); }
}
