/*
 * Read-only view of two status-point amounts tied to levelling up.
 */
package com.melvaren.one.reward.models;

public interface IAppRewardsModel {
    long getStatusPointsPerLevelUp();

    long getLevelUpStatusPoints();
}
