/*
 * Global switch checked before the debug logging and monitoring calls.
 */
package com.uc.base.stat;

/**
 * 功能debug开关
 */
public class StatDebug {

    public static boolean enabled = false;
}
