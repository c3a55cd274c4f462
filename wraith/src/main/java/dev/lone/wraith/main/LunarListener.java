/*
 * Callbacks that a message's handle method dispatches to, one for each type the client sends (ids
 * 0 to 6 in LunarMessage's registry); server-only types such as OptionState reach none.
 */
package dev.lone.wraith.main;

/**
 * Receives the decoded messages a Lunar client sends on lunarclient:pm.
 */
public interface LunarListener
{
    void onModMessage(ModMessage message);

    void onPlayerSettingsMessage(PlayerSettingsMessage message);

    void onPlayerInfoMessage(PlayerInfoMessage message);

    @Deprecated
    void onLegacyMessage(LegacyMessage message);

    @Deprecated
    void onObsoleteMessage(ObsoleteMessage message);

    @Deprecated
    void onOutdatedMessage(OutdatedMessage message);

    @Deprecated
    void onRetiredMessage(RetiredMessage message);
}
