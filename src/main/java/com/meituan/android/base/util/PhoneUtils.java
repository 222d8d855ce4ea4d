/*
 * Starts dialling from a phone string that may hold several numbers separated by slashes. A single
 * number is sent at once as an ACTION_VIEW intent on a tel: URI. Several numbers are shown in a
 * cancellable list dialog, and the tapped one is sent the same way. Both entry points behave alike
 * apart from the click handler, and both ignore a missing handling activity.
 */
package com.meituan.android.base.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sankuai.meituan.util.R;

public class PhoneUtils {

    public static void dialPhone(final Context context, String phoneNumber, final long merchantId, final String merchantName) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        // The catch covers the single-number start. Chooser clicks start their activity later in
        // onClick, which catches the same exception itself.
        try {
            if (phoneNumber.contains("/")) {
                // Splitting on "/" drops trailing empty pieces, so "123/" still shows a one-item
                // dialog, while "/123" shows an empty first item.
                final String[] numbers = phoneNumber.split("/");
                final AlertDialog dialog =
                        new AlertDialog.Builder(context).setTitle(context.getString(R.string.telephone))
                                .setItems(numbers, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The dialog lists this same array, so which indexes it
                                        // directly; an empty item produces just "tel:".
                                        final String phone = "tel:" + numbers[which];
                                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(phone));
                                        try {
                                            context.startActivity(intent);
                                        } catch (final ActivityNotFoundException e) {
                                            //ignore
                                        }
                                        // The dialog is dismissed whether or not an activity was
                                        // found, so a failed start still closes the list.
                                        dialog.dismiss();
                                    }
                                }).setCancelable(true).create();

                // A touch outside the dialog cancels it, in addition to back, which setCancelable
                // allows.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            } else {
                final String phone = "tel:" + phoneNumber;
                final Intent startIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(phone));
                context.startActivity(startIntent);
            }
        } catch (final ActivityNotFoundException e) {
            //ignore
        }
    }

    /**
     * Same behaviour as dialPhone without the merchant arguments; here the tap is handled by
     * DialOnClickListener.
     */
    public static void dialPhoneNumber(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        try {
            if (phone.contains("/")) {
                String[] phoneStrings = phone.split("/");
                AlertDialog dialog =
                        new AlertDialog.Builder(context).setTitle(context.getString(R.string.telephone))
                                .setItems(phoneStrings, new DialOnClickListener(context, phoneStrings)).setCancelable(true).create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            } else {
                String dialPhone = "tel:" + phone;
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(dialPhone));
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Keeps the context and the split numbers so that a tap can build the tel: URI for the chosen
     * index; the context stays referenced as long as the dialog holds this listener.
     */
    private static class DialOnClickListener implements DialogInterface.OnClickListener {

        private Context context;

        private String[] phoneStrings;

        DialOnClickListener(Context context, String[] phoneStrings) {
            this.context = context;
            this.phoneStrings = phoneStrings;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String dialPhone = "tel:" + phoneStrings[which];
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(dialPhone));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
            // As in the inline handler, the dialog closes even when no activity handled the
            // intent.
            dialog.dismiss();
        }
    }

}
