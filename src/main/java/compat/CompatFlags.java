/*
 * One mutable static int, shared by every caller in the process.
 */
package compat;

public final class CompatFlags {
    public static int flag;
}
