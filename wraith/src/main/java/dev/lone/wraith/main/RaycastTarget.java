package dev.lone.wraith.main;

/**
 * What a RayTracer trace looks for, and what it hit.
 */
public enum RaycastTarget
{
    ENTITY,
    BLOCK,
    ENTITY_AND_BLOCK
}
