/*
 * Holds two public, mutable static flags, both of which start true.
 */
package cn.obvotor.logging;

public class LogConfig {
    public static boolean enableLogcat = true;
    public static boolean enableFile = true;
}
