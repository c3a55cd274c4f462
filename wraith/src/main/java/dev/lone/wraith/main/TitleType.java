package dev.lone.wraith.main;

/**
 * Where a title shows. It goes out as its lowercase name (see TitleBuilder).
 */
public enum TitleType
{
    TITLE,
    SUBTITLE
}
