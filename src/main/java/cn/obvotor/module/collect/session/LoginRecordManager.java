/*
 * Holds one login record per process and moves it through the session. startSession stamps the
 * login time, setPlayerId attaches and persists the player, flushRecord stamps the logout time and
 * sends a snapshot, and scheduleReset arranges for the player id to be dropped at the next start.
 * Each method creates the record if it is missing, so calls may arrive in any order.
 */
package cn.obvotor.module.collect.session;

import android.content.Context;

import cn.obvotor.module.collect.event.LoginRecord;
import cn.obvotor.module.collect.storage.DeviceIdStore;
import cn.obvotor.module.collect.report.RecordSender;

public class LoginRecordManager {

    private static LoginRecordManager instance;

    private LoginRecord currentRecord;
    private LoginRecord previousRecord;
    private boolean pendingClear;

    private LoginRecordManager() {}

    /**
     * Lazily created on the first call, with no locking.
     */
    public static LoginRecordManager getInstance() {
        if (null == instance) {
            instance = new LoginRecordManager();
        }
        return instance;
    }

    public void startSession(Context context) {
        if (null != currentRecord) {
            previousRecord = currentRecord;
        } else {
            currentRecord = new LoginRecord(context);
        }

        // Set by scheduleReset; this clears the persisted id again and nulls the in-memory one,
        // then resets the flag so it applies to one start only.
        if (pendingClear) {
            DeviceIdStore.getInstance(context).clearPlayerId();
            currentRecord.setPlayerId(null);
            pendingClear = false;
        }

        int currentTime = currentTimeSeconds();
        currentRecord.setLoginTimestamp(currentTime);
    }

    public void flushRecord(Context context) {
        if (null == currentRecord) {
            currentRecord = new LoginRecord(context);
        }

        int currentTime = currentTimeSeconds();
        currentRecord.setLogoutTimestamp(currentTime);
        
        try {
        	// A clone is sent so that later changes to currentRecord, such as a new login
        	// timestamp, don't alter the record already handed to the sender; if cloning fails,
        	// only the stack trace is printed and nothing is sent.
        	RecordSender sender = new RecordSender(context, currentRecord.clone());
        	sender.send();
        } catch (CloneNotSupportedException e) {
        	e.printStackTrace();
        }
    }

    public void setPlayerId(Context context, String playerId) {
        if (null == currentRecord) {
            currentRecord = new LoginRecord(context);
        }

        currentRecord.setPlayerId(playerId);
        // Persist the player id.
        DeviceIdStore.getInstance(context).savePlayerId(playerId);
    }

    public void scheduleReset(Context context) {
        // The current record's player id is cleared on the next startSession() call.
        pendingClear = true;
        DeviceIdStore.getInstance(context).clearPlayerId();
    }

    public int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
