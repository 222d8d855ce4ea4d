/*
 * Shows a list of country codes with a side letter index and returns the code the user picks.
 * onCreate binds the views and asks CountryCodePresenter to load. The presenter answers through
 * the ICountryCodeView callbacks showProgress, showCountryCodes and hideProgress. Pressing a
 * letter scrolls the list to the first entry whose pyFirst equals that letter. Tapping a row sets
 * RESULT_OK with the code under countryCodeKey and finishes.
 */
package com.meituan.ssologin.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.meituan.ssologin.R;
import com.meituan.ssologin.entity.CountryCode;
import com.meituan.ssologin.presenter.CountryCodePresenter;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.adapter.CountryCodeAdapter;
import com.meituan.ssologin.view.api.ICountryCodeView;
import com.meituan.ssologin.view.widget.CountryCodeStickyHeader;
import com.meituan.ssologin.view.widget.LetterIndexView;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CountryCodeActivity extends BaseActivity implements ICountryCodeView {

    /**
     * Extra key of the result Intent that holds the chosen code string, read by the caller from
     * the returned data.
     */
    public static final String countryCodeKey = "country_code";

    private SwipeRefreshLayout refreshLayout;
    private LetterIndexView letterIndexView;
    private TextView backBtn;
    /**
     * Overlay letter that stays visible while the index is pressed and is hidden again on
     * onCancel.
     */
    private TextView selectedLetter;
    private RecyclerView recyclerView;
    private CountryCodePresenter presenter;

    /**
     * Reads the view fields, so it must run after onCreate has bound them with findViewById.
     */
    private void initListeners() {
        letterIndexView.setOnLetterListener(new LetterIndexView.OnLetterListener() {
            @Override
            public void onLetterSelected(String letter) {
                selectedLetter.setText(letter);
                selectedLetter.setVisibility(View.VISIBLE);
                scrollToLetter(letter);
            }

            @Override
            public void onCancel() {
                selectedLetter.setVisibility(View.GONE);
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Searches the current adapter's list for the first country whose pyFirst equals letter. For
     * example, with [A1, A2, B1] and "B" the list scrolls to position 2; with no match nothing
     * moves. If no adapter exists yet, because showCountryCodes has not run, the cast or access
     * throws and is only logged, so the letter is ignored.
     */
    private void scrollToLetter(String letter) {

        try {
            final CountryCodeAdapter adapter = (CountryCodeAdapter) recyclerView.getAdapter();
            final List<? extends CountryCode> countries = adapter.countries;
            for (CountryCode country : countries) {
                if (TextUtils.equals(country.getPyFirst(), letter)) {
                    int pos = countries.indexOf(country);
                    final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // An offset of 0 aligns the matched row with the top edge instead of just
                    // bringing it into view.
                    layoutManager.scrollToPositionWithOffset(pos, 0);
                    break;
                }
            }
        } catch (Exception e) {
            Utils.logException(e);
        }


    }

    @Override
    public void showProgress() {
        refreshLayout.setRefreshing(true);
    }

    /**
     * Each call builds a new layout manager and a new adapter, and replaces the letters shown by
     * the index view.
     */
    @Override
    public void showCountryCodes(@NotNull List<? extends CountryCode> countryCodes, @NotNull List<String> indexList) {
        letterIndexView.setIndexList(indexList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        final CountryCodeAdapter adapter = new CountryCodeAdapter(countryCodes, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row view's tag must carry its CountryCode; only getCode() is returned to the
                // caller.
                final CountryCode code = (CountryCode) view.getTag();
                final Intent intent = new Intent();
                intent.putExtra(countryCodeKey, code.getCode());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
        try {
            // Adds the sticky header only once, so repeated loads do not stack headers. A later
            // call keeps the header built from the first list.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new CountryCodeStickyHeader(CountryCodeActivity.this, countryCodes));
            }
        } catch (Error error) {
            Utils.logException(error);
        }


    }

    @Override
    public void hideProgress() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void needDegraded() {

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);

        refreshLayout = findViewById(R.id.mRefreshLayout);
        letterIndexView = findViewById(R.id.mLetterView);
        recyclerView = findViewById(R.id.mRecyclerView);
        backBtn = findViewById(R.id.mBackBtn);
        selectedLetter = findViewById(R.id.mSelectedLetter);

        presenter = new CountryCodePresenter(this);

        refreshLayout.setColorSchemeResources(R.color.dx_sso_colorAccent);
        // Pull-to-refresh is turned off; the layout only serves as the loading spinner driven by
        // showProgress and hideProgress.
        refreshLayout.setEnabled(false);
        presenter.loadCountryCodes();

        initListeners();

    }


}
