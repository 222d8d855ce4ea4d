/*
 * Shows a server-supplied list of items as tickable rows and sends the ticked ids as the
 * verification answer. onViewCreated wires the confirm and retry views through overridable factory
 * methods and calls loadData, which fetches the page data and hands its prompt map to showItems to
 * rebuild the rows. Each tick goes through chosenCallback into onChosen, which swaps the chosen
 * list and enables confirm only while it is non-empty; submit then joins the ids under answerKey.
 * Subclasses change the answer key and the listener and task objects by overriding those
 * factories.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Consts;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.RoundCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bought-deals page: the page data's prompt lists deals ("items", each an "id" and a "name"),
 * the user ticks the ones he bought and sends their ids; a wrong answer shows the server's message
 * and a new list is loaded.
 */
public class HistoryBoughtFragment extends GroupVerifyFragment {
    private TextView messageView;
    private LinearLayout listView;
    private TextView retryView;
    private BaseButton confirmButton;
    /**
     * In this class the list is only ever replaced, never edited in place: showItems starts a
     * fresh one and onChosen swaps in the copy each tick builds.
     */
    private ArrayList<String> chosen = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = (TextView) view.findViewById(R.id.yoda_history_message);
        listView = (LinearLayout) view.findViewById(R.id.yoda_history_list);
        retryView = (TextView) view.findViewById(R.id.yoda_history_retry);
        confirmButton = (BaseButton) view.findViewById(R.id.yoda_history_confirm);
        confirmButton.setOnClickListener(confirmListener());
        retryView.setOnClickListener(retryListener());
        initOtherTypeEntry(view, R.id.yoda_history_choose_other_type, "b_eidl1in8", null);
        loadData();
    }

    /**
     * The retry link is hidden before the request so only a new failure shows it again; the focus
     * task waits 300 ms so it runs after showItems has added the rows.
     */
    void loadData() {
        showProgress();
        retryView.setVisibility(View.GONE);
        requestInfo(null, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String code, @NonNull YodaResult result) {
                hideProgress();
                Object prompt = result.data == null ? null : result.data.get("prompt");
                showItems(prompt instanceof Map ? (Map) prompt : null);
                runDelayed(focusTask(), 300L);
            }

            @Override
            public void onError(String code, @NonNull Error error) {
                hideProgress();
                // When handleError returns false, the retry link is shown so the user can run
                // loadData again through retryListener.
                if (!handleError(code, error, true)) {
                    retryView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /** One row per item: its tick box and its name; a tap ticks or unticks it. */
    private void showItems(@Nullable Map prompt) {
        // Selection and confirm are reset before anything else, so even a null prompt leaves an
        // empty list and a disabled button; a prompt without "message" keeps the earlier text.
        chosen = new ArrayList<>();
        setButtonEnabled(confirmButton, false);
        listView.removeAllViews();
        if (prompt == null) {
            return;
        }
        if (prompt.get("message") != null) {
            messageView.setText(prompt.get("message").toString());
        }
        IEventParamCallback<ArrayList> callback = chosenCallback();
        // A missing or non-list "items" yields no rows; every element is cast to Map, so each must
        // be one.
        List items = prompt.get("items") instanceof List ? (List) prompt.get("items") : new ArrayList();
        for (Object item : items) {
            Map entry = (Map) item;
            String id = String.valueOf(entry.get("id"));
            View row = LayoutInflater.from(getContext()).inflate(R.layout.yoda_history_item, listView, false);
            ((TextView) row.findViewById(R.id.yoda_history_item_name)).setText(String.valueOf(entry.get("name")));
            RoundCheckBox box = (RoundCheckBox) row.findViewById(R.id.yoda_history_item_check);
            // The callback works on a copy: with chosen ["3"], ticking id "7" passes ["3","7"] on,
            // and chosen itself only changes when onChosen receives it.
            box.setCallback(checked -> {
                ArrayList<String> now = new ArrayList<>(chosen);
                if (checked) {
                    now.add(id);
                } else {
                    now.remove(id);
                }
                callback.onEventParam(now);
            });
            // The new state comes from whether chosen holds the id, not from the box's own state.
            row.setOnClickListener(v -> box.setChecked(!chosen.contains(id)));
            listView.addView(row);
        }
    }

    void onChosen(ArrayList ids) {
        chosen = ids;
        setButtonEnabled(confirmButton, !chosen.isEmpty());
    }

    void submit(View v) {
        showProgress();
        // Confirm stays disabled during the request; only a later tick through onChosen enables it
        // again.
        setButtonEnabled(confirmButton, false);
        HashMap<String, String> params = new HashMap<>();
        // For example, ticked ids ["3","7"] are sent as "3,7" under PURCHASED_DEAL here, or under
        // GEOLOCATION on the address page.
        params.put(answerKey(), android.text.TextUtils.join(",", chosen));
        requestVerify(params, verifyListener);
    }

    /** The page's listeners and tasks (the address page has its own classes for them). */
    View.OnClickListener confirmListener() {
        return v -> submit(v);
    }

    View.OnClickListener retryListener() {
        return v -> reload(v);
    }

    IEventParamCallback<ArrayList> chosenCallback() {
        return arg -> onChosen(arg);
    }

    Runnable focusTask() {
        return () -> focusFirstItem();
    }

    Runnable reloadTask() {
        return this::loadData;
    }

    /** The key the ticked ids are sent under. */
    String answerKey() {
        return Consts.PURCHASED_DEAL;
    }

    void reload(View v) {
        loadData();
    }

    void focusFirstItem() {
        if (listView.getChildCount() > 0) {
            listView.getChildAt(0).requestFocus();
        }
    }

    @Override
    protected void onVerifyError(String requestCode, Error e) {
        hideProgress();
        // A wrong answer: the server's message shows, then a new list comes.
        if (!handleError(requestCode, e, true)) {
            // The reload goes through reloadTask, so a subclass's own task runs here in place of
            // loadData.
            runDelayed(reloadTask(), 1000L);
        }
    }
}
