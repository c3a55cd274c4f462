/*
 * Packet-only fake player shown to a single owner, together with the shared per-owner registry of
 * bots. Instances carry a name, a random UUID and entity id, a location and optional diamond gear.
 * show sends a player-info add, then the spawn packet after 10 ticks and the equipment after 12
 * ticks. hide sends a player-info removal and an entity destroy, then runs the onRemove callback.
 * All packets go only to the owner through sendPacket. Several packet layouts are chosen by server
 * version flags, and each choice writes different ProtocolLib field indices.
 */
package dev.lone.wraith.NMS;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.Pair;
import com.comphenix.protocol.wrappers.PlayerInfoData;
import com.comphenix.protocol.wrappers.WrappedChatComponent;
import com.comphenix.protocol.wrappers.WrappedGameProfile;

import dev.lone.LoneLibs.nbt.nbtapi.utils.MinecraftVersion;
import dev.lone.wraith.Main;
import dev.lone.wraith.NMS.Server.ServerNMS;
import dev.lone.wraith.main.CommonUtils;
import dev.lone.wraith.main.TaskRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffectType;

public class NPC
{
    /**
     * The map is synchronized, and the per-owner lists are copy-on-write, so the move tasks and the
     * packet listener can change and read them from other threads.
     */
    public static Map<UUID, List<BotNPC>> npcsByOwner = Collections.synchronizedMap(new HashMap<>());
    public final String name;
    public final UUID uuid;
    protected Location location;
    protected final Player owner;
    /**
     * Random id between 32667 and Short.MAX_VALUE, which keeps it inside one narrow band. The bot
     * is matched by this id in UseEntityListener.
     */
    public final int entityId;
    private WrappedChatComponent displayName;

    private ItemStack helmet;
    private ItemStack chestplate;
    private ItemStack leggings;
    private ItemStack boots;
    private ItemStack weapon;

    /**
     * Invoked with the NPC itself. interact requires it to be set, while onRemove may stay null.
     */
    private Consumer onInteract;
    private Consumer onRemove;

    public NPC(String name, UUID uuid, Player owner, Location location)
    {
        this.name = name;
        this.uuid = uuid;
        this.location = location;
        this.entityId = CommonUtils.randomInt(32667, Short.MAX_VALUE);
        this.owner = owner;
        displayName = WrappedChatComponent.fromText(name);
    }

    /**
     * Picks a random display name from NAMES and gives the bot a full set of enchanted diamond
     * gear. The named constructor leaves all gear null.
     */
    public NPC(Player owner, Location location) //auto create gear
    {
        this(NAMES.get(CommonUtils.randomInt(0, NAMES.size() - 1)), UUID.randomUUID(), owner, location);
        helmet = createGear(Material.DIAMOND_HELMET);
        chestplate = createGear(Material.DIAMOND_CHESTPLATE);
        leggings = createGear(Material.DIAMOND_LEGGINGS);
        boots = createGear(Material.DIAMOND_BOOTS);
        weapon = createGear(Material.DIAMOND_SWORD);
    }

    /**
     * Only drops the bot from the owner's list. It sends no packets, so the caller must hide the
     * bot separately if the client still shows it.
     */
    static public void unregister(NPC npc, Player owner)
    {
        List<BotNPC> visible = npcsByOwner.get(owner.getUniqueId());
        if (visible != null)
        {
            visible.remove(npc);
        }
    }

    /**
     * Stops and hides every bot of the owner, iterating over a copy of the list so hide and
     * onRemove run against a stable snapshot, then drops the owner's list.
     */
    static public void removeAll(Player owner)
    {
        // The owner's list is fetched twice and is not held between the check and the copy.
        if (npcsByOwner.get(owner.getUniqueId()) != null)
        {
            List<BotNPC> visible = new ArrayList<>(npcsByOwner.get(owner.getUniqueId()));
            for (BotNPC npc : visible)
            {
                npc.stopMoving();
                npc.stopAnimation();
                npc.hide();
            }
            npcsByOwner.remove(owner.getUniqueId());
        }
    }

    private ItemStack createGear(Material material)
    {
        // The damage value is random between 5 and the material's max durability minus 20, so each
        // piece looks worn but intact.
        ItemStack item = new ItemStack(material, 1, (short) CommonUtils.randomInt(5, material.getMaxDurability() - 20));
        ItemMeta meta = item.getItemMeta();
        if (material.toString().endsWith("_SWORD"))
        {
            meta.addEnchant(Enchantment.DAMAGE_ALL, 4, false);
            meta.addEnchant(Enchantment.FIRE_ASPECT, 1, false);
        } else
        {
            meta.addEnchant(Enchantment.PROTECTION_ENVIRONMENTAL, 3, false);
            // The true flag ignores the level restriction, which lets DURABILITY reach level 5
            // above its normal maximum.
            meta.addEnchant(Enchantment.DURABILITY, 5, true);
        }
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Sends the profile first, the spawn 10 ticks later and the equipment 12 ticks later, so the
     * client has the player info before the named entity appears and the entity before its gear.
     */
    public void show()
    {
        PacketContainer spawn = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.NAMED_ENTITY_SPAWN);
        spawn.getIntegers().write(0, this.entityId);
        spawn.getUUIDs().write(0, this.uuid);
        spawn.getBytes().write(1, (byte) 0);
        if (MinecraftVersion.getVersion().getVersionId() >= MinecraftVersion.MC1_9_R2.getVersionId())
        {
            spawn.getDoubles().write(0, this.location.getX());
            spawn.getDoubles().write(1, this.location.getY());
            spawn.getDoubles().write(2, this.location.getZ());
        } else if (MinecraftVersion.getVersion().getVersionId() >= MinecraftVersion.MC1_8_R3.getVersionId())
        {
            spawn.getIntegers().write(1, (int) Math.floor(this.location.getX() * 32.0D));
            spawn.getIntegers().write(2, (int) Math.floor(this.location.getY() * 32.0D));
            spawn.getIntegers().write(3, (int) Math.floor(this.location.getZ() * 32.0D));
        }

        // With the modern player-info packet, actions are an EnumSet and the data list is written
        // at index 1. The legacy packet takes a single action and the list at index 0.
        if (Main.modernPlayerInfo)
        {
            PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.PLAYER_INFO);
            EnumSet<EnumWrappers.PlayerInfoAction> actions = EnumSet.of(EnumWrappers.PlayerInfoAction.ADD_PLAYER);
            packet.getPlayerInfoActions().write(0, actions);
            // The reported ping is random between 90 and 200 so the bot's latency is not fixed.
            PlayerInfoData playerInfoData = new PlayerInfoData(new WrappedGameProfile(this.uuid, this.name), CommonUtils.randomInt(90, 200), EnumWrappers.NativeGameMode.SURVIVAL, displayName);

            packet.getPlayerInfoDataLists().write(1, Collections.singletonList(playerInfoData));
            sendPacket(this.owner, packet);
        } else
        {
            PlayerInfoData playerInfoData = new PlayerInfoData(new WrappedGameProfile(this.uuid, this.name), CommonUtils.randomInt(90, 200), EnumWrappers.NativeGameMode.SURVIVAL, displayName);
            ArrayList<PlayerInfoData> playerInfoDataList = new ArrayList();
            playerInfoDataList.add(playerInfoData);
            PacketContainer playerInfo = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.PLAYER_INFO);
            playerInfo.getPlayerInfoAction().write(0, EnumWrappers.PlayerInfoAction.ADD_PLAYER);
            playerInfo.getPlayerInfoDataLists().write(0, playerInfoDataList);
            sendPacket(this.owner, playerInfo);
        }

        TaskRunner.runAsyncLater(() -> sendPacket(this.owner, spawn), 10L);
        TaskRunner.runAsyncLater(() ->
        {
            // From 1.16 all five slots go in one equipment packet as slot–item pairs. Older
            // servers get one packet per slot through sendEquipment.
            if (Main.isAtLeast116)
            {
                PacketContainer equipment = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.ENTITY_EQUIPMENT);
                equipment.getIntegers().write(0, entityId);
                List<Pair<EnumWrappers.ItemSlot, ItemStack>> list = new ArrayList<>();
                list.add(new Pair(EnumWrappers.ItemSlot.HEAD, helmet));
                list.add(new Pair(EnumWrappers.ItemSlot.CHEST, chestplate));
                list.add(new Pair(EnumWrappers.ItemSlot.LEGS, leggings));
                list.add(new Pair(EnumWrappers.ItemSlot.FEET, boots));
                list.add(new Pair(EnumWrappers.ItemSlot.MAINHAND, weapon));
                equipment.getSlotStackPairLists().write(0, list);
                sendPacket(owner, equipment);
            } else
            {
                sendEquipment(EnumWrappers.ItemSlot.HEAD, helmet);
                sendEquipment(EnumWrappers.ItemSlot.CHEST, chestplate);
                sendEquipment(EnumWrappers.ItemSlot.LEGS, leggings);
                sendEquipment(EnumWrappers.ItemSlot.FEET, boots);
                sendEquipment(EnumWrappers.ItemSlot.MAINHAND, weapon);
            }
        }, 12L);
    }

    /**
     * Removes the tab-list entry and destroys the entity for the owner, then fires onRemove. It
     * does not touch npcsByOwner, so callers such as MoveTask unregister the bot themselves.
     */
    public void hide()
    {
        PlayerInfoData playerInfoData = new PlayerInfoData(new WrappedGameProfile(uuid, name), CommonUtils.randomInt(90, 200), EnumWrappers.NativeGameMode.SURVIVAL, displayName);
        ArrayList<PlayerInfoData> playerInfoDataList = new ArrayList();
        playerInfoDataList.add(playerInfoData);
        PacketContainer removePlayer;
        if (Main.modernPlayerInfo)
        {
            removePlayer = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.PLAYER_INFO_REMOVE);
            removePlayer.getUUIDLists().write(0, Collections.singletonList(uuid));
        } else
        {
            removePlayer = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.PLAYER_INFO);
            removePlayer.getPlayerInfoAction().write(0, EnumWrappers.PlayerInfoAction.REMOVE_PLAYER);
            removePlayer.getPlayerInfoDataLists().write(0, playerInfoDataList);
        }

        sendPacket(this.owner, removePlayer);
        PacketContainer destroy = new PacketContainer(PacketType.Play.Server.ENTITY_DESTROY);
        // From 1.17 R1 the destroy packet takes a list of ids. Earlier versions take an int array.
        if (MinecraftVersion.getVersion().getVersionId() >= MinecraftVersion.MC1_17_R1.getVersionId())
        {
            destroy.getIntLists().write(0, Collections.singletonList(entityId));
        } else
        {
            destroy.getIntegerArrays().write(0, new int[]{entityId});
        }
        sendPacket(this.owner, destroy);
        if (onRemove != null) onRemove.accept(this);
    }

    private void sendEquipment(EnumWrappers.ItemSlot slot, ItemStack item)
    {
        PacketContainer equipment = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.ENTITY_EQUIPMENT);
        equipment.getIntegers().write(0, entityId);
        equipment.getItemSlots().write(0, slot);
        equipment.getItemModifier().write(0, item);
        sendPacket(this.owner, equipment);
    }

    public void playAnimation(int animationId)
    {
        PacketContainer animation = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.ANIMATION);
        animation.getIntegers().write(0, this.entityId);
        animation.getIntegers().write(1, animationId);
        sendPacket(this.owner, animation);
    }

    /**
     * The amplifier byte is -128 and the duration is 99999 ticks in every layout. The three
     * branches differ only in how the effect is identified and in which field indices hold these
     * values.
     */
    public void sendEffect(PotionEffectType potionEffect)
    {
        PacketContainer effect = new PacketContainer(PacketType.Play.Server.ENTITY_EFFECT);
        effect.getIntegers().write(0, this.entityId);
        if (Main.isAtLeast119)
        {
            // On 1.19 and later the effect is written as the server's own mob-effect object,
            // obtained through ServerNMS, instead of a numeric id.
            effect.getModifier().write(1, ServerNMS.getInstance().serverImpl.getMobEffect(potionEffect));
            effect.getBytes().write(0, (byte) -128);
            effect.getIntegers().write(1, 99999);
            effect.getBytes().write(1, (byte) 0);	//Hide particles
        } else
        {
            if (Main.isAtLeast118R2)
            {
                effect.getIntegers().write(1, potionEffect.getId());
                effect.getBytes().write(0, (byte) -128);
                effect.getIntegers().write(2, 99999);
                effect.getBytes().write(1, (byte) 0);	//Hide particles
            } else
            {
                effect.getBytes().write(0, (byte) potionEffect.getId());
                effect.getBytes().write(1, (byte) -128);	//Amplifier
                effect.getIntegers().write(1, 99999);	//Length
                effect.getBytes().write(2, (byte) 0);	//Hide particles
            }
        }
        sendPacket(this.owner, effect);
    }

    /**
     * Throws if no interact callback was set. spawn always sets one, but a bot built directly
     * through a constructor has none.
     */
    public void interact()
    {
        onInteract.accept(this);
    }

    public void setOnInteract(Consumer onInteract)
    {
        this.onInteract = onInteract;
    }

    public void setOnRemove(Consumer onRemove)
    {
        this.onRemove = onRemove;
    }

    /**
     * The false argument tells ProtocolLib not to pass the packet through packet listeners. Any
     * failure is logged and swallowed, so a broken packet never stops the task that sent it.
     */
    protected void sendPacket(Player player, PacketContainer packet)
    {
        try
        {
            ProtocolLibrary.getProtocolManager().sendServerPacket(player, packet, false);
        }
        catch (Throwable ex)
        {
            Main.instance.getLogger().severe("Error sending packet");
            ex.printStackTrace();
        }
    }

    /**
     * Converts a block coordinate to the 1/32-block fixed point used by older packets. For
     * example, 10.5 gives 336 and -0.01 gives -1, because floor rounds toward negative infinity.
     */
    public int toFixedPoint(double d)
    {
        return (int) Math.floor(d * 32.0D);
    }

    private static final List<String> NAMES = Arrays.asList("Rosanne", "Gaynelle", "Colin", "Emmy", "Eunice", "Rochel", "Peter", "Sook", "Gaylord", "Elnora", "Madalene", "Porfirio", "Rudolph", "Trinity", "Arnette", "Rodger", "Charles", "Belle", "Mohammad", "Lynn", "Brendan", "Margaret", "Amparo", "Merle", "Dexter", "Delmar", "Aundrea", "Zulema", "Shirlene", "Rosalee", "Pearlie", "Matha", "Randa", "Chong", "Kiera", "Viva", "Rozella", "Lyndsay", "Enedina", "Bernadine", "Emanuel", "Louis", "Donette", "Drew", "Arlen", "Mariette", "Katlyn", "Lyman");
}
