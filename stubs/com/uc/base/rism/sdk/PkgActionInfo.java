// Stand-in for the RISM SDK's package-action record (com.uc.base.rism.sdk.PkgActionInfo).
package com.uc.base.rism.sdk;

public class PkgActionInfo {
    /** Package name. */
    public String a;
    /** Action, e.g. "add" or "remove". */
    public String e;
}
