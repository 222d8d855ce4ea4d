/*
 * Holds four separate integer versions (app, user, data and schema), each with its own getter and
 * setter.
 */
package com.meituan.epassport.base.datastore;

public interface IVersionStore extends IDataStore {
    int getAppVersion();

    void setAppVersion(int appVersion);

    int getUserVersion();

    void setUserVersion(int userVersion);

    void setDataVersion(int dataVersion);

    int getDataVersion();

    void setSchemaVersion(int schemaVersion);

    int getSchemaVersion();
}
