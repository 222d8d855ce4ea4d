/*
 * Dialog fragment base that creates a LoadingProvider once its view exists and switches loading
 * off when the fragment is destroyed.
 */
package com.meituan.epassport.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {

    protected LoadingProvider loadingProvider;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stays null if onViewCreated never ran, since the provider is only set there.
        if (loadingProvider != null) {
            loadingProvider.toggleLoading(false);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //dialog加载进度统一管理
        loadingProvider = new LoadingProvider(getContext());
    }

}
