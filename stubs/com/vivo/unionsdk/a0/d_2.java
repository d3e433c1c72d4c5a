// Stand-in for the vivo union SDK (com.vivo.unionsdk.a0), a sign-in and billing service that is not served here;
// written from its callers in this project only.
package com.vivo.unionsdk.a0;

/** One installed package. */
public class d_2 {
    private final String packageName;

    public d_2(String packageName) {
        this.packageName = packageName;
    }

    public String e() {
        return packageName;
    }
}
