/*
 * Plays a short game session through CollectApi, prints every record the local StatsServerStub
 * receives, then asks Logger for feedback and prints the file it hands back. The order of setup
 * matters: the push URL must point at the server, and Logger and CollectApi must be initialized,
 * before any record is made. Launch, login and logout send nothing of their own; exit sends the
 * one login record. The seven event calls plus that record make the eight records awaited below.
 */
import android.content.Context;

import cn.obvotor.logging.LogListener;
import cn.obvotor.logging.Logger;
import cn.obvotor.module.collect.UrlConfig;
import cn.obvotor.module.collect.event.SessionInfo;
import cn.obvotor.module.collect.session.CollectApi;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import statsserver.StatsServerStub;

/**
 * A game's part, run under Robolectric against the stand-in statistics server:
 * mvn -q test -Dtest=CollectExample
 */
@RunWith(RobolectricTestRunner.class)
public class CollectExample {

    @Test
    public void play() throws Exception {
        StatsServerStub server = new StatsServerStub(0);
        UrlConfig.pushUrl = server.pushUrl();
        Context game = RuntimeEnvironment.getApplication();

        Logger.init(game);
        CollectApi.initialize(game);
        SessionInfo.setServer("s1", "Server One");
        SessionInfo.setChannel("c1", "Channel One");

        CollectApi.recordLaunch(game);
        CollectApi.recordLogin(game, "player-1");
        CollectApi.recordPayment(game, "player-1", 6.0f, "alipay", "CNY", 60, "order-1", 3);
        CollectApi.recordLevelJoin(game, "player-1", 3);
        CollectApi.recordLevelLeave(game, "player-1", 3);
        CollectApi.recordMissionJoin(game, "player-1", "m1", "First Mission");
        CollectApi.recordMissionLeave(game, "player-1", "m1", "First Mission");
        CollectApi.recordCoin(game, "player-1", 140);
        CollectApi.recordConsumption(game, "player-1", "i1", "Potion", 2, 20);
        CollectApi.recordExit(game);
        CollectApi.recordLogout(game);
        // A report line is what the feedback file is made of, so this line should appear in the
        // file printed at the end.
        Logger.report("Example", "player-1 left after the first mission");

        System.out.println("== records the stats server received");
        // awaitRecords waits at most ten seconds and then returns whatever came, so fewer than
        // eight lines are printed if sends are slow or fail.
        for (JSONObject record : server.awaitRecords(8, 10000)) {
            // Each wrapped record is an object with one key, the kind, whose value holds the
            // fields.
            String kind = record.keys().next();
            System.out.println(kind + ": " + record.getJSONObject(kind));
        }
        server.stop();

        // Logger.feedback answers on another thread through one of the three callbacks. Each
        // callback counts this latch down, so the wait below ends on any outcome.
        final CountDownLatch done = new CountDownLatch(1);
        Logger.feedback(new LogListener() {
            @Override
            public void onFileReady(File file, String mimetype) {
                System.out.println("== feedback file " + file.getName() + " (" + mimetype + ")");
                try {
                    for (String line : Files.readAllLines(file.toPath())) {
                        System.out.println(line);
                    }
                } catch (Exception e) {
                    System.out.println("unreadable: " + e);
                }
                done.countDown();
            }

            @Override
            public void onNoLogs() {
                System.out.println("== no feedback logs");
                done.countDown();
            }

            @Override
            public void onError(String message) {
                System.out.println("== feedback failed: " + message);
                done.countDown();
            }
        });
        // The await result is ignored, so a timeout simply ends the run without failing it.
        done.await(10, TimeUnit.SECONDS);
    }
}
