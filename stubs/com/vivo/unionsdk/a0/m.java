// Stand-in for the vivo union SDK (com.vivo.unionsdk.a0), a sign-in and billing service that is not served here;
// written from its callers in this project only.
package com.vivo.unionsdk.a0;

/** Real-name service check callback, with its code. */
public interface m {
    void a(int code);
}
