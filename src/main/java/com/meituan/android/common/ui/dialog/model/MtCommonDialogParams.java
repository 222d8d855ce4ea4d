/*
 * Holds the title, message and two button labels and listeners for a common dialog, each text
 * given either as a string resource id or as a literal char sequence. Each pair of setters keeps
 * only one source per text: setting the id clears the text, and setting the text resets the id to
 * -1. The text getters resolve an id through the stored context when one is set, so callers read
 * one finished value without knowing which form was supplied.
 */
package com.meituan.android.common.ui.dialog.model;

import android.content.Context;
import android.content.DialogInterface;

public class MtCommonDialogParams {
    private final Context context;
    /**
     * -1 means no resource; any other value is passed to Context.getString each time the matching
     * getter is called.
     */
    private int titleResId = -1;
    private CharSequence titleText;
    private int messageResId = -1;
    private CharSequence messageText;
    private int positiveButtonResId = -1;
    private CharSequence positiveButtonText;
    private int negativeButtonResId = -1;
    private CharSequence negativeButtonText;
    /**
     * Listeners are stored apart from the labels, so a button can have a label and a null
     * listener.
     */
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;

    public MtCommonDialogParams(Context context) {
        this.context = context;
    }

    /**
     * @param messageResId the messageResId to set
     */
    public void setMessageResId(int messageResId) {
        this.messageResId = messageResId;
        this.messageText = null;
    }

    /**
     * @param messageText the messageText to set
     */
    public void setMessageText(CharSequence messageText) {
        this.messageText = messageText;
        // Resetting the id is required because the getter checks the id first; an id left from an
        // earlier call would hide the new text.
        this.messageResId = -1;
    }

    /**
     * @param negativeButtonResId the negativeButtonResId to set
     */
    public void setNegativeButtonResId(int negativeButtonResId) {
        this.negativeButtonResId = negativeButtonResId;
        this.negativeButtonText = null;
    }

    /**
     * @param negativeButtonText the negativeButtonText to set
     */
    public void setNegativeButtonText(CharSequence negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
        this.negativeButtonResId = -1;
    }

    /**
     * @param positiveButtonResId the positiveButtonResId to set
     */
    public void setPositiveButtonResId(int positiveButtonResId) {
        this.positiveButtonResId = positiveButtonResId;
        this.positiveButtonText = null;
    }

    /**
     * @param positiveButtonText the positiveButtonText to set
     */
    public void setPositiveButtonText(CharSequence positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
        this.positiveButtonResId = -1;
    }

    /**
     * @param titleResId the titleResId to set
     */
    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
        this.titleText = null;
    }

    /**
     * @param titleText the titleText to set
     */
    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
        this.titleResId = -1;
    }

    public Context getContext() {
        return context;
    }

    public CharSequence getMessageText() {
        // The id wins over the text; with neither set the result is null.
        if (messageResId != -1) {
            return context.getString(messageResId);
        } else {
            return messageText;
        }
    }

    public CharSequence getNegativeButtonText() {
        if (negativeButtonResId != -1) {
            return context.getString(negativeButtonResId);
        } else {
            return negativeButtonText;
        }
    }

    /**
     * @return the negativeListener
     */
    public DialogInterface.OnClickListener getNegativeListener() {
        return negativeListener;
    }

    public CharSequence getPositiveButtonText() {
        if (positiveButtonResId != -1) {
            return context.getString(positiveButtonResId);
        } else {
            return positiveButtonText;
        }
    }

    /**
     * @return the positiveListener
     */
    public DialogInterface.OnClickListener getPositiveListener() {
        return positiveListener;
    }

    public CharSequence getTitleText() {
        if (titleResId != -1) {
            return context.getString(titleResId);
        } else {
            return titleText;
        }
    }

    /**
     * True when at least one label resolves to non-null, so a dialog with only a negative label
     * still counts as having buttons. Each call resolves resource ids again through the context.
     */
    public boolean hasButtons() {
        return getPositiveButtonText() != null || getNegativeButtonText() != null;
    }

    /**
     * @param negativeListener the negativeListener to set
     */
    public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    /**
     * @param positiveListener the positiveListener to set
     */
    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }
}
