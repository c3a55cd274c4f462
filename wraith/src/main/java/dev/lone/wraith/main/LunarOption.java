package dev.lone.wraith.main;

/**
 * The Lunar staff modules, sent by name in an OptionState.
 */
public enum LunarOption
{
    XRAY,
    NAME_TAGS,
    BUNNY_HOP
}
