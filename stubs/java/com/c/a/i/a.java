package com.c.a.i;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Stand-in for the HTTP library's logging interceptor (com.c.a, obfuscated names kept): it logs each
 * request and the status of its answer at the level set.
 */
public class a implements Interceptor {
    public enum a_2 {
        NONE, BASIC, HEADERS, BODY
    }

    private final Logger logger;
    private a_2 printLevel = a_2.NONE;
    private Level level = Level.INFO;

    public a(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void a(a_2 printLevel) {
        this.printLevel = printLevel;
    }

    public void a(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (printLevel != a_2.NONE) logger.log(level, chain.request().method() + " " + chain.request().url() + " -> " + response.code());
        return response;
    }
}
