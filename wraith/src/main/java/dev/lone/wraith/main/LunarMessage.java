package dev.lone.wraith.main;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import org.bukkit.entity.Player;

/**
 * A message on the lunarclient:pm channel. On the wire a message is its id as a varint, followed
 * by its fields in the order its write method puts them. Strings are a varint byte length and
 * UTF-8 bytes, UUIDs two longs (most, then least significant bits), lists a varint count and the
 * elements; numbers and booleans are big-endian as ByteBuf writes them.
 */
public abstract class LunarMessage
{
    // The id of a type is its position here, so new types go at the end.
    private static final List<Class<? extends LunarMessage>> TYPES = new ArrayList<>();
    private static final List<Supplier<? extends LunarMessage>> FACTORIES = new ArrayList<>();

    static
    {
        // Sent by the client (each has a LunarListener method), some also by the server.
        register(ModMessage.class, ModMessage::new);                         // 0
        register(PlayerSettingsMessage.class, PlayerSettingsMessage::new);   // 1
        register(PlayerInfoMessage.class, PlayerInfoMessage::new);           // 2
        register(LegacyMessage.class, LegacyMessage::new);                   // 3
        register(ObsoleteMessage.class, ObsoleteMessage::new);               // 4
        register(OutdatedMessage.class, OutdatedMessage::new);               // 5
        register(RetiredMessage.class, RetiredMessage::new);                 // 6
        // Sent by the server.
        register(OptionState.class, OptionState::new);                       // 7
        register(TeammateMessage.class, TeammateMessage::new);               // 8
        register(VectorMessage.class, VectorMessage::new);                   // 9
        register(UuidListMessage.class, UuidListMessage::new);               // 10
        register(UuidMessage.class, UuidMessage::new);                       // 11
        register(PlayerListMessage.class, PlayerListMessage::new);           // 12
        register(TitleMessage.class, TitleMessage::new);                     // 13
        register(Cooldown.class, Cooldown::new);                             // 14
        register(RuleMessage.class, RuleMessage::new);                       // 15
    }

    private static <T extends LunarMessage> void register(Class<T> type, Supplier<T> factory)
    {
        TYPES.add(type);
        FACTORIES.add(factory);
    }

    protected abstract void write(ByteBuf buf);

    protected abstract void read(ByteBuf buf);

    /**
     * Passes the message to the listener method for its type. Messages only the server sends have
     * no listener method and do nothing here.
     */
    public void handle(LunarListener listener)
    {
    }

    public static byte[] encode(LunarMessage message)
    {
        ByteBuf buf = Unpooled.buffer();
        writeVarInt(buf, TYPES.indexOf(message.getClass()));
        message.write(buf);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    public static LunarMessage decode(byte[] data, Player player)
    {
        ByteBuf buf = Unpooled.wrappedBuffer(data);
        int id = readVarInt(buf);
        if (id < 0 || id >= FACTORIES.size())
        {
            throw new IllegalArgumentException("Unknown Lunar message id " + id + " from " + player.getName());
        }
        LunarMessage message = FACTORIES.get(id).get();
        message.read(buf);
        return message;
    }

    protected static void writeVarInt(ByteBuf buf, int value)
    {
        while ((value & ~0x7F) != 0)
        {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    protected static int readVarInt(ByteBuf buf)
    {
        int value = 0;
        int shift = 0;
        byte b;
        do
        {
            b = buf.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0 && shift < 35);
        return value;
    }

    protected static void writeString(ByteBuf buf, String value)
    {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    protected static String readString(ByteBuf buf)
    {
        byte[] bytes = new byte[readVarInt(buf)];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    protected static void writeUuid(ByteBuf buf, UUID uuid)
    {
        buf.writeLong(uuid.getMostSignificantBits());
        buf.writeLong(uuid.getLeastSignificantBits());
    }

    protected static UUID readUuid(ByteBuf buf)
    {
        return new UUID(buf.readLong(), buf.readLong());
    }

    protected static void writeStrings(ByteBuf buf, List<String> values)
    {
        writeVarInt(buf, values.size());
        values.forEach(value -> writeString(buf, value));
    }

    protected static List<String> readStrings(ByteBuf buf)
    {
        int size = readVarInt(buf);
        List<String> values = new ArrayList<>(size);
        for (int i = 0; i < size; i++)
        {
            values.add(readString(buf));
        }
        return values;
    }
}
