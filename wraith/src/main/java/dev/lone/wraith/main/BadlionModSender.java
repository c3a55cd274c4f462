/*
 * Sends the server's mod list to each joining player as a custom plugin-channel packet, reaching
 * the server's internal packet classes through reflection. The constructor resolves every class,
 * constructor, method and field once, trying the layout of each server generation in turn. It
 * throws a RuntimeException as soon as one cannot be found, so a built instance holds everything
 * onPlayerJoin needs. onPlayerJoin then serializes the mod list to JSON bytes, wraps them in
 * whichever payload form was resolved, and pushes the packet through the player's connection.
 */
package dev.lone.wraith.main;

import dev.lone.LoneLibs.nbt.nbtapi.utils.MinecraftVersion;
import dev.lone.wraith.Main;
import dev.lone.wraith.OtherPlugins.net.badlion.blcmodapibukkit.BadlionModHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;

public class BadlionModSender implements Listener
{
    private final Plugin plugin;
    /**
     * Source of the plugin reference and of the mod list serialized on each join.
     */
    private BadlionModHandler api;

    /**
     * Package suffix of the running server, used to build the names of its internal classes.
     */
    private String version;

    private Class craftPlayerClass;
    private Method getHandleMethod;

    private Class entityPlayerClass;
    private Field playerConnectionField;

    private Class playerConnectionClass;
    private Method sendPacketMethod;

    private Class customPayloadClass;
    private Constructor payloadConstructor;
    private Constructor keyConstructor;
    /**
     * Set when the payload constructor takes a key object instead of a channel string, so
     * onPlayerJoin has to build the key first.
     */
    private boolean useMinecraftKey;

    /**
     * Stays null when a (String, byte[]) payload constructor exists; onPlayerJoin uses its
     * presence to choose between the raw-bytes form and the serializer form.
     */
    private Class packetSerializerClass;
    private Constructor serializerConstructor;
    private Class byteBufClass;

    private Class unpooledClass;
    private Method wrappedBufferMethod;

    public BadlionModSender(BadlionModHandler api)
    {
        this.api = api;
        this.plugin = api.plugin;

        // The server class lives in a package such as org.bukkit.craftbukkit.v1_16_R3, so the last
        // dotted segment, v1_16_R3 in that case, becomes the version string.
        String[] split = Bukkit.getServer().getClass().getPackage().getName().split("\\.");
        if (split.length > 0)
        {
            String found = split[split.length - 1];
            if (found.startsWith("v"))
            {
                this.version = found;
                plugin.getLogger().info("Found version " + this.version);
            }
            else
            {
                throw new RuntimeException("Failed to find version for running Minecraft server, got suffix " + found);
            }
        }

        craftPlayerClass = loadClass("org.bukkit.craftbukkit." + version + ".entity.CraftPlayer");
        if (craftPlayerClass == null)
        {
            throw new RuntimeException("Failed to find CraftPlayer class");
        }

        // With Main.isAtLeast117 set, internal classes are loaded from fixed packages instead of
        // the versioned one.
        if (!Main.isAtLeast117)
        {
            entityPlayerClass = loadClass("net.minecraft.server." + version + ".EntityPlayer");
        }
        else
        {
            entityPlayerClass = loadClass("net.minecraft.server.level.EntityPlayer");
        }
        if (entityPlayerClass == null)
        {
            throw new RuntimeException("Failed to find EntityPlayer class");
        }

        if (!Main.isAtLeast117)
        {
            playerConnectionClass = loadClass("net.minecraft.server." + version + ".PlayerConnection");
        }
        else
        {
            playerConnectionClass = loadClass("net.minecraft.server.network.PlayerConnection");
        }
        if (playerConnectionClass == null)
        {
            throw new RuntimeException("Failed to find PlayerConnection class");
        }

        if (!Main.isAtLeast117)
        {
            customPayloadClass = loadClass("net.minecraft.server." + version + ".PacketPlayOutCustomPayload");
        }
        else
        {
            customPayloadClass = loadClass("net.minecraft.network.protocol.game.PacketPlayOutCustomPayload");
        }
        if (customPayloadClass == null)
        {
            throw new RuntimeException("Failed to find PacketPlayOutCustomPayload class");
        }

        // Payload constructors are tried in order: (String, byte[]), then (String,
        // PacketDataSerializer), then (key, PacketDataSerializer); the first one found is kept.
        payloadConstructor = getConstructor(customPayloadClass, String.class, byte[].class);
        if (payloadConstructor == null)
        {
            if (!Main.isAtLeast117)
            {
                packetSerializerClass = loadClass("net.minecraft.server." + version + ".PacketDataSerializer");
            }
            else
            {
                packetSerializerClass = loadClass("net.minecraft.network.PacketDataSerializer");
            }
            if (packetSerializerClass == null)
            {
                throw new RuntimeException("Failed to find PacketPlayOutCustomPayload constructor or PacketDataSerializer class");
            }

            // The serializer forms also need the Netty ByteBuf type and Unpooled.wrappedBuffer,
            // which turns the byte array into a buffer the serializer can wrap.
            byteBufClass = loadClass("io.netty.buffer.ByteBuf");
            if (byteBufClass == null)
            {
                throw new RuntimeException("Failed to find PacketPlayOutCustomPayload constructor or ByteBuf class");
            }

            serializerConstructor = getConstructor(packetSerializerClass, byteBufClass);
            if (serializerConstructor == null)
            {
                throw new RuntimeException("Failed to find PacketPlayOutCustomPayload constructor or PacketDataSerializer constructor");
            }

            unpooledClass = loadClass("io.netty.buffer.Unpooled");
            if (unpooledClass == null)
            {
                throw new RuntimeException("Failed to find PacketPlayOutCustomPayload constructor or Unpooled class");
            }

            wrappedBufferMethod = getMethod(unpooledClass, "wrappedBuffer", byte[].class);
            if (wrappedBufferMethod == null)
            {
                throw new RuntimeException("Failed to find PacketPlayOutCustomPayload constructor or wrappedBuffer()");
            }

            payloadConstructor = getConstructor(customPayloadClass, String.class, packetSerializerClass);
            if (payloadConstructor == null)
            {
                Class minecraftKeyClass;
                if (!Main.isAtLeast117)
                {
                    minecraftKeyClass = loadClass("net.minecraft.server." + version + ".MinecraftKey");
                }
                else
                {
                    minecraftKeyClass = loadClass("net.minecraft.resources.MinecraftKey");
                }
                // If the key class was not found it is null here, no constructor matches, and the
                // failure surfaces as the exception below.
                payloadConstructor = getConstructor(customPayloadClass, minecraftKeyClass, packetSerializerClass);
                if (payloadConstructor != null)
                {
                    useMinecraftKey = true;

                    // Built once so onPlayerJoin can make a key from the channel string for every
                    // packet.
                    keyConstructor = getConstructor(minecraftKeyClass, String.class);
                }
                else
                {
                    throw new RuntimeException("Failed to find PacketPlayOutCustomPayload constructor 2x");
                }
            }
        }

        getHandleMethod = getMethod(craftPlayerClass, "getHandle");
        if (getHandleMethod == null)
        {
            throw new RuntimeException("Failed to find CraftPlayer.getHandle()");
        }

        // The field holding the player's connection has a different name per server generation:
        // "c" from 1.20 R1, "b" from 1.17 R1, and "playerConnection" before that.
        if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_20_R1))
        {
            playerConnectionField = getField(entityPlayerClass, "c");
        }
        else if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_17_R1))
        {
            playerConnectionField = getField(entityPlayerClass, "b");
        }
        else
        {
            playerConnectionField = getField(entityPlayerClass, "playerConnection");
        }
        if (playerConnectionField == null)
        {
            throw new RuntimeException("Failed to find EntityPlayer.playerConnection");
        }

        if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_18_R1)) {
            // Send method is obfuscated: a(...) taking a single Packet argument
            for (Method method : playerConnectionClass.getMethods()) {
                // getMethods includes inherited public methods, the parameter test is a substring
                // match on the type name, and the loop keeps the first hit.
                if (method.getName().equals("a") &&
                        method.getParameterCount() == 1 &&
                        method.getParameterTypes()[0].getName().contains("net.minecraft.network.protocol.Packet")) {
                    sendPacketMethod = method;
                    break;
                }
            }
        } else {
            // With no argument types given, getMethod takes the first declared method with this
            // name.
            sendPacketMethod = getMethod(playerConnectionClass, "sendPacket");
        }
        if (sendPacketMethod == null) {
            throw new RuntimeException("Failed to find PlayerConnection.sendPacket()");
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent evt)
    {
        Player player = evt.getPlayer();

        String id = "badlion:mods";
        // Serialized with the handler's shared Gson and encoded with the platform default charset,
        // since getBytes is called without one.
        byte[] data = BadlionModHandler.gson.toJson(api.getMods().getMods()).getBytes();

        try {
            Object payload;

            if (packetSerializerClass != null) {
                // The null target works because wrappedBuffer is static, and the cast to Object
                // passes the byte array as a single argument instead of spreading it as varargs.
                Object byteBuf = wrappedBufferMethod.invoke(null, (Object) data);
                Object serializer = serializerConstructor.newInstance(byteBuf);
                if (useMinecraftKey) {
                    Object resourceLocation = keyConstructor.newInstance(id);
                    payload = payloadConstructor.newInstance(resourceLocation, serializer);
                } else {
                    payload = payloadConstructor.newInstance(id, serializer);
                }
            } else {
                payload = payloadConstructor.newInstance(id, data);
            }

            // The Bukkit player is unwrapped to the server's player object, whose connection field
            // yields the object that sends the packet.
            Object handle = getHandleMethod.invoke(player);
            Object playerConnection = playerConnectionField.get(handle);
            sendPacketMethod.invoke(playerConnection, payload);
        } catch (IllegalAccessException e) {
            plugin.getLogger().severe("Failed to send BLC mod packet");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            plugin.getLogger().severe("Failed to send BLC mod packet");
            e.printStackTrace();
        } catch (InstantiationException e) {
            plugin.getLogger().severe("Failed to send BLC mod packet");
            e.printStackTrace();
        }
    }

    /**
     * Returns null instead of throwing, so each caller tests for null and raises its own message.
     */
    public Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Arrays.equals needs exactly the same parameter types in the same order, so a constructor
     * taking a supertype or subtype does not match; the hit is made accessible, and null means
     * none matched.
     */
    public Constructor getConstructor(Class clazz, Class... args) {
        for (Constructor constructor : clazz.getDeclaredConstructors()) {
            if (Arrays.equals(constructor.getParameterTypes(), args)) {
                constructor.setAccessible(true);
                return constructor;
            }
        }
        return null;
    }

    /**
     * Only methods declared on the class itself are searched, not inherited ones.
     */
    public Method getMethod(Class clazz, String name, Class... args) {
        for (Method m : clazz.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                if (args.length > 0) {
                    if (Arrays.equals(m.getParameterTypes(), args)) {
                        m.setAccessible(true);
                        return m;
                    }
                } else {
                    // No argument types given: match by name only
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Returns the declared field with this exact name made accessible, or null; fields from a
     * superclass are not found.
     */
    public Field getField(Class clazz, String fieldName) {
        for (Field f : clazz.getDeclaredFields()) {
            if (f.getName().equals(fieldName)) {
                f.setAccessible(true);
                return f;
            }
        }
        return null;
    }
}
