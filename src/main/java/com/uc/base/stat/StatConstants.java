/*
 * Declares a package-private class with no members.
 */
package com.uc.base.stat;

class StatConstants {
}
