// Stand-in for the vivo union SDK (com.vivo.unionsdk.a0), a sign-in and billing service that is not served here;
// written from its callers in this project only.
package com.vivo.unionsdk.a0;

/** Payment callback: code 0 paid, any other code not paid. */
public interface l {
    void a(int code, p result);
}
