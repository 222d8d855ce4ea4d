/*
 * Hosts one DynamicModuleView inside a DMMarginView, creating it from the first item data it
 * receives and then updating it in place on each refresh. Measurement passes the parent's sizes on
 * with UNSPECIFIED mode, so the content is measured at its natural size.
 */
package com.dianping.shield.dynamic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dianping.shield.dynamic.objects.DynamicModuleView;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;

public class DMWrapperView extends DMMarginView{

    private boolean clipChildren = true;
    private DynamicModuleView moduleView;

    public DMWrapperView(Context context) {
        this(context, null);
    }

    public DMWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The module view is built only on the first call; later calls return that same instance
     * whatever data they pass, so the view made from the first data stays for the life of this
     * wrapper. If its getView() is null, nothing is added.
     */
    public DynamicModuleView getOrCreateModuleView(Object additionInfo, DynamicModuleViewItemData data){
        if(moduleView == null){
            moduleView = DynamicModuleView.createInstance(data);
            moduleView.initView(additionInfo, getContext(), data);
            if(moduleView.getView() != null) {
                addView(moduleView.getView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
        return moduleView;
    }

    /**
     * Passes null additionInfo, which reaches initView only when this call is the one that creates
     * the module view.
     */
    public View getContentView(DynamicModuleViewItemData data){
        return getOrCreateModuleView(null, data).getView();
    }

    public void refresh(Object additionInfo, DynamicModuleViewItemData data){
        DynamicModuleView dynamicModuleView = getOrCreateModuleView(additionInfo, data);
        // With null data the module view is still created but not updated; each update's duration
        // in milliseconds is logged with the item identifier.
        if(data != null) {
            long test = System.currentTimeMillis();
            dynamicModuleView.updateView(additionInfo, data);
            Log.e("Test refresh", data.identifier + ":" + String.valueOf(System.currentTimeMillis() - test));
        }
    }

    public boolean isClipChildren(){
        return clipChildren;
    }

    @Override
    public  void setClipChildren(boolean clipChildren){
        super.setClipChildren(clipChildren);
        // Keeps the value so that isClipChildren can report it.
        this.clipChildren = clipChildren;
    }

    // 宽高均按 UNSPECIFIED 测量，不限制内容尺寸
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size is kept: for example, an EXACTLY 300 px width spec becomes UNSPECIFIED 300
        // px.
        int newHeight = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.UNSPECIFIED);
        int newWidth = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.UNSPECIFIED);
        super.onMeasure(newWidth, newHeight);
    }
}
