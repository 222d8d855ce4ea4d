/*
 * Debug screen that lists every agent registration in AgentsRegisterMapping's config map, showing
 * the key, the optional extra key and the agent class or path for each. onCreateView builds the
 * list, then the title bar, then the search bar, and onActivityCreated later adds the scroll
 * listener, which needs the list view set up by then. The fragment and its inner adapter share the
 * paging state: refreshData sets it back to page 1, and scrolling near the end raises pageIndex so
 * 20 more rows appear. Search swaps the title bar for a search bar and shows only keys that
 * contain the typed text.
 */
package com.dianping.shield.debug;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dianping.shield.AgentRegisterKey;
import com.dianping.shield.AgentsRegisterMapping;
import com.dianping.shield.R;
import com.dianping.shield.framework.ShieldConfigInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DebugLocalRegisterAgentConfigFragment extends Fragment {

    /**
     * Rows added on each reveal.
     */
    private final int pageSize = 20;
    /**
     * Count of revealed pages, starting at 1; the adapter shows pageIndex * pageSize rows at most.
     */
    private int pageIndex = 1;
    private RecyclerView recyclerView;
    private DebugLocalRegisterAgentConfigAdapter adapter;
    private LinearLayout searchLayout;
    private LinearLayout titleLayout;

    /**
     * Taken from AgentsRegisterMapping only when the adapter is first created.
     */
    private HashMap<AgentRegisterKey, ShieldConfigInfo> allConfigs;
    /**
     * Current search hits; when it is non-empty, the scroll listener uses its size as the total
     * instead of allConfigs.
     */
    private HashMap<AgentRegisterKey, ShieldConfigInfo> filteredConfigs;

    private void initRecyclerView(View v) {
        recyclerView = v.findViewById(R.id.debug_recyclerview);
        // The layout manager and the adapter are kept if the view is rebuilt, so the loaded
        // configs and the page survive.
        if (recyclerView.getLayoutManager() == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
        }
        if (adapter == null) {
            adapter = new DebugLocalRegisterAgentConfigAdapter(getContext());
            allConfigs = AgentsRegisterMapping.getInstance().getAgentConfigMap();
            adapter.setConfigs(allConfigs);
            adapter.setPage(pageIndex, pageSize);
        }
        recyclerView.setAdapter(adapter);
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shield_debug_local_register_agent_config_divider));
        recyclerView.addItemDecoration(divider);
    }

    private void initSearchBar(View v) {
        // A new map on each view build; it stays non-null, so the scroll listener's size checks
        // work before any search.
        filteredConfigs = new HashMap<>();
        searchLayout = v.findViewById(R.id.debug_search_layout);

        EditText searchEdit = searchLayout.findViewById(R.id.debug_search_edit);

        ImageButton clearButton = searchLayout.findViewById(R.id.debug_clearBtn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires afterTextChanged with an empty key.
                searchEdit.setText("");
                // With keys set to null the adapter reports zero rows until a new search or
                // cancel.
                adapter.resetKeys();
            }
        });
        TextView cancelButton = searchLayout.findViewById(R.id.debug_cancelBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                filteredConfigs.clear();
                searchEdit.setText("");
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // Puts back the full list, starting again from page 1.
                refreshData(allConfigs);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The typed text is trimmed, so text made only of spaces counts as empty.
                String key = s.toString().trim();
                if (TextUtils.isEmpty(key)) {
                    // The visibility check makes the keys reset once per emptying, not on every
                    // empty change event.
                    if (clearButton.getVisibility() != View.INVISIBLE) {
                        clearButton.setVisibility(View.INVISIBLE);
                        adapter.resetKeys();
                    }
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    filteredConfigs.clear();
                    for (Map.Entry<AgentRegisterKey, ShieldConfigInfo> entry : allConfigs.entrySet()) {
                        AgentRegisterKey key1 = entry.getKey();
                        // String.contains is case sensitive: "home" matches a key containing
                        // "home" but not one containing "Home".
                        if (key1.key.contains(key)) {
                            filteredConfigs.put(key1, entry.getValue());
                        }
                    }
                    refreshData(filteredConfigs);
                }
            }
        });

    }

    private void initTitleBar(View v) {
        titleLayout = v.findViewById(R.id.debug_title_layout);
        ImageView backButton = v.findViewById(R.id.debug_backBtn);
        TextView searchButton = v.findViewById(R.id.debug_searchBtn);
        TextView title = v.findViewById(R.id.debug_title);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Swaps the shown map and returns to the first page; for example, 45 hits show 20 rows until
     * the user scrolls.
     */
    private void refreshData(HashMap<AgentRegisterKey, ShieldConfigInfo> configs) {
        adapter.setConfigs(configs);
        pageIndex = 1;
        adapter.setPage(pageIndex, pageSize);
    }


    /**
     * Shows a paged view of configMap: keys holds the map's keys in its iteration order, and
     * getItemCount limits how many of them are bound.
     */
    class DebugLocalRegisterAgentConfigAdapter extends RecyclerView.Adapter<DebugLocalRegisterAgentConfigAdapter.ViewHolder> {

        private Context context;
        private HashMap<AgentRegisterKey, ShieldConfigInfo> configMap;
        private ArrayList<AgentRegisterKey> keys;
        private int itemsPerPage;//每页项目
        private int currentPage;

        public DebugLocalRegisterAgentConfigAdapter(Context context) {
            this.context = context;
        }

        public void resetKeys() {
            keys = null;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // i is always below getItemCount, which never exceeds keys.size().
            AgentRegisterKey key = keys.get(i);
            ShieldConfigInfo configInfo = configMap.get(key);
            // The row is inflated without a parent, so it carries no layout params of its own;
            // this makes it fill the list's width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            viewHolder.itemView.setLayoutParams(params);
            if (!TextUtils.isEmpty(key.extraKey)) {
                viewHolder.extraKeyValueView.setText(key.extraKey);
                viewHolder.extraKeyValueView.setVisibility(View.VISIBLE);
                viewHolder.extraKeyView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.extraKeyValueView.setVisibility(View.GONE);
                viewHolder.extraKeyView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(key.key)) {
                viewHolder.keyValueView.setText(key.key);
            } else {
                // An empty key is shown as the text "null".
                viewHolder.keyValueView.setText("null");
            }
            // The agent's class name is shown first; its path is shown only when there is no
            // class, and an empty field when neither is set.
            if (configInfo.agentClass != null && !TextUtils.isEmpty(configInfo.agentClass.getCanonicalName())) {
                viewHolder.modulePathValueView.setText("C");
                viewHolder.modulePathValueView.setText(configInfo.agentClass.getCanonicalName());
            } else if (!TextUtils.isEmpty(configInfo.agentPath)) {
                viewHolder.modulePathValueView.setText("P");
                viewHolder.modulePathValueView.setText(configInfo.agentPath);
            } else {
                viewHolder.modulePathValueView.setText("");
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated with a null root, which is why onBindViewHolder sets the row's layout
            // params.
            View view = LayoutInflater.from(context).inflate(R.layout.shield_debug_local_register_config_itemview, null);
            ViewHolder holder = new ViewHolder(view);
            holder.extraKeyView = view.findViewById(R.id.extra_key);
            holder.extraKeyValueView = view.findViewById(R.id.extra_key_value);
            holder.keyValueView = view.findViewById(R.id.key_value);
            holder.modulePathView = view.findViewById(R.id.module_path);
            holder.modulePathValueView = view.findViewById(R.id.module_path_value);
            return holder;
        }


        public void setConfigs(HashMap<AgentRegisterKey, ShieldConfigInfo> configs) {
            this.configMap = configs;
            this.keys = collectKeys(configs);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (keys == null) {
                return 0;
            }
            // For example, page 2 of 45 keys gives 40 rows.
            if (currentPage * itemsPerPage <= keys.size()) {
                return currentPage * itemsPerPage;
            }
            // The last page also shows all the pages up to it: 45 keys on page 3 give 45 rows, not
            // only its own 5
            return keys.size();
        }


        @Override
        public int getItemViewType(int position) {
            // All rows use one layout.
            return 0;
        }

        /**
         * Does not notify the list itself; refreshData relies on the notification from setConfigs
         * just before it, and the scroll listener notifies after calling it.
         */
        public void setPage(int currentPage, int itemsPerPage) {
            this.currentPage = currentPage;
            this.itemsPerPage = itemsPerPage;
        }

        public ArrayList<AgentRegisterKey> collectKeys(Map<AgentRegisterKey, ShieldConfigInfo> configs) {
            ArrayList<AgentRegisterKey> result = new ArrayList<>();
            // HashMap order is not sorted, so the list order can differ from the order the agents
            // were registered in.
            for (Map.Entry<AgentRegisterKey, ShieldConfigInfo> entry : configs.entrySet()) {
                result.add(entry.getKey());
            }
            return result;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView modulePathView;
            public TextView modulePathValueView;
            public TextView keyValueView;
            public TextView extraKeyView;
            public TextView extraKeyValueView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
            }


        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reveals the next page once the last visible row is within 5 of the shown count while
        // scrolling down and the total is above what the revealed pages hold. For example, with 45
        // configs, page 1 shows 20; scrolling down to row 15 moves to page 2 with 40 rows, then 45
        // > 40 moves to page 3 with 45 rows, and 45 > 60 fails, so it stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    int itemsSize = recyclerView.getLayoutManager().getItemCount();
                    int allSize = 0;
                    // A search with no hits leaves filteredConfigs empty, so the total falls back
                    // to the size of the full map.
                    if (filteredConfigs != null && filteredConfigs.size() > 0) {
                        allSize = filteredConfigs.size();
                    } else {
                        allSize = allConfigs.size();
                    }
                    if (lastVisibleItemPosition >= itemsSize - 5 && dy > 0 && allSize > (pageIndex * pageSize)) {
                        // The page is raised before it is set, so each reveal shows one page more
                        // and a list scrolled to its end keeps growing
                        pageIndex++;
                        adapter.setPage(pageIndex, pageSize);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout has its own title bar with back and search buttons, so the activity's action
        // bar is hidden.
        if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }
        View v = inflater.inflate(R.layout.shield_debug_local_register_config_layout, container, false);
        // Must run first: the search bar's listeners use the adapter and allConfigs that this sets
        // up.
        initRecyclerView(v);
        initTitleBar(v);
        initSearchBar(v);
        return v;
    }
}
