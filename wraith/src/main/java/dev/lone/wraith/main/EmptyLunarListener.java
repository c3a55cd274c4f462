/*
 * LunarListener whose every callback does nothing. LunarClientManager starts with one as its
 * listener, so incoming messages can be dispatched before setListener is ever called.
 */
package dev.lone.wraith.main;

public class EmptyLunarListener implements LunarListener
{
    @Override
    public void onModMessage(ModMessage message)
    {
    }

    @Override
    public void onPlayerSettingsMessage(PlayerSettingsMessage message)
    {
    }

    @Override
    public void onPlayerInfoMessage(PlayerInfoMessage message)
    {
    }

    @Override
    @Deprecated
    public void onLegacyMessage(LegacyMessage message)
    {
    }

    @Override
    @Deprecated
    public void onObsoleteMessage(ObsoleteMessage message)
    {
    }

    @Override
    @Deprecated
    public void onOutdatedMessage(OutdatedMessage message)
    {
    }

    @Override
    @Deprecated
    public void onRetiredMessage(RetiredMessage message)
    {
    }
}
