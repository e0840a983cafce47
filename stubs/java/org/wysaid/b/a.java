package org.wysaid.b;

/**
 * Stand-in for the GL camera library's camera instance (org.wysaid, obfuscated names kept), a
 * device: focus modes and stopping the camera have nothing to act on here.
 */
public class a {
    private static final a instance = new a();
    private String focusMode;

    public static a a() {
        return instance;
    }

    /** Sets the focus mode. */
    public void a(String focusMode) {
        this.focusMode = focusMode;
    }

    /** Stops the camera. */
    public void h() {
    }
}
