package dev.lone.wraith.NMS.Server;

import dev.lone.wraith.NMS.Nms;
import dev.lone.wraith.NMS.Server.impl.IServerImpl;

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
    public IServerImpl serverImpl = (IServerImpl) Nms.findImplementation(IServerImpl.class, this);

    /**
     * The first call creates the instance if none exists.
     */
    public static double getServerMetric() {
        return getInstance().serverImpl.getMetric();
    }
}
