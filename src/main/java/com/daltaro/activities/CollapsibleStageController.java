/*
 * Declares what a collapsible stage must support: receiving its StageCollapseController, collapse
 * and expand progress, end-state events, and an enable switch.
 */
package com.daltaro.activities;

public interface CollapsibleStageController
{
    void setStageController(StageCollapseController controller);

    void onCollapseProgress(float amount);

    void onExpandProgress(float amount);

    void onStageCollapsed();

    void onStageExpanded();

    boolean canCollapse();

    void setStageEnabled(boolean enabled);
}
