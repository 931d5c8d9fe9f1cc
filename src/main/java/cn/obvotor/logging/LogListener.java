/*
 * Receives a feedback request's outcome: ready file, no logs, or error.
 */
package cn.obvotor.logging;

import java.io.File;

public interface LogListener {

    void onFileReady(File file, String mimetype);

    void onNoLogs();

    void onError(String message);

}
