/*
 * Small static helpers shared by the plugin: random numbers, colour codes, number parsing, finding
 * server classes by reflection, reading the action of an entity-use packet through ProtocolLib,
 * and printing the call stack. Each method stands alone; none reads or writes shared state.
 */
package dev.lone.wraith.main;

import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers;

import dev.lone.wraith.Main;

import java.util.Random;

import org.bukkit.Bukkit;

public class CommonUtils {
    public String fixedCode = "00000";

    /**
     * Both bounds are inclusive: min 3, max 5 gives nextInt(3), so 0..2, plus 3, so 3..5. If max <
     * min, the bound is zero or negative and nextInt throws IllegalArgumentException.
     */
    public static int randomInt(int min, int max) {
        Random random = new Random();
        return random.nextInt(max - min + 1) + min;
    }

    public static String colorize(String string) {
        return string.replace("&", "§");
    }

    public static boolean isNumeric(String str) {
        // Only plain digits match: a sign, a decimal point or an empty string gives false.
        return str.matches("\\d+");
    }

    /**
     * Null, empty, non-numeric and out-of-range input all return defaultValue.
     */
    public static int parseIntOrDefault(String str, int defaultValue) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static Class getNmsClass(String nmsClassName) {
        try {
            // The server's package name is split on dots and the fourth segment is taken as the
            // version. A shorter package name makes the index throw, and that error is rethrown
            // unchanged.
            return Class.forName("net.minecraft.server" + "." + Bukkit.getServer().getClass().getPackage().getName().replace(".", ",").split(",")[3] + "." + nmsClassName);
        } catch (Throwable t) {
            sneakyThrow(t);
            return null;
        }
    }

    public static boolean isAttackPacket(PacketEvent e) {
        // From 1.17 the action is read through the enum-action wrapper; older servers store the
        // action value directly.
        if (Main.isAtLeast117) {
            return e.getPacket().getEnumEntityUseActions().read(0).getAction() == EnumWrappers.EntityUseAction.ATTACK;
        }
        return e.getPacket().getEntityUseActions().getValues().get(0) == EnumWrappers.EntityUseAction.ATTACK;
    }

    public static void printCallStack() {
        try {
            throw new Exception("");
        } catch (Exception e) {
            StackTraceElement[] elements = e.fillInStackTrace().getStackTrace();
            StringBuilder sb = new StringBuilder();
            // Starts at 1 so that this method's own frame is skipped.
            for (int i = 1; i < elements.length; i++) {
                StackTraceElement frame = elements[i];
                sb.append(frame.getMethodName() + ":" + frame.getLineNumber()).append("->");
            }
            System.out.println(sb.toString());
        }
    }

    /**
     * The type parameter is erased, so the cast never runs and a checked Throwable leaves without
     * being declared. The RuntimeException return type lets callers write throw in front of the
     * call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T) ex;
    }
}
