// Stand-in for the vivo union SDK (com.vivo.unionsdk.a0), a sign-in and billing service that is not served here;
// written from its callers in this project only.
package com.vivo.unionsdk.a0;

/** The game's role information, five fields as the game hands them. */
public class q {
    private final String[] info;

    public q(String a, String b, String c, String d, String e) {
        info = new String[]{a, b, c, d, e};
    }
}
