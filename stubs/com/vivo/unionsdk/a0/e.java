// Stand-in for the vivo union SDK (com.vivo.unionsdk.a0), a sign-in and billing service that is not served here;
// written from its callers in this project only.
package com.vivo.unionsdk.a0;

import java.util.List;

/** Installed package list callback. */
public interface e {
    void a(List<d_2> appInfoList);
}
