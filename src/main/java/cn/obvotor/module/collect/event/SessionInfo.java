/*
 * Keeps the values in static fields shared by the whole process, with no synchronization. Each
 * setter replaces the id and the name together. Until a setter runs, both getters return null, and
 * passing nulls resets them.
 */
package cn.obvotor.module.collect.event;

/**
 * The game's current server and channel, set by the game and read by every record.
 */
public class SessionInfo {

    private static String serverId;
    private static String serverName;
    private static String channelId;
    private static String channelName;

    public static void setServer(String serverId, String serverName) {
        SessionInfo.serverId = serverId;
        SessionInfo.serverName = serverName;
    }

    public static void setChannel(String channelId, String channelName) {
        SessionInfo.channelId = channelId;
        SessionInfo.channelName = channelName;
    }

    public static String getServerId() {
        return serverId;
    }

    public static String getServerName() {
        return serverName;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static String getChannelName() {
        return channelName;
    }
}
