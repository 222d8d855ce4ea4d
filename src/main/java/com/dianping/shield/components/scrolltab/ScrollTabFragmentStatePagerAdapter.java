/*
 * Pages fragments for a ViewPager while keeping, for each slot, an ItemInfo with the fragment, the
 * data it was built from and its current position, so a data change can move or drop existing
 * fragments instead of treating every slot as new. The pager brackets instantiateItem and
 * destroyItem between startUpdate and finishUpdate; those calls queue adds and removes on one
 * shared transaction, which finishUpdate commits. On notifyDataSetChanged, getItemPosition
 * compares each item's stored data with getItemData and records its new position, and
 * rebuildItemList then reorders the slots by those positions. Saved fragment states are kept per
 * slot and carried through saveState and restoreState.
 */
package com.dianping.shield.components.scrolltab;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public abstract class ScrollTabFragmentStatePagerAdapter<T> extends PagerAdapter {
    private static final String TAG = "FragmentStatePagerAdapt";
    private static final boolean DEBUG = false;

    private final FragmentManager fragmentManager;
    private FragmentTransaction currentTransaction = null;
    /**
     * Indexed by pager position: destroyItem fills it and instantiateItem reads it back, with null
     * meaning no saved state.
     */
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();
    /**
     * Slot i should hold the ItemInfo shown at position i; nulls mark empty slots, and the list is
     * padded with nulls whenever a higher position is written.
     */
    private ArrayList<ItemInfo<T>> itemInfos = new ArrayList<>();
    private Fragment currentPrimaryFragment = null;

    /**
     * Set by getItemPosition and cleared by rebuildItemList, so the rebuild runs at most once per
     * round of position queries.
     */
    private boolean dataChanged = false;

    public ScrollTabFragmentStatePagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    private void rebuildItemList() {
        if (!dataChanged) {
            return;
        }
        dataChanged = false;

        // Example: slots [A(pos 0), B(pos 2), C(POSITION_NONE)] become [A, null, B]. Entries with
        // negative positions are dropped, and when two entries claim the same position the later
        // one wins.
        ArrayList<ItemInfo<T>> newItems = new ArrayList<>(itemInfos.size());
        for (int i = 0; i < itemInfos.size(); i++) {
            newItems.add(null);
        }
        for (ItemInfo<T> info : this.itemInfos) {
            if (info == null) {
                continue;
            }

            if (info.position < 0) {
                continue;
            }

            while (newItems.size() <= info.position) {
                newItems.add(null);
            }

            newItems.set(info.position, info);
        }
        this.itemInfos = newItems;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ItemInfo info = (ItemInfo) object;

        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }

        while (this.savedStates.size() <= position) {
            this.savedStates.add(null);
        }
        // State is captured before the removal is queued, and only for fragments still added;
        // otherwise the slot gets null.
        this.savedStates.set(position, info.fragment.isAdded() ? this.fragmentManager.saveFragmentInstanceState(info.fragment) : null);
        while (this.itemInfos.size() <= position) {
            this.itemInfos.add(null);
        }

        // A dropped item loses both its saved state and its slot, so a later fragment at this
        // position starts fresh.
        if (info.position == POSITION_NONE) {
            this.savedStates.set(position, null);
            if (this.itemInfos.size() > position) {
                this.itemInfos.set(position, null);
            }
            this.currentTransaction.remove(info.fragment);

        } else {
            // For a kept item, every slot whose info claims the same position is cleared, which
            // after a reorder may be a slot other than the destroyed position.
            for (int i = 0; i < this.itemInfos.size(); i++) {
                ItemInfo cur = this.itemInfos.get(i);
                if (cur != null && cur.position == info.position) {
                    this.itemInfos.set(i, null);
                }
            }
            this.currentTransaction.remove(info.fragment);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (this.currentTransaction != null) {
            // Commits synchronously, ignoring state loss, so the adds and removes queued during
            // this update take effect before the pager continues.
            this.currentTransaction.commitNowAllowingStateLoss();
            this.currentTransaction = null;
        }
    }

    protected Fragment getFragment(int position) {
        // Returns null for out-of-range positions and for empty slots.
        if (position >= 0 && position < itemInfos.size()) {
            ItemInfo info = this.itemInfos.get(position);
            return info != null ? info.fragment : null;
        }
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // The flag is set on every query, even when nothing moved, so a rebuild always follows the
        // next notify.
        this.dataChanged = true;
        ItemInfo info = (ItemInfo) object;
        // ItemInfo keeps the default identity equality, so indexOf finds the slot holding this
        // exact object.
        int index = this.itemInfos.indexOf(info);
        if (index >= 0) {
            // Example: if the item in slot 2 now finds its data at position 4, position 4 is
            // written into its info and returned. If findItemPosition reports a negative value,
            // the item becomes POSITION_NONE and the pager destroys it.
            if (this.isSameItem((T) info.data, this.getItemData(index))) {
                return POSITION_UNCHANGED;
            }
            ItemInfo existingInfo = this.itemInfos.get(index);
            int newPosition = this.findItemPosition((T) info.data, index);
            if (newPosition < 0) {
                newPosition = POSITION_NONE;
            }
            if (existingInfo != null) {
                existingInfo.position = newPosition;
            }

            return newPosition;
        }

        // Objects not found in the slots are reported as unchanged.
        return POSITION_UNCHANGED;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ItemInfo info;

        if (itemInfos.size() > position) {
            info = itemInfos.get(position);
            if (info != null) {
                // A slot is reused only while its info still claims this position; otherwise the
                // slots are rebuilt and a new fragment is created below.
                if (info.position == position) {
                    return info;
                } else {
                    /**
                     * 当前的position对应的view，已经不是原来的 需要更新数据
                     */
                    rebuildItemList();
                }
            }
        }

        if(this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }

        Fragment fragment = this.createFragment(position);
        // State saved by destroyItem for this position is applied before the fragment is added.
        if(this.savedStates.size() > position) {
            Fragment.SavedState ss = this.savedStates.get(position);
            if(ss != null) {
                fragment.setInitialSavedState(ss);
            }
        }

        while(this.itemInfos.size() <= position) {
            this.itemInfos.add(null);
        }

        // New fragments start hidden, and setPrimaryItem later marks the visible one.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);

        ItemInfo itemInfo = new ItemInfo(fragment, getItemData(position), position);
        this.itemInfos.set(position, itemInfo);

        // The fragment is added into the pager's own container, which is why startUpdate requires
        // a view id.
        this.currentTransaction.add(container.getId(), fragment);
        return itemInfo;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by the fragment's root view, so a page is recognised only once its fragment has
        // created a view.
        return ((ItemInfo) object).fragment.getView() == view;
    }

    @Override
    public void notifyDataSetChanged() {
        // The superclass call makes the pager query getItemPosition for its items, updating
        // positions and setting dataChanged, so the rebuild has to come after it.
        super.notifyDataSetChanged();
        rebuildItemList();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            // Sets the given class loader so the parcelled fragment states can be unmarshalled.
            bundle.setClassLoader(loader);
            Parcelable[] states = bundle.getParcelableArray("states");
            this.savedStates.clear();
            this.itemInfos.clear();
            if (states != null) {
                for (int position = 0; position < states.length; ++position) {
                    this.savedStates.add((Fragment.SavedState) states[position]);
                }
            }

            for (String key : bundle.keySet()) {
                // Fragment keys are "f" plus the slot index, as written by saveState, while the
                // "states" key does not start with "f" and is skipped. Item data is fetched again
                // through getItemData rather than restored.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment fragment = this.fragmentManager.getFragment(bundle, key);
                    if (fragment != null) {

                        while (this.itemInfos.size() <= index) {
                            this.itemInfos.add(null);
                        }

                        fragment.setMenuVisibility(false);
                        ItemInfo itemInfo = new ItemInfo(fragment, getItemData(index), index);
                        this.itemInfos.set(index, itemInfo);
                    } else {
                        Log.w(TAG, "Bad fragment at key " + key);
                    }
                }
            }
        }
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        // The result stays null when there are no saved states and no added fragments.
        if (this.savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[this.savedStates.size()];
            this.savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }

        for (int i = 0; i < this.itemInfos.size(); ++i) {
            ItemInfo<T> info = this.itemInfos.get(i);
            Fragment fragment = info != null ? info.fragment : null;
            if (fragment != null && fragment.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                String key = "f" + i;
                this.fragmentManager.putFragment(state, key, fragment);
            }
        }

        return state;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        ItemInfo info = (ItemInfo) object;
        // Menu and visibility flags are swapped only when the primary fragment changes, so
        // repeated calls for the same page do nothing.
        if (info != null) {
            Fragment fragment = info.fragment;
            if (fragment != this.currentPrimaryFragment) {
                if (this.currentPrimaryFragment != null) {
                    this.currentPrimaryFragment.setMenuVisibility(false);
                    this.currentPrimaryFragment.setUserVisibleHint(false);
                }

                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }

                this.currentPrimaryFragment = fragment;
            }
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    protected Fragment getItemFragment(int position) {
        if (itemInfos.size() > position) {
            ItemInfo info = itemInfos.get(position);
            return info != null ? info.fragment : null;
        }
        return null;
    }

    protected Fragment getCurrentPrimaryFragment() {
        return currentPrimaryFragment;
    }

    /**
     * These hooks are package-private, so subclasses must sit in this package. findItemPosition
     * gets an item and its old position and must return the new position, or a negative value when
     * the item is gone.
     */
    abstract T getItemData(int position);
    abstract boolean isSameItem(T oldItem, T newItem);
    abstract int findItemPosition(T item, int position);
    public abstract Fragment createFragment(int position);

    /**
     * data is the getItemData result taken when the entry was made; position is rewritten by
     * getItemPosition and decides where rebuildItemList places the entry.
     */
    static class ItemInfo<D> {
        Fragment fragment;
        D data;
        int position;

        public ItemInfo(Fragment fragment, D data, int position) {
            this.fragment = fragment;
            this.data = data;
            this.position = position;
        }
    }
}
