/*
 * Static entry points for the host app, each of which first resolves the application context and
 * silently returns if none is available. Session calls (launch, exit, login, logout) go to the
 * shared LoginRecordManager, while every gameplay call builds a new record and hands it straight
 * to a new RecordSender. initialize separately creates and starts a single SessionTracker. Because
 * events are sent independently, the join and leave of the same level or mission arrive as two
 * separate records.
 */
package cn.obvotor.module.collect.session;

import android.content.Context;

import cn.obvotor.logging.DebugLog;
import cn.obvotor.module.collect.report.RecordSender;
import cn.obvotor.module.collect.report.SessionTracker;
import cn.obvotor.module.collect.event.CoinRecord;
import cn.obvotor.module.collect.event.ConsumptionRecord;
import cn.obvotor.module.collect.event.LevelRecord;
import cn.obvotor.module.collect.event.MissionRecord;
import cn.obvotor.module.collect.event.PaymentRecord;

public class CollectApi {

    private static boolean initialized = false;
    /**
     * Created once and kept for the life of the process; it is only touched under the class lock
     * in initialize.
     */
    private static SessionTracker reporter;

    /**
     * Marks the start of a login session; calling it again reuses the same login record and
     * overwrites its login timestamp.
     */
    public static void recordLaunch(Context context) {
        Context appContext = resolveAppContext(context);
        if (null == appContext) {
            return;
        }

        LoginRecordManager recordManager = LoginRecordManager.getInstance();
        recordManager.startSession(appContext);
    }

    /**
     * Stamps the logout time and sends a copy of the current login record; the record itself
     * stays, so a later exit resends it with a newer logout time.
     */
    public static void recordExit(Context context) {
        Context appContext = resolveAppContext(context);
        if (null == appContext) {
            return;
        }

        LoginRecordManager recordManager = LoginRecordManager.getInstance();
        recordManager.flushRecord(appContext);
    }

    /**
     * Stores the player id both on the in-memory login record and in preferences through
     * DeviceIdStore.
     */
    public static void recordLogin(Context context, String playerId) {
        Context appContext = resolveAppContext(context);
        if (null == appContext) {
            return;
        }

        LoginRecordManager recordManager = LoginRecordManager.getInstance();
        recordManager.setPlayerId(context, playerId);
    }

    /**
     * Clears the stored player id now and defers clearing the in-memory one to the next
     * recordLaunch.
     */
    public static void recordLogout(Context context) {
        Context appContext = resolveAppContext(context);
        if (null == appContext) {
            return;
        }

        LoginRecordManager recordManager = LoginRecordManager.getInstance();
        recordManager.scheduleReset(appContext);
    }

    /**
     * Builds a PaymentRecord from the arguments and sends it immediately; nothing is queued here.
     */
    public static void recordPayment(Context context, String playerId, float amount, String paymentChanel,
                                     String currency, int goldCoin, String orderId, int level) {
        Context appContext = resolveAppContext(context);
        if (null == appContext) {
            return;
        }
        PaymentRecord record = new PaymentRecord(appContext, playerId, amount, paymentChanel, currency,
                goldCoin, orderId, level);
        RecordSender sender = new RecordSender(appContext, record);
        sender.send();
    }

    public static void recordLevelJoin(Context context, String playerId, int playerLevel) {
        Context appContext = resolveAppContext(context);
        if (null == appContext) {
            return;
        }

        // markJoin stamps the current second, so this record carries only join_timestamp.
        LevelRecord record = new LevelRecord(appContext, playerId, playerLevel);
        record.markJoin();
        RecordSender sender = new RecordSender(appContext, record);
        sender.send();
    }

    public static void recordLevelLeave(Context context, String playerId, int playerLevel) {
        Context appContext = resolveAppContext(context);
        if (null == appContext) {
            return;
        }

        // A new record marked only with markLeave, so it serialises with leave_timestamp.
        LevelRecord record = new LevelRecord(appContext, playerId, playerLevel);
        record.markLeave();
        RecordSender sender = new RecordSender(appContext, record);
        sender.send();
    }

    public static void recordMissionJoin(Context context, String playerId, String missionId, String missionName) {
        Context appContext = resolveAppContext(context);
        if (null == appContext) {
            return;
        }

        MissionRecord record = new MissionRecord(appContext, playerId, missionId, missionName);
        record.markJoin();
        RecordSender sender = new RecordSender(appContext, record);
        sender.send();
    }

    public static void recordMissionLeave(Context context, String playerId, String missionId, String missionName) {
        Context appContext = resolveAppContext(context);
        if (null == appContext) {
            return;
        }

        MissionRecord record = new MissionRecord(appContext, playerId, missionId, missionName);
        record.markLeave();
        RecordSender sender = new RecordSender(appContext, record);
        sender.send();
    }

    public static void recordCoin(Context context, String playerId, int coinSurplus) {
        Context appContext = resolveAppContext(context);
        if (null == appContext) {
            return;
        }

        CoinRecord record = new CoinRecord(appContext, playerId, coinSurplus);
        RecordSender sender = new RecordSender(appContext, record);
        sender.send();
    }

    public static void recordConsumption(Context context, String playerId, String itemId, String itemName,
                                         int itemNum, int coinUsed) {
        Context appContext = resolveAppContext(context);
        if (null == appContext) {
            return;
        }

        ConsumptionRecord record = new ConsumptionRecord(appContext, playerId, itemId, itemName, itemNum, coinUsed);
        RecordSender sender = new RecordSender(appContext, record);
        sender.send();
    }

    /**
     * The null check and the start check both run under the class lock, so repeated or concurrent
     * calls create one tracker and start it only while isStarted reports false.
     */
    public static void initialize(Context context) {
        synchronized (CollectApi.class) {
            if (null == reporter) {
                reporter = new SessionTracker(context);
            }
            if (!reporter.isStarted()) {
                reporter.start();
            }
        }
    }

    /**
     * Returns null, after logging, for a null context or one without an application context; every
     * public entry point treats null as do nothing.
     */
    private static Context resolveAppContext(Context context) {
        if (null == context) {
            DebugLog.log("context is null");
            return null;
        }

        Context appContext = context.getApplicationContext();
        if (null == appContext) {
            DebugLog.log("appContext is null");
            return null;
        }

        return appContext;
    }
}
