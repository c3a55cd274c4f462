package dev.lone.wraith.NMS.Server;

import dev.lone.wraith.NMS.Nms;
import dev.lone.wraith.NMS.Server.impl.IServerImpl;

import org.bukkit.Bukkit;

public class ServerNMS {
    private static ServerNMS instance;

    public static ServerNMS getInstance() { //initialize later
        if (instance == null) {
            instance = new ServerNMS();
        }
        return instance;
    }

    /**
     * This runs when the first getInstance call builds the instance.
     */
    public IServerImpl serverImpl = (IServerImpl) Nms.getImplementation(IServerImpl.class, this);

    /**
     * The first call creates the instance if none exists.
     */
    public static double getTps() {
        return getInstance().serverImpl.getTps();
    }

    /**
     * The server's version as minor plus revision tenths, read from the server's internal package
     * name. For example, "v1_19_R1" gives 19.1.
     */
    public static double getVersionNumber() {
        String[] versionParts = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3].split("_");
        return Integer.parseInt(versionParts[1]) + Integer.parseInt(versionParts[2].substring(1)) / 10.0;
    }
}
