package dev.lone.wraith.NMS.RayTrace;

/**
 * NOTHING means only air was found, MATCHED_BLOCK means a listed block was found, and
 * ANOTHER_BLOCK means only unlisted non-air blocks were found.
 */
public enum RayTrace$EntityCollisionType
{
    NOTHING, MATCHED_BLOCK, ANOTHER_BLOCK
}
