/*
 * Ranks the levels; a threshold enables any level at or above it.
 */
package cn.obvotor.logging;

/**
 * From the most verbose to the least; U is the feedback level of Logger.report.
 */
public enum LogLevel {
    V,
    D,
    I,
    U;

    public boolean isEnabled(LogLevel level) {
        return level.ordinal() >= ordinal();
    }
}
