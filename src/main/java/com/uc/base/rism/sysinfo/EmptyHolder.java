/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.uc.base.rism.sysinfo;

class EmptyHolder {
}
