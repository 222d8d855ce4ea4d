package com.meituan.epassport.manage.customer.view;

/**
 * Display state of one step in the step indicator.
 */
public enum StepStatus {
    SELECTED,
    UNSELECTED,
    COMPLETED
}
