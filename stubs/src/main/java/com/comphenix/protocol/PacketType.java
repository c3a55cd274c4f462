// Stand-in for ProtocolLib's com.comphenix.protocol.PacketType: one shared constant per kind of packet, grouped
// by protocol phase and sender (PacketType.Play.Client.POSITION ...), compared with ==.
package com.comphenix.protocol;

/**
 * With no equals or hashCode here, two instances only match when they are the same object, whereas
 * the library's PacketType defines equals.
 */
public class PacketType
{
    /**
     * The library's enum also has the HANDSHAKING and STATUS phases; only these two exist here.
     */
    public enum Protocol
    {
        LOGIN, PLAY
    }

    public enum Sender
    {
        CLIENT, SERVER
    }

    private final Protocol protocol;
    private final Sender sender;
    private final String name;

    private PacketType(Protocol protocol, Sender sender, String name)
    {
        this.protocol = protocol;
        this.sender = sender;
        this.name = name;
    }

    /** The constant's name, for example "POSITION". */
    public String name()
    {
        return name;
    }

    public Protocol getProtocol()
    {
        return protocol;
    }

    public Sender getSender()
    {
        return sender;
    }

    public boolean isClient()
    {
        return sender == Sender.CLIENT;
    }

    public boolean isServer()
    {
        return sender == Sender.SERVER;
    }

    @Override
    public String toString()
    {
        return name + "[" + protocol + ", " + sender + "]";
    }

    public static class Play
    {
        public static class Client
        {
            private static PacketType of(String name)
            {
                return new PacketType(Protocol.PLAY, Sender.CLIENT, name);
            }

            /**
             * Only part of the library's packet kinds is declared, so any other type must be added
             * here before it can be used.
             */
            public static final PacketType ABILITIES = of("ABILITIES");
            public static final PacketType ARM_ANIMATION = of("ARM_ANIMATION");
            public static final PacketType BLOCK_DIG = of("BLOCK_DIG");
            public static final PacketType CUSTOM_PAYLOAD = of("CUSTOM_PAYLOAD");
            public static final PacketType FLYING = of("FLYING");
            public static final PacketType LOOK = of("LOOK");
            public static final PacketType POSITION = of("POSITION");
            public static final PacketType POSITION_LOOK = of("POSITION_LOOK");
            public static final PacketType STEER_VEHICLE = of("STEER_VEHICLE");
            public static final PacketType TAB_COMPLETE = of("TAB_COMPLETE");
            public static final PacketType TRANSACTION = of("TRANSACTION");
            public static final PacketType USE_ENTITY = of("USE_ENTITY");
        }

        public static class Server
        {
            private static PacketType of(String name)
            {
                return new PacketType(Protocol.PLAY, Sender.SERVER, name);
            }

            public static final PacketType ANIMATION = of("ANIMATION");
            public static final PacketType CUSTOM_PAYLOAD = of("CUSTOM_PAYLOAD");
            public static final PacketType ENTITY_DESTROY = of("ENTITY_DESTROY");
            public static final PacketType ENTITY_EFFECT = of("ENTITY_EFFECT");
            public static final PacketType ENTITY_EQUIPMENT = of("ENTITY_EQUIPMENT");
            public static final PacketType ENTITY_TELEPORT = of("ENTITY_TELEPORT");
            public static final PacketType NAMED_ENTITY_SPAWN = of("NAMED_ENTITY_SPAWN");
            public static final PacketType PLAYER_INFO = of("PLAYER_INFO");
            public static final PacketType PLAYER_INFO_REMOVE = of("PLAYER_INFO_REMOVE");
            public static final PacketType TAB_COMPLETE = of("TAB_COMPLETE");
            public static final PacketType TRANSACTION = of("TRANSACTION");
        }
    }

    public static class Login
    {
        public static class Client
        {
            private static PacketType of(String name)
            {
                return new PacketType(Protocol.LOGIN, Sender.CLIENT, name);
            }

            public static final PacketType START = of("START");
            public static final PacketType CUSTOM_PAYLOAD = of("CUSTOM_PAYLOAD");
        }

        public static class Server
        {
            private static PacketType of(String name)
            {
                return new PacketType(Protocol.LOGIN, Sender.SERVER, name);
            }

            public static final PacketType CUSTOM_PAYLOAD = of("CUSTOM_PAYLOAD");
        }
    }
}
