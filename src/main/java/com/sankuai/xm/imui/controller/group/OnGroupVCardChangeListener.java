package com.sankuai.xm.imui.controller.group;

import com.sankuai.xm.im.vcard.db.VCard;

/**
 * Hears, per business line, a group's card (name, avatar) as it was changed.
 */
public interface OnGroupVCardChangeListener {
    void onGroupVCardChanged(VCard vCard);
}
