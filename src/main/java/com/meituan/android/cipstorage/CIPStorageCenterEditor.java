package com.meituan.android.cipstorage;

import java.util.Set;

@Deprecated
class CIPStorageCenterEditor implements CIPStorageCenter.Editor {
    private final CIPStorageCenter storageCenter;

    /**
     * The center is not checked for null here; a null center fails with a NullPointerException on
     * the first forwarded call.
     */
    CIPStorageCenterEditor(CIPStorageCenter centerImpl) {
        this.storageCenter = centerImpl;
    }

    @Override
    public CIPStorageCenter.Editor putLong(final String key, final long value) {
        storageCenter.setLong(key, value);
        return this;
    }

    @Override
    public CIPStorageCenter.Editor putString(final String key, final String value) {
        storageCenter.setString(key, value);
        return this;
    }

    @Override
    public CIPStorageCenter.Editor putBoolean(final String key, final boolean value) {
        storageCenter.setBoolean(key, value);
        return this;
    }

    @Override
    public CIPStorageCenter.Editor putStringSet(final String key, final Set<String> values) {
        storageCenter.setStringSet(key, values);
        return this;
    }

    @Override
    public CIPStorageCenter.Editor putDouble(final String key, final double value) {
        storageCenter.setDouble(key, value);
        return this;
    }

    @Override
    public CIPStorageCenter.Editor putFloat(final String key, final float value) {
        storageCenter.setFloat(key, value);
        return this;
    }

    @Override
    public CIPStorageCenter.Editor putInt(final String key, final int value) {
        storageCenter.setInteger(key, value);
        return this;
    }

    @Override
    public CIPStorageCenter.Editor putFloat(final String key, final float value,
                                                    final CIPStorageConfig config) {
        // Uses the overload that takes a config; putFloat above uses the overload without one.
        storageCenter.setFloat(key, value, config);
        return this;
    }

    @Override
    public CIPStorageCenter.Editor removeChannelObject() {
        // Forwards to removeChannelObject at once; this editor holds no pending edits to discard.
        storageCenter.removeChannelObject();
        return this;
    }

    @Override
    public CIPStorageCenter.Editor putString(final String key, final String value,
                                                     final CIPStorageConfig config) {
        storageCenter.setString(key, value, config);
        return this;
    }

    @Override
    public CIPStorageCenter.Editor removeStorageObject() {
        // Forwards to removeStorageObject at once.
        storageCenter.removeStorageObject();
        return this;
    }

    @Override
    public CIPStorageCenter.Editor removeCacheObject() {
        // Forwards to removeCacheObject at once; earlier put calls were already forwarded one by
        // one, so there is nothing queued here.
        storageCenter.removeCacheObject();
        return this;
    }

    /**
     * Store an entry with a set&lt;String&gt; value in the given {@link CIPStorageConfig}.
     *
     * @param key    the key.
     * @param values the set&lt;String&gt; value for the key.
     * @param config the {@link CIPStorageConfig} to edit.
     * @return this instance of Editor, to enable call chaining.
     */
    @Override
    public CIPStorageCenter.Editor putStringSet(final String key, final Set<String> values,
                                                        final CIPStorageConfig config) {
        storageCenter.setStringSet(key, values, config);
        return this;
    }

    /**
     * Store an entry with a long value in the given {@link CIPStorageConfig}.
     *
     * @param key    the key.
     * @param value  the long value for the key.
     * @param config the {@link CIPStorageConfig} to edit.
     * @return this instance of Editor, to enable call chaining.
     */
    @Override
    public CIPStorageCenter.Editor putLong(final String key, final long value,
                                                   final CIPStorageConfig config) {
        storageCenter.setLong(key, value, config);
        return this;
    }


    /**
     * Delete the entry of the key in the given {@link CIPStorageConfig}.
     *
     * @param config the {@link CIPStorageConfig} to edit.
     * @param key  the delete key.
     * @return this instance of Editor, to enable call chaining.
     */
    @Override
    public CIPStorageCenter.Editor remove(String key, CIPStorageConfig config) {
        storageCenter.remove(key, config);
        return this;
    }

    /**
     * Clear all entries in the given {@link CIPStorageConfig}.
     *
     * @param config the {@link CIPStorageConfig} to edit.
     * @return this instance of Editor, to enable call chaining.
     */
    @Override
    public CIPStorageCenter.Editor clear(CIPStorageConfig config) {
        storageCenter.clearByConfig(config);
        return this;
    }

    /**
     * Delete the entry of the key.
     *
     * @param key  the delete key.
     * @return this instance of Editor, to enable call chaining.
     */
    @Override
    public CIPStorageCenter.Editor remove(String key) {
        // Uses the center's overload without a config; removeInConfig targets a given config.
        storageCenter.remove(key);
        return this;
    }

    /**
     * Clear all entries in the default config.
     *
     * @return this instance of Editor, to enable call chaining.
     */
    @Override
    public CIPStorageCenter.Editor clear() {
        // Clears the entries of the default config through the center. It does not persist earlier
        // puts, which were already forwarded as they were made.
        storageCenter.clearByDefaultConfig();
        return this;
    }

    /**
     * Remove the data that is not user related.
     *
     * @return this instance of Editor, to enable call chaining.
     */
    @Override
    public CIPStorageCenter.Editor removeNonUserObject() {
        // Removes non-user data through the center; no apply step is needed for earlier puts.
        storageCenter.removeNonUserObject();
        return this;
    }


    /**
     * Store an entry with a boolean value in the given {@link CIPStorageConfig}.
     *
     * @param key    the key.
     * @param value  the boolean value for the key.
     * @param config the {@link CIPStorageConfig} to edit.
     * @return this instance of Editor, to enable call chaining.
     */
    @Override
    public CIPStorageCenter.Editor putBoolean(final String key, final boolean value,
                                                      final CIPStorageConfig config) {
        storageCenter.setBoolean(key, value, config);
        return this;
    }

    /**
     * Store an entry with an int value in the given {@link CIPStorageConfig}.
     *
     * @param key    the key.
     * @param value  the int value for the key.
     * @param config the {@link CIPStorageConfig} to edit.
     * @return this instance of Editor, to enable call chaining.
     */
    @Override
    public CIPStorageCenter.Editor putInt(final String key, final int value,
                                                  final CIPStorageConfig config) {
        storageCenter.setInteger(key, value, config);
        return this;
    }

    /**
     * Store an entry with a double value in the given {@link CIPStorageConfig}.
     *
     * @param key    the key.
     * @param value  the double value for the key.
     * @param config the {@link CIPStorageConfig} to edit.
     * @return this instance of Editor, to enable call chaining.
     */
    @Override
    public CIPStorageCenter.Editor putDouble(final String key, final double value,
                                                     final CIPStorageConfig config) {
        storageCenter.setDouble(key, value, config);
        return this;
    }

    /**
     * Remove the user related data.
     *
     * @return this instance of Editor, to enable call chaining.
     */
    @Override
    public CIPStorageCenter.Editor removeUserData() {
        // Removes user data through the center; apply() removes the non-user data.
        storageCenter.removeUserData();
        return this;
    }
}
