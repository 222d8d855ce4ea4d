package com.meituan.android.mrn.engine;

/**
 * An error an MRN instance meets, as its event listeners hear it.
 */
public class MRNException extends Exception {
}
