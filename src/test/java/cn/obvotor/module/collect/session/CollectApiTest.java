/*
 * Drives CollectApi end to end under Robolectric. Each record call must reach a StatsServerStub,
 * and the JSON received is unwrapped by kind and checked. setUp points UrlConfig.pushUrl at a
 * fresh server, clears the singletons and the static reporter by reflection, and resets
 * SessionInfo, so every test starts as a new process. Shared preferences are kept, as a real
 * restart would keep them. Records arrive in the order they were made, and the index-based checks
 * rely on that.
 */
package cn.obvotor.module.collect.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import cn.obvotor.module.collect.UrlConfig;
import cn.obvotor.module.collect.event.SessionInfo;
import cn.obvotor.module.collect.storage.DeviceIdStore;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import statsserver.StatsServerStub;

@RunWith(RobolectricTestRunner.class)
public class CollectApiTest {

    private StatsServerStub server;
    private Context game;

    @Before
    public void setUp() throws Exception {
        server = new StatsServerStub(0);
        UrlConfig.pushUrl = server.pushUrl();
        game = RuntimeEnvironment.getApplication();
        restartGame();
        // reporter is cleared once per test, outside restartGame, so a restart inside a test
        // leaves it set.
        clearStatic(CollectApi.class, "reporter");
        // SessionInfo is static, so values set by one test would otherwise show up in the next.
        SessionInfo.setServer(null, null);
        SessionInfo.setChannel(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A new process: the SDK's singletons are gone, the app's saved prefs stay. */
    private static void restartGame() throws Exception {
        // With the instances gone, the next calls rebuild them from the preferences, which is how
        // a test checks what survives a process restart.
        clearStatic(LoginRecordManager.class, "instance");
        clearStatic(DeviceIdStore.class, "instance");
    }

    /**
     * Sets a static field to null through reflection. A renamed field makes getDeclaredField throw
     * NoSuchFieldException, which fails setUp.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The records of the given count, each unwrapped from its kind after checking the kind. */
    private JSONObject[] received(String kind, int count) throws Exception {
        // Waits up to ten seconds. The size check fails if fewer records came, and also if more
        // came by then.
        List<JSONObject> records = server.awaitRecords(count, 10000);
        assertEquals(count, records.size());
        JSONObject[] bodies = new JSONObject[count];
        for (int i = 0; i < count; i++) {
            // getJSONObject throws when a record is of another kind, which fails the test.
            bodies[i] = records.get(i).getJSONObject(kind);
        }
        return bodies;
    }

    @Test
    public void sessionTrackerSendsTheLoginRecordEveryMinute() throws Exception {
        CollectApi.initialize(game);
        CollectApi.recordLaunch(game);
        // idleFor advances the main looper's clock and runs tasks that are due by then. 59 s falls
        // short of the first 60 s flush, so nothing is sent yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(0, server.awaitRecords(1, 500).size());
        // 59 s plus 61 s reaches 120 s, which passes the flushes at 60 s and 120 s, so two login
        // records arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        JSONObject[] logins = received("login", 2);
        assertTrue(logins[1].getInt("logout_timestamp") >= logins[1].getInt("login_timestamp"));
    }

    @Test
    public void launchAndExitSendTheLoginRecordWithBothTimestamps() throws Exception {
        // Seconds since the epoch, taken before launch, so any login time made afterwards must be
        // at least this value.
        int before = (int) (System.currentTimeMillis() / 1000);
        CollectApi.recordLaunch(game);
        CollectApi.recordExit(game);
        JSONObject login = received("login", 1)[0];
        assertTrue(login.getInt("login_timestamp") >= before);
        assertTrue(login.getInt("logout_timestamp") >= login.getInt("login_timestamp"));
    }

    @Test
    public void loginKeepsThePlayerOverARestartUntilLogoutAndTheNextLaunch() throws Exception {
        // Trace: login saves p1. After the restart, the new launch's record loads p1 back from the
        // preferences. Logout clears it, so the third session's record has no player_id key at
        // all.
        CollectApi.recordLaunch(game);
        CollectApi.recordLogin(game, "p1");
        CollectApi.recordExit(game);
        restartGame();
        CollectApi.recordLaunch(game);
        CollectApi.recordExit(game);
        CollectApi.recordLogout(game);
        CollectApi.recordLaunch(game);
        CollectApi.recordExit(game);
        JSONObject[] logins = received("login", 3);
        assertEquals("p1", logins[0].getString("player_id"));
        assertEquals("p1", logins[1].getString("player_id"));
        assertFalse(logins[2].has("player_id"));
    }

    @Test
    public void paymentIsSent() throws Exception {
        // 6.5f is exact in binary, so the double read back equals 6.5 with zero tolerance.
        CollectApi.recordPayment(game, "p1", 6.5f, "alipay", "CNY", 65, "order-1", 7);
        JSONObject payment = received("payment", 1)[0];
        assertEquals("p1", payment.getString("player_id"));
        assertEquals(6.5, payment.getDouble("amount"), 0);
        assertEquals("alipay", payment.getString("payment_chanel"));
        assertEquals("CNY", payment.getString("currency"));
        assertEquals(65, payment.getInt("gold_coin"));
        assertEquals("order-1", payment.getString("order_id"));
        assertEquals(7, payment.getInt("level"));
    }

    @Test
    public void levelJoinAndLeaveCarryOnlyTheirOwnTimestamp() throws Exception {
        CollectApi.recordLevelJoin(game, "p1", 3);
        CollectApi.recordLevelLeave(game, "p1", 3);
        // Join and leave are separate records, and each holds only its own timestamp key.
        JSONObject[] levels = received("level", 2);
        assertEquals(3, levels[0].getInt("player_level"));
        assertTrue(levels[0].getInt("join_timestamp") > 0);
        assertFalse(levels[0].has("leave_timestamp"));
        assertTrue(levels[1].getInt("leave_timestamp") > 0);
        assertFalse(levels[1].has("join_timestamp"));
    }

    @Test
    public void missionJoinAndLeaveCarryOnlyTheirOwnTimestamp() throws Exception {
        CollectApi.recordMissionJoin(game, "p1", "m1", "First");
        CollectApi.recordMissionLeave(game, "p1", "m1", "First");
        JSONObject[] missions = received("mission", 2);
        assertEquals("m1", missions[0].getString("mission_id"));
        assertEquals("First", missions[0].getString("mission_name"));
        assertTrue(missions[0].getInt("join_timestamp") > 0);
        assertFalse(missions[0].has("leave_timestamp"));
        assertTrue(missions[1].getInt("leave_timestamp") > 0);
        assertFalse(missions[1].has("join_timestamp"));
    }

    @Test
    public void coinIsSent() throws Exception {
        CollectApi.recordCoin(game, "p1", 140);
        JSONObject coin = received("coin", 1)[0];
        assertEquals("p1", coin.getString("player_id"));
        assertEquals(140, coin.getInt("coin_surplus"));
    }

    @Test
    public void consumptionIsSent() throws Exception {
        CollectApi.recordConsumption(game, "p1", "i1", "Potion", 2, 20);
        JSONObject consumption = received("consumption", 1)[0];
        assertEquals("i1", consumption.getString("item_id"));
        assertEquals("Potion", consumption.getString("item_name"));
        assertEquals(2, consumption.getInt("item_num"));
        assertEquals(20, consumption.getInt("coin_used"));
    }

    @Test
    public void deviceIdIsTheSameOnEveryRecordAndKeptInThePrefs() throws Exception {
        // The restart drops the in-memory instance, so the second record has to get its device id
        // from the preferences.
        CollectApi.recordCoin(game, "p1", 1);
        restartGame();
        CollectApi.recordCoin(game, "p1", 2);
        JSONObject[] coins = received("coin", 2);
        String deviceId = coins[0].getString("device_id");
        // The id is 64 lowercase hex characters. The same value must appear on both records and
        // under device_id in ngds_general_config.
        assertTrue(deviceId, deviceId.matches("[0-9a-f]{64}"));
        assertEquals(deviceId, coins[1].getString("device_id"));
        assertEquals(deviceId, game.getSharedPreferences("ngds_general_config", Context.MODE_PRIVATE)
                .getString("device_id", null));
        // app_id must equal the package name.
        assertEquals(game.getPackageName(), coins[0].getString("app_id"));
        assertEquals(1, coins[0].getInt("platform_id"));
    }

    @Test
    public void withNoMacTheDeviceIdStaysTheSameWhenTheAppDataIsCleared() throws Exception {
        // With no MAC address to read and the preferences wiped before every record, all eight ids
        // must still match. The id therefore has to come out the same each time it is rebuilt.
        WifiInfo noMac = ShadowWifiInfo.newInstance();
        shadowOf(noMac).setMacAddress(null);
        shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(noMac);
        for (int i = 0; i < 8; i++) {
            // commit writes synchronously, unlike apply, so the wipe is finished before the
            // restart.
            game.getSharedPreferences("ngds_general_config", Context.MODE_PRIVATE).edit().clear().commit();
            restartGame();
            CollectApi.recordCoin(game, "p1", i);
        }
        JSONObject[] coins = received("coin", 8);
        for (JSONObject coin : coins) {
            assertEquals(coins[0].getString("device_id"), coin.getString("device_id"));
        }
    }

    @Test
    public void recordsCarryTheServerAndChannelOfTheMomentTheyLeave() throws Exception {
        // Server and channel are set after launch but before exit, and the record sent at exit
        // carries them. The check therefore shows that they are read at send time.
        CollectApi.recordLaunch(game);
        SessionInfo.setServer("s1", "Server One");
        SessionInfo.setChannel("c1", "Channel One");
        CollectApi.recordExit(game);
        JSONObject login = received("login", 1)[0];
        assertEquals("s1", login.getString("server_id"));
        assertEquals("Server One", login.getString("server_name"));
        assertEquals("c1", login.getString("channel_id"));
        assertEquals("Channel One", login.getString("channel_name"));
    }

    @Test
    public void aNullContextRecordsNothing() throws Exception {
        // Every call with a null context must do nothing: nothing is sent and no player is saved.
        // The only record is the coin from p2 that follows.
        CollectApi.recordLaunch(null);
        CollectApi.recordLogin(null, "p1");
        CollectApi.recordPayment(null, "p1", 1f, "alipay", "CNY", 1, "order-1", 1);
        CollectApi.recordLevelJoin(null, "p1", 1);
        CollectApi.recordMissionLeave(null, "p1", "m1", "First");
        CollectApi.recordConsumption(null, "p1", "i1", "Potion", 1, 1);
        CollectApi.recordExit(null);
        CollectApi.recordCoin(game, "p2", 5);
        JSONObject coin = received("coin", 1)[0];
        assertEquals("p2", coin.getString("player_id"));
        // recordLogin(null, "p1") must not have saved the player.
        assertNull(DeviceIdStore.getInstance(game).loadPlayerId());
    }
}
