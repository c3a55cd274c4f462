// Stand-in for ProtocolLib's com.comphenix.protocol.wrappers.WrappedEnumEntityUseAction: the action of a
// USE_ENTITY packet (from 1.17 on the game keeps it as an object, not a plain enum).
package com.comphenix.protocol.wrappers;

public class WrappedEnumEntityUseAction
{
    private final EnumWrappers.EntityUseAction action;

    private WrappedEnumEntityUseAction(EnumWrappers.EntityUseAction action)
    {
        this.action = action;
    }

    public static WrappedEnumEntityUseAction attack()
    {
        return new WrappedEnumEntityUseAction(EnumWrappers.EntityUseAction.ATTACK);
    }

    public EnumWrappers.EntityUseAction getAction()
    {
        return action;
    }

    @Override
    public String toString()
    {
        return action.name();
    }
}
