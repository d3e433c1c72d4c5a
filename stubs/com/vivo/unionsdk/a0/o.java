// Stand-in for the vivo union SDK (com.vivo.unionsdk.a0), a sign-in and billing service that is not served here;
// written from its callers in this project only.
package com.vivo.unionsdk.a0;

/** Real-name callback: a(verified, age), or b() when nobody is signed in. */
public interface o {
    void a(boolean verified, int age);

    void b();
}
