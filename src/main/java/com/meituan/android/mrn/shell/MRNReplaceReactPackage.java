/*
 * Supplies replacement view managers and one replacement native module for React Native.
 * createViewManagers returns eight managers: the ART drawing managers, a Glide-based inline image
 * manager, and an image manager configured from ImageConfig that sets flags on each view from the
 * owning page's JS bundle name. The rest are pull-to-refresh managers, whose view may come from
 * MRNStrategyProvider. getModule and getReactModuleInfoProvider together expose only
 * ImageLoaderModule.
 */
package com.meituan.android.mrn.shell;

import android.text.TextUtils;

import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.modules.image.ImageLoaderModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.views.image.RCTImageManager;
import com.facebook.react.views.image.RCTRoundImageView;
import com.facebook.react.views.text.glidesupport.GlideBasedReactTextInlineImageViewManager;
import com.meituan.android.mrn.component.pullrefresh.PullRefreshHeaderLoadingViewManager;
import com.meituan.android.mrn.component.pullrefresh.PullRefreshManager;
import com.meituan.android.mrn.component.pullrefresh.PullRefreshViewGroup;
import com.meituan.android.mrn.config.ImageConfig;
import com.meituan.android.mrn.config.MRNStrategyProvider;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.utils.MRNSceneUtils;
import com.meituan.android.mrn.utils.ModuleUtil;
import com.reactnativecommunity.art.ARTRenderableViewManager;
import com.reactnativecommunity.art.ARTSurfaceViewManager;

import java.util.ArrayList;
import java.util.List;

public class MRNReplaceReactPackage extends TurboReactPackage {

    @Override
    public List<ViewManager> createViewManagers(
            ReactApplicationContext reactContext) {
        List<ViewManager> list = new ArrayList<>();

        list.add(ARTRenderableViewManager.createARTGroupViewManager());
        list.add(ARTRenderableViewManager.createARTShapeViewManager());
        list.add(ARTRenderableViewManager.createARTTextViewManager());
        list.add(new ARTSurfaceViewManager());
        list.add(new GlideBasedReactTextInlineImageViewManager(reactContext));
        // The ImageConfig values are read once, when this list is built, and are shared by every
        // image view the manager creates afterwards.
        list.add(
                new RCTImageManager(reactContext,
                        ImageConfig.getInstance().getCallerContext(),
                        ImageConfig.getInstance().getImagePipelineConfig(),
                        ImageConfig.getInstance().getControllerListener(),
                        ImageConfig.getInstance().getDraweeControllerBuilder(),
                        ImageConfig.getInstance().getImageRequestListener()) {
                    @Override
                    public RCTRoundImageView createViewInstance(ThemedReactContext mContext) {
                        RCTRoundImageView imageView =  super.createViewInstance(mContext);

                        // All three flags start false, so a view whose scene or bundle name cannot
                        // be found gets context and size override off and remote URI handling on.
                        boolean enableContext = false;
                        boolean overrideSize = false;
                        boolean handleRemoteUri = false;
                        try {
                            if (mContext != null
                                    && mContext.b() != null) {
                                IMRNScene scene = MRNSceneUtils.getSceneByRootTag(mContext.b().getRootViewTag());
                                if (scene != null) {
                                    String jsbundleName = scene.getJSBundleName();
                                    if (!TextUtils.isEmpty(jsbundleName)) {
                                        // Only names that split into exactly three parts on
                                        // underscores are checked, and the middle part is the
                                        // lookup key: "a_b_c" gives "b", while "a_b" or "a_b_c_d"
                                        // leaves all flags false.
                                        String[] splitName = jsbundleName.split("_");
                                        if (splitName != null && splitName.length == 3) {
                                            enableContext = ImageConfig.getInstance().isEnableContext(splitName[1]);
                                            overrideSize = ImageConfig.getInstance().isOverrideSize(splitName[1]);
                                            // Remote URIs count as disabled if either the middle
                                            // part or the full bundle name is listed.
                                            handleRemoteUri =
                                                    ImageConfig.getInstance().isRemoteUriDisabled(splitName[1])
                                                            || ImageConfig.getInstance().isRemoteUriDisabled(jsbundleName);
                                        }
                                    }
                                }
                            }
                            imageView.setEnableContext(enableContext);
                            imageView.setOverrideSize(overrideSize);
                            // The flag is inverted: handling stays on unless one of the checks
                            // above reported remote URIs as disabled.
                            imageView.setHandleRemoteUri(!handleRemoteUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return imageView;
                    }
                }
        );

        list.add(new PullRefreshManager() {
                     @Override
                     public PullRefreshViewGroup createViewInstance(ThemedReactContext mContext) {
                         // A view from the strategy provider takes priority; only a null result
                         // falls back to the default pull-refresh view.
                         PullRefreshViewGroup practiceViewGroup = MRNStrategyProvider.getProvider().createPullRefreshView(mContext);
                         if (practiceViewGroup != null) {
                             return practiceViewGroup;
                         }
                         return super.createViewInstance(mContext);
                     }
                 }
        );
        list.add(new PullRefreshHeaderLoadingViewManager());
        return list;
    }


    @Override
    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
        // Only "ImageLoader" yields a module and any other name returns null; this name must stay
        // in step with the single class listed in the info provider below.
        switch (name) {
            case "ImageLoader":
                return new ImageLoaderModule(reactContext);
            default:
                return null;
        }
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        return ModuleUtil.createModuleInfoProvider(new Class[]{ImageLoaderModule.class});
    }
}
