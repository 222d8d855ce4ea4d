package com.sankuai.saas.framework.exception;

/**
 * The class would be thrown when there are looped the appointed
 * {@link com.sankuai.saas.framework.condition.ConditionInfo}s.
 *
 * @see com.sankuai.saas.framework.condition.ConditionInfo#dependencies
 * @see com.sankuai.saas.framework.condition.ConditionUtils#sortByDependencies(java.util.List)
 */
public final class LoopedConditionException extends RuntimeException {

    /**
     * Unchecked, so the throws clause on resolveConditions does not force callers to catch it.
     */
    public LoopedConditionException() {
        super();
    }

    public LoopedConditionException(String detailMessage) {
        super(detailMessage);
    }

    public LoopedConditionException(String detailMessage, Throwable e) {
        super(detailMessage, e);
    }
}
