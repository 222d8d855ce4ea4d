/*
 * Reads the phone book for a JavaScript caller and answers through jsCallback with a JSON object.
 * exec checks READ_CONTACTS: if it is granted, the query runs right away; otherwise the hosting
 * activity asks the user, and onRequestPermissionsResult resumes the same path once the user
 * answers. The query runs on the runtime thread pool and can be paged by the "limit" and "index"
 * arguments, and each phone row becomes one list entry. A refusal, or a host with no activity,
 * ends in jsFailedCallback, which reports "no auth".
 */
package com.dianping.titans.js.jshandler;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.sankuai.meituan.android.knb.KNBRuntime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContactListJsHandler extends BaseJsHandler {
    /**
     * onRequestPermissionsResult matches this code, so only the answer to this handler's own
     * request resumes the query.
     */
    private final int REQUEST_PERMISSION_CODE = 120;

    @Override
    public int jsHandlerType() {
        return 1;
    }

    @Override
    public void exec() {
        boolean hasPermission = isPermissionGranted(jsHost().getContext(), Manifest.permission.READ_CONTACTS);

        if (hasPermission) {
            queryAndReturnContacts();
        } else if (jsHost().getActivity() != null) {
            // No callback is sent here; the reply comes from onRequestPermissionsResult after the
            // user chooses.
            ActivityCompat.requestPermissions(jsHost().getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSION_CODE);
        } else {
            // Without an activity the permission dialog cannot be shown, so the caller is told at
            // once that access is missing.
            jsFailedCallback();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // An empty grantResults array, as from a cancelled request, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                queryAndReturnContacts();
            } else {
                jsFailedCallback();
            }
        }
    }
    private void queryAndReturnContacts() {
        KNBRuntime.getRuntime().executeOnThreadPool(new Runnable() {
            @Override
            public void run() {
                int limit = 0, index = 0;
                if (jsBean().argsJson.has("limit")) {
                    limit = jsBean().argsJson.optInt("limit");
                    // "index" is read only together with "limit"; on its own it is ignored.
                    index = jsBean().argsJson.optInt("index");
                }
                boolean shouldLimit = limit > 0;

                String[] columns = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER};
                // 返回所有联系人
                String order = "_id asc ";
                // 返回部分联系人
                if (shouldLimit) {
                    // The paging clause is added to the sort-order argument. For example, limit 20
                    // and index 40 give "_id asc LIMIT 20 OFFSET 40", which returns rows 41 to 60.
                    order += String.format("LIMIT %d OFFSET %d", limit, index);
                }

                JSONObject result = new JSONObject();
                Cursor cur = null;
                boolean hasPermission = true;
                ContentResolver cr = jsHost().getContext().getContentResolver();
                try {
                    cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns,
                            null, null, order);
                } catch (Exception e) {
                    // A failed query leaves cur null, so the reply carries an empty list with
                    // authorized set to false.
                    hasPermission = false;
                }

                JSONArray data = new JSONArray();
                if (cur != null) {
                    while (cur.moveToNext()) {
                        String name = cur.getString(0);
                        String number = cur.getString(1);
                        JSONObject json = new JSONObject();
                        try {
                            json.put("firstName", name);
                            // The whole display name goes into firstName, and lastName is always
                            // empty.
                            json.put("lastName", "");
                            json.put("phone", number);
                            data.put(json);
                        } catch (JSONException e) {

                        }
                    }
                    cur.close();
                }

                try {
                    result.put("authorized", hasPermission);
                    result.put("contactList", data);
                    result.put("_apiVersion", getApiVersion());
                } catch (Exception e) {
                }

                jsCallback(result);
            }
        });
    }

    private void jsFailedCallback() {
        JSONObject result = new JSONObject();

        try {
            result.put("authorized", false);
            result.put("errorCode", "-100");
            result.put("errorMsg", "no auth");
            result.put("_apiVersion", getApiVersion());
            result.put("status", "fail");
        } catch (JSONException e) {
        }

        jsCallback(result);
    }

    @Override
    protected String getApiVersion() {
        return "1.1.0";
    }
}
