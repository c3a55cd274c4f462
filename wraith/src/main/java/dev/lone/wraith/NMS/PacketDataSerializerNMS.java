/*
 * Wraps the server's PacketDataSerializer through reflection. The static block resolves the class
 * and its constructor and methods once: from net.minecraft.network on 1.17 and later, otherwise
 * through CommonUtils.getNmsClass. The helpers invoke those cached members on a serializer object
 * created by newPacketDataSerializer. When a reflective call fails, they log and return null, or
 * do nothing for writeNbt. sendCustomPayload ties this together: it wraps raw bytes in a
 * serializer and sends them as a ProtocolLib CUSTOM_PAYLOAD packet.
 */
package dev.lone.wraith.NMS;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.MinecraftKey;

import dev.lone.LoneLibs.nbt.nbtapi.utils.MinecraftVersion;
import dev.lone.wraith.Main;
import dev.lone.wraith.main.CommonUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

import org.apache.commons.lang.reflect.MethodUtils;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class PacketDataSerializerNMS
{
    /**
     * Set once by the static block; any member after a failed lookup stays null.
     */
    static Class packetDataSerializerClass;
    static Class nbtTagCompoundClass;
    static Constructor packetDataSerializerConstructor;
    static Method readableBytesMethod;
    static Method readBytesMethod;
    static Method writeNbtMethod;
    static Method toByteBufMethod;
    static Method toStringMethod;
    static Method readUtfMethod;
    static Method arrayMethod;

    static
    {
        try
        {
            if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_17_R1))
            {
                packetDataSerializerClass = Class.forName("net.minecraft.network.PacketDataSerializer");
            } else
            {
                packetDataSerializerClass = CommonUtils.getNmsClass("PacketDataSerializer");
            }

            if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_17_R1))
            {
                nbtTagCompoundClass = Class.forName("net.minecraft.nbt.NBTTagCompound");
            } else
            {
                nbtTagCompoundClass = CommonUtils.getNmsClass("NBTTagCompound");
            }

            // Only getConstructor throws when a member is absent. MethodUtils.getAccessibleMethod
            // returns null for a missing or non-public method, leaving that field null. Its helper
            // then fails with a NullPointerException, which the helpers' catch clauses do not
            // cover.
            packetDataSerializerConstructor = packetDataSerializerClass.getConstructor(ByteBuf.class);
            readableBytesMethod = MethodUtils.getAccessibleMethod(packetDataSerializerClass, "readableBytes", new Class[0]);
            readBytesMethod = MethodUtils.getAccessibleMethod(packetDataSerializerClass, "readBytes", new Class[]{byte[].class});
            // Looked up by the names a and b with exactly these parameter types.
            writeNbtMethod = MethodUtils.getAccessibleMethod(packetDataSerializerClass, "a", new Class[]{nbtTagCompoundClass});
            toByteBufMethod = MethodUtils.getAccessibleMethod(packetDataSerializerClass, "b", new Class[0]);
            toStringMethod = MethodUtils.getAccessibleMethod(packetDataSerializerClass, "toString", new Class[]{Charset.class});
            readUtfMethod = MethodUtils.getAccessibleMethod(packetDataSerializerClass, "readUTF", new Class[]{int.class});
            arrayMethod = MethodUtils.getAccessibleMethod(packetDataSerializerClass, "array", new Class[0]);
        } catch (ClassNotFoundException | NoSuchMethodException e)
        {
            Main.instance.getLogger().severe("Failed to get NMS PacketDataSerializer");
            e.printStackTrace();
        }
    }

    public static Object newPacketDataSerializer(ByteBuf byteBuf)
    {
        try
        {
            // The serializer wraps the given ByteBuf; null is returned if construction fails.
            return packetDataSerializerConstructor.newInstance(byteBuf);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e)
        {
            Main.instance.getLogger().severe("Failed to get instance of PacketDataSerializer");
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] readBytes(Object serializer)
    {
        try
        {
            // The readable count sizes the array. For example, 5 readable bytes give a 5-byte
            // array filled by the serializer's readBytes, while 0 returns an empty array without
            // calling readBytes.
            int readableBytes = (int) readableBytesMethod.invoke(serializer);
            if (readableBytes == 0)
            {
                return new byte[0];
            } else
            {
                final byte[] bytes = new byte[readableBytes];
                readBytesMethod.invoke(serializer, new Object[]{bytes});
                return bytes;
            }
        } catch (IllegalAccessException | InvocationTargetException e)
        {
            Main.instance.getLogger().severe("Failed to get readBytes of PacketDataSerializer");
            e.printStackTrace();
            return null;
        }
    }

    public static ByteBuf toByteBuf(Object serializer)
    {
        try
        {
            // Returns whatever b returns, cast to ByteBuf.
            return (ByteBuf) toByteBufMethod.invoke(serializer);
        } catch (IllegalAccessException | InvocationTargetException e)
        {
            Main.instance.getLogger().severe("Failed to b of PacketDataSerializer");
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] toByteArray(Object serializer)
    {
        try
        {
            return (byte[]) arrayMethod.invoke(serializer);
        } catch (IllegalAccessException | InvocationTargetException e)
        {
            Main.instance.getLogger().severe("Failed to array of PacketDataSerializer");
            e.printStackTrace();
            return null;
        }
    }

    public static void writeNbt(Object serializer, @Nullable Object nbtTagCompound)
    {
        try
        {
            // A null compound is passed to the method unchanged; failures are only logged, and the
            // caller gets no signal.
            writeNbtMethod.invoke(serializer, nbtTagCompound);
        } catch (IllegalAccessException | InvocationTargetException e)
        {
            Main.instance.getLogger().severe("Failed to writeNBT of PacketDataSerializer");
            e.printStackTrace();
        }
    }

    public static String decodeString(Object serializer, Charset charset)
    {
        try
        {
            // Decodes with the caller's charset through the serializer's toString(Charset).
            return (String) toStringMethod.invoke(serializer, charset);
        } catch (IllegalAccessException | InvocationTargetException e)
        {
            Main.instance.getLogger().severe("Failed to toString of PacketDataSerializer");
            e.printStackTrace();
            return null;
        }
    }

    public static String readUTF(Object serializer, int paramInt)
    {
        try
        {
            // paramInt is passed unchanged as readUTF's int argument.
            return (String) readUtfMethod.invoke(serializer, paramInt);
        } catch (IllegalAccessException | InvocationTargetException e)
        {
            Main.instance.getLogger().severe("Failed to readUTF of PacketDataSerializer");
            e.printStackTrace();
            return null;
        }
    }


    /**
     * The channel must be in namespace:key form on 1.13 and later; older servers take the channel
     * string as is. The bytes travel in a new serializer placed in the packet.
     */
    public static void sendCustomPayload(Player player, String channel, byte[] data) {
        PacketContainer packetContainer = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.CUSTOM_PAYLOAD);
        if (Main.isAtLeast113) {
            // For example, wraith:data becomes the key wraith and data; in a:b:c only a and b are
            // used.
            final String[] split = channel.split(":");
            // A channel without a colon is logged and nothing is sent.
            if (split.length <= 1) {
                Main.instance.getLogger().severe("Error sending PacketPlayOutCustomPayload, wrong format. " + channel);
                return;
            }

            packetContainer.getMinecraftKeys().write(0, new MinecraftKey(split[0], split[1]));
        } else {
            packetContainer.getStrings().write(0, channel);
        }
        // Unpooled.wrappedBuffer shares the data array instead of copying it, so the caller should
        // not change the array before the packet is written.
        final Object packetDataSerializer = PacketDataSerializerNMS.newPacketDataSerializer(Unpooled.wrappedBuffer(data));
        // The payload sits in the packet's second field; if serializer creation failed, null is
        // written there.
        packetContainer.getModifier().write(1, packetDataSerializer); // DATA
        try {
            // Send errors of any kind are printed and not rethrown, so the caller cannot tell
            // whether the packet went out.
            ProtocolLibrary.getProtocolManager().sendServerPacket(player, packetContainer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
