/*
 * Trims or rescales the cluster list of a DetachmentPlan while keeping its visited, eligible and
 * diagnostics data; each method returns a new plan built by withClusters. Trimming walks clusters
 * in plan order and skips, rather than stops at, any cluster that would pass a block or cluster
 * limit, so a smaller cluster further on can still fit.
 */
package com.lordavan.create_armored_constructs.cookoff;

import com.lordavan.create_armored_constructs.cookoff.structural.DetachmentPlan;

import java.util.ArrayList;
import java.util.List;

final class CookoffDetachmentPlans {
    private CookoffDetachmentPlans() {}

    /**
     * The turret goes first and counts toward both limits, even if it alone exceeds them. For
     * example, with a turret of 10, a maximum of 20 and clusters of 15 then 8, the 15 is skipped
     * and the 8 is added, for 18 blocks.
     */
    static DetachmentPlan prependTurret(DetachmentPlan plan,
            DetachmentPlan.Cluster turret,
            int turretBlocks,
            int maximumBlocks,
            int maximumClusters) {
        ArrayList<DetachmentPlan.Cluster> clusters = new ArrayList<>();
        clusters.add(turret);
        int blocks = turretBlocks;
        for (DetachmentPlan.Cluster cluster : plan.clusters()) {
            if (blocks + cluster.blocks().size() > maximumBlocks) continue;
            if (clusters.size() >= maximumClusters) continue;
            clusters.add(cluster);
            blocks += cluster.blocks().size();
        }
        return withClusters(plan, clusters);
    }

    /**
     * Runs the same greedy pass but starts from blocks and clusters already committed elsewhere.
     * The returned plan holds only the newly admitted clusters.
     */
    static DetachmentPlan remainingBudget(DetachmentPlan plan,
            int committedBlocks,
            int committedClusters,
            int maximumBlocks,
            int maximumClusters) {
        ArrayList<DetachmentPlan.Cluster> clusters = new ArrayList<>();
        int blocks = committedBlocks;
        int count = committedClusters;
        for (DetachmentPlan.Cluster cluster : plan.clusters()) {
            if (count >= maximumClusters) continue;
            if (blocks + cluster.blocks().size() > maximumBlocks) continue;
            clusters.add(cluster);
            blocks += cluster.blocks().size();
            count++;
        }
        return withClusters(plan, clusters);
    }

    /**
     * Only delta velocity and spin are scaled; mass, positions and flags are kept. A multiplier of
     * exactly 1 returns the same plan instance.
     */
    static DetachmentPlan scaleImpulse(DetachmentPlan plan, double multiplier) {
        if (multiplier == 1) return plan;
        ArrayList<DetachmentPlan.Cluster> scaled = new ArrayList<>(plan.clusters().size());
        for (DetachmentPlan.Cluster cluster : plan.clusters()) {
            scaled.add(new DetachmentPlan.Cluster(cluster.parent(), cluster.blocks(), cluster.center(),
                    cluster.deltaVelocity().scale(multiplier), cluster.spin().scale(multiplier),
                    cluster.mass(), cluster.exposure(), cluster.mobility(), cluster.turret()));
        }
        return withClusters(plan, scaled);
    }

    private static DetachmentPlan withClusters(DetachmentPlan source, List<DetachmentPlan.Cluster> clusters) {
        return new DetachmentPlan(clusters, source.visited(), source.eligible(), source.diagnostics());
    }
}
