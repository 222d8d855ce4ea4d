/*
 * Inherits all behavior of KNBActivity unchanged and adds no members.
 */
package com.sankuai.saas.foundation.knb.ui;

public class RotationAdaptiveKNBActivity extends KNBActivity {
}
