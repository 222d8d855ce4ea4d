/*
 * Collects everything needed to publish one shortcut across Android versions and can be carried in
 * a Parcel. The Builder fills a single instance, then toShortcutInfoBeforeV25,
 * toShortcutInfoSinceV25 and toShortcutWidgetInfo each copy a different subset of fields into a
 * per-path object. The legacy path uses title, intent, iconResId and allowDuplicate. The API 25
 * path uses id, both labels, description, icon, intents and rank. The widget path uses
 * widgetLabel, the provider class and remoteViews. writeToParcel and the Parcel constructor must
 * keep exactly the same field order.
 */
package com.sankuai.common.utils.shortcut;

import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.RemoteViews;

public class ShortcutInfoCompat implements Parcelable {

    private String id;
    private String title;
    private String description;
    private String shortLabel;
    private String longLabel;
    private String widgetLabel;
    private Icon icon;
    private Intent[] intents;
    private Intent alternateIntent;
    private Intent intent;
    /**
     * Defaults to Integer.MAX_VALUE, which is what the API 25 conversion passes on when setRank is
     * never called.
     */
    private int rank = Integer.MAX_VALUE;
    private int iconResId;
    private boolean allowDuplicate;
    private RemoteViews remoteViews;
    private Class<? extends AppWidgetProvider> widgetProviderClass;

    /**
     * Maps title to the shortcut name; id, labels and icon play no part on this path.
     */
    ShortcutInfoBeforeV25 toShortcutInfoBeforeV25() {
        return new ShortcutInfoBeforeV25.Builder()
                .setShortcutName(title)
                .setIntent(intent)
                .setIconResId(iconResId)
                .setAllowDuplicate(allowDuplicate)
                .build();
    }

    /**
     * description becomes the disabled message; title, intent and iconResId are not carried over.
     */
    ShortcutInfoSinceV25 toShortcutInfoSinceV25() {
        return new ShortcutInfoSinceV25.Builder()
                .setShortcutId(id)
                .setShortLabel(shortLabel)
                .setLongLabel(longLabel)
                .setDisabledMessage(description)
                .setIcon(icon)
                .setIntents(intents)
                .setRank(rank)
                .build();
    }

    /**
     * parcelling part.
     * @see android.os.Parcelable
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.shortLabel);
        dest.writeString(this.longLabel);
        dest.writeString(this.description);
        // The icon is written only on API 25 and up, and the constructor reads it under the same
        // check. A Parcel must therefore be read under the same SDK range it was written in, or
        // every later field shifts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            dest.writeParcelable(this.icon, flags);
        }
        dest.writeTypedArray(this.intents, flags);
        dest.writeInt(this.rank);
        dest.writeString(this.title);
        // Booleans go over as one byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte(this.allowDuplicate ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.intent, flags);
        dest.writeInt(this.iconResId);
        dest.writeParcelable(this.alternateIntent, flags);
        dest.writeString(this.widgetLabel);
        // The provider class travels as its name, with an empty string written when the class is
        // null.
        dest.writeString(this.widgetProviderClass == null ? "" : this.widgetProviderClass.getName());
        dest.writeParcelable(this.remoteViews, flags);
    }

    private ShortcutInfoCompat() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change to one must be
     * mirrored in the other.
     */
    protected ShortcutInfoCompat(Parcel in) {
        this.id = in.readString();
        this.shortLabel = in.readString();
        this.longLabel = in.readString();
        this.description = in.readString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            this.icon = in.readParcelable(Icon.class.getClassLoader());
        }
        // createTypedArray returns null when writeTypedArray was given null, so a missing intents
        // array survives the round trip.
        this.intents = in.createTypedArray(Intent.CREATOR);
        this.rank = in.readInt();
        this.title = in.readString();
        this.allowDuplicate = in.readByte() != 0;
        this.intent = in.readParcelable(Intent.class.getClassLoader());
        this.iconResId = in.readInt();
        this.alternateIntent = in.readParcelable(Intent.class.getClassLoader());
        this.widgetLabel = in.readString();
        // Class.forName resolves the stored name. If that throws, for example because the class is
        // not found, or if the name was empty, widgetProviderClass stays null rather than aborting
        // the whole read. The cast is unchecked, so a class name that is not a provider is not
        // rejected here.
        try {
            String providerName = in.readString();
            if (!TextUtils.isEmpty(providerName)) {
                this.widgetProviderClass = (Class<? extends AppWidgetProvider>) Class.forName(providerName);
            }
        } catch (Exception exception) {
            this.widgetProviderClass = null;
        }
        this.remoteViews = in.readParcelable(RemoteViews.class.getClassLoader());
    }

    /**
     * Parcelable factory that Android requires to rebuild instances; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ShortcutInfoCompat> CREATOR = new Parcelable.Creator<ShortcutInfoCompat>() {
        @Override
        public ShortcutInfoCompat createFromParcel(Parcel source) {
            return new ShortcutInfoCompat(source);
        }

        @Override
        public ShortcutInfoCompat[] newArray(int size) {
            return new ShortcutInfoCompat[size];
        }
    };

    /**
     * getters
     */
    Intent getIntent() {
        return intent;
    }

    Intent getAlternateIntent() {
        return alternateIntent;
    }

    int getIconResId() {
        return iconResId;
    }

    String getId() {
        return id;
    }

    String getTitle() {
        return title;
    }

    boolean isAllowDuplicate() {
        return allowDuplicate;
    }

    /**
     * widgetLabel is passed on as the widget info's id.
     */
    ShortcutWidgetInfo toShortcutWidgetInfo() {
        return new ShortcutWidgetInfo.Builder()
                .setId(widgetLabel)
                .setProvider(widgetProviderClass)
                .setRemoteViews(remoteViews)
                .build();
    }
















    /**
     * Builder
     */
    public static class Builder {
        /**
         * The single instance being filled; build hands it out directly, so later setter calls
         * still alter the returned object.
         */
        private ShortcutInfoCompat shortcutInfo;

        public Builder() {
            shortcutInfo = new ShortcutInfoCompat();
        }

        public ShortcutInfoCompat build() {
            return shortcutInfo;
        }

        public Builder setDescription(String description) {
            shortcutInfo.description = description;
            return this;
        }

        public Builder setAllowDuplicate(boolean allowDuplicate) {
            shortcutInfo.allowDuplicate = allowDuplicate;
            return this;
        }

        public Builder setIcon(Icon icon) {
            shortcutInfo.icon = icon;
            return this;
        }

        public Builder setIntents(Intent[] intents) {
            shortcutInfo.intents = intents;
            return this;
        }

        public Builder setIntent(Intent intent) {
            shortcutInfo.intent = intent;
            return this;
        }

        public Builder setLongLabel(String longLabel) {
            shortcutInfo.longLabel = longLabel;
            return this;
        }

        public Builder setAlternateIntent(Intent alternateIntent) {
            shortcutInfo.alternateIntent = alternateIntent;
            return this;
        }

        public Builder setRank(int rank) {
            shortcutInfo.rank = rank;
            return this;
        }

        public Builder setShortLabel(String shortLabel) {
            shortcutInfo.shortLabel = shortLabel;
            return this;
        }

        public Builder setId(String id) {
            shortcutInfo.id = id;
            return this;
        }

        public Builder setTitle(String title) {
            shortcutInfo.title = title;
            return this;
        }

        public Builder setIconResId(int iconResId) {
            shortcutInfo.iconResId = iconResId;
            return this;
        }

        public Builder setWidgetLabel(String widgetLabel) {
            shortcutInfo.widgetLabel = widgetLabel;
            return this;
        }

        public Builder setWidgetProviderClass(Class<? extends AppWidgetProvider> widgetProviderClass) {
            shortcutInfo.widgetProviderClass = widgetProviderClass;
            return this;
        }

        public Builder setRemoteViews(RemoteViews remoteViews) {
            shortcutInfo.remoteViews = remoteViews;
            return this;
        }
    }
}
