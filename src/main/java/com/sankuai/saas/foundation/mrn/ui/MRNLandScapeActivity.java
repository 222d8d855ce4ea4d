package com.sankuai.saas.foundation.mrn.ui;

/**
 * @see MRNActivity
 */
public class MRNLandScapeActivity extends MRNActivity {

}
