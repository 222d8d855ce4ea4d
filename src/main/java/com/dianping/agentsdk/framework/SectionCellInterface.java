package com.dianping.agentsdk.framework;

/**
 * An agent's cell, which a piece adapter shows in the page's list. What more it can do (expose,
 * report move status, extra cells) it says by the feature interfaces it also implements.
 */
public interface SectionCellInterface {
}
