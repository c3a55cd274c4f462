package dev.lone.wraith.main;

import java.util.List;

/**
 * What a feature extractor (FeatureExtractor.compute) reads: one player's sampled series, each a list of boxed Doubles with
 * one entry per recorded move.
 */
public interface CheckInput
{
    List getVertSpeeds();

    List getVelocityYs();

    List getAngularSpeeds();

    List getGroundDistances();

    List getSpeeds();

    List getGroundFlags();

    List getExtraValues();
}
