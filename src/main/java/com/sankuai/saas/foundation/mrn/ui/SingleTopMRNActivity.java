package com.sankuai.saas.foundation.mrn.ui;

/**
 * @see MRNActivity
 */
public class SingleTopMRNActivity extends MRNActivity {

}
