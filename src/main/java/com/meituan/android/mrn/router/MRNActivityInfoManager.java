/*
 * Keeps a cached list of MRNActivityInfo snapshots built from the activity references held by
 * MRNActivityLifecycleManager, and looks activities up in it by id or by URL. The list is built
 * lazily on first use and rebuilt only by refresh or getActivityInfos(true). Lookups read the
 * cache and skip entries whose Activity is gone, finishing or destroyed. Callers share one
 * instance through INSTANCE.
 */
package com.meituan.android.mrn.router;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MRNActivityInfoManager {
    private static final String BIZ_PARAM = "mrn_biz";
    private static final String ENTRY_PARAM = "mrn_entry";
    private static final String COMPONENT_PARAM = "mrn_component";

    public static final MRNActivityInfoManager INSTANCE = new MRNActivityInfoManager();

    /**
     * Null until the first getActivityInfos or refresh call; each refresh replaces it with a new
     * list.
     */
    private List<MRNActivityInfo> activityInfos = null;

    /**
     * MRN pages match either exactly or through matchesStandardUrl. Native pages need an exact
     * match, and that test has already failed by the time the non-MRN branch is reached.
     */
    private boolean matchesUrl(MRNActivityInfo activityInfo, String url) {
        if (activityInfo == null) return false;
        if (TextUtils.equals(activityInfo.url, url)) return true;

        if (!activityInfo.isMrn) {
            return TextUtils.equals(activityInfo.url, url);
        }

        return matchesStandardUrl(activityInfo.url, url);
    }

    /**
     * Two URLs match when both have a query, the text before the first '?' is identical, and
     * mrn_biz, mrn_entry and mrn_component agree. Example: P?mrn_biz=a&mrn_entry=b&x=1 matches
     * P?mrn_entry=b&mrn_biz=a&x=2, because other parameters and their order are ignored; a
     * parameter absent from both sides counts as equal.
     */
    private boolean matchesStandardUrl(String url1, String url2) {
        if (TextUtils.equals(url1, url2)) return true;

        if (url1 == null || url2 == null) return false;

        int querySplit1 = url1.indexOf('?');
        if (querySplit1 < 0) return false;

        int querySplit2 = url2.indexOf('?');
        if (querySplit2 < 0) return false;

        if(!TextUtils.equals(url1.substring(0, querySplit1), url2.substring(0, querySplit2))){
            return false;
        }

        Uri uri1 = Uri.parse(url1);
        Uri uri2 = Uri.parse(url2);

        return TextUtils.equals(uri1.getQueryParameter(BIZ_PARAM), uri2.getQueryParameter(BIZ_PARAM))
                && TextUtils.equals(uri1.getQueryParameter(ENTRY_PARAM), uri2.getQueryParameter(ENTRY_PARAM))
                && TextUtils.equals(uri1.getQueryParameter(COMPONENT_PARAM), uri2.getQueryParameter(COMPONENT_PARAM));
    }

    public MRNActivityInfo findById(String id) {
        if (TextUtils.isEmpty(id)) return null;

        // Reads the cached list, so an Activity started after the last refresh is not found until
        // refresh runs.
        List<MRNActivityInfo> activityInfos = getActivityInfos(false);
        for (MRNActivityInfo activityInfo : activityInfos) {
            if (TextUtils.equals(activityInfo.id, id) && isAlive(activityInfo.getActivity())) {
                return activityInfo;
            }
        }

        return null;
    }

    public MRNActivityInfo findByUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;

        List<MRNActivityInfo> activityInfos = getActivityInfos(false);
        for (MRNActivityInfo activityInfo : activityInfos) {
            // The first live match in list order wins.
            if (matchesUrl(activityInfo, url) && isAlive(activityInfo.getActivity())) {
                return activityInfo;
            }
        }

        return null;
    }

    /**
     * Returns the internal list itself, not a copy; forceFresh rebuilds it first.
     */
    public List<MRNActivityInfo> getActivityInfos(boolean forceFresh) {
        if (activityInfos != null && !forceFresh) {
            return activityInfos;
        }

        refresh();

        return activityInfos;
    }

    public boolean isAlive(Activity activity) {
        if(activity == null) return false;

        if(activity.isFinishing()) return false;

        return !activity.isDestroyed();
    }

    public void finishAbove(MRNActivityInfo activityInfo){
        if(activityInfo == null || activityInfo.getActivity() == null) return;

        List<MRNActivityInfo> activityInfos = getActivityInfos(false);

        // lastIndexOf uses MRNActivityInfo.equals, so any info with the same id finds the cached
        // entry.
        int index = activityInfos.lastIndexOf(activityInfo);
        if(index < 0){
            return;
        }

        // Walks from the end down to just after index, finishing every entry that follows the
        // given one; the given entry itself stays. Finished activities stay in the cache until the
        // next refresh, and lookups skip them meanwhile through isAlive.
        for (int i = activityInfos.size() - 1; i > index; i--) {
            Activity activity = activityInfos.get(i).getActivity();
            if(activity != null){
                activity.finish();
            }
        }
    }

    public void refresh() {
        List<WeakReference<Activity>> activities = MRNActivityLifecycleManager.getInstance().getActivityReferences();

        activityInfos = new ArrayList<>(activities.size());
        for (WeakReference<Activity> activity : activities) {
            // References cleared by the garbage collector are skipped, so the new list can be
            // shorter than the reference list.
            if (activity == null || activity.get() == null) continue;

            MRNActivityInfo info = new MRNActivityInfo(activity.get());
            activityInfos.add(info);
        }
    }
}
