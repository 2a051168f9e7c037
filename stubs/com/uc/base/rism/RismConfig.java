// Stand-in for the RISM SDK's debug switch (com.uc.base.rism.RismConfig): logging is off unless set.
package com.uc.base.rism;

public class RismConfig {
    public static boolean enabled = false;
}
