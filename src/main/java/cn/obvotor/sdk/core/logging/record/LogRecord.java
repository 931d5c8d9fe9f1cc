/*
 * Holds one feedback line's tag, message, date and time. All four are final strings set in the
 * constructor and only read afterwards.
 */
package cn.obvotor.sdk.core.logging.record;

/**
 * One feedback line on its way to the update file.
 */
public class LogRecord {
    private final String tag;
    private final String message;
    /**
     * Date and time are kept as separate ready-made strings; nothing here checks their format.
     */
    private final String date;
    private final String time;

    public LogRecord(String tag, String message, String date, String time) {
        this.tag = tag;
        this.message = message;
        this.date = date;
        this.time = time;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
