// Stand-in for the vivo union SDK (com.vivo.unionsdk.a0), a sign-in and billing service that is not served here;
// written from its callers in this project only.
package com.vivo.unionsdk.a0;

/** Account callback: signed in, sign-in cancelled, signed out. */
public interface g {
    void a(String username, String uid, String token);

    void b();

    void c(int code);
}
