// Stand-in for the vivo union SDK (com.vivo.unionsdk.a0), a sign-in and billing service that is not served here;
// written from its callers in this project only.
package com.vivo.unionsdk.a0;

/** Exit dialog callback: a() exit, b() stay. */
public interface k {
    void a();

    void b();
}
