/*
 * Static helpers that turn scroll and drag events from a bounce-capable view into named actions on
 * a PicassoModel. Each helper returns early on null inputs and fires only when
 * PicassoAction.hasAction reports the action. Helpers that take a BaseBounceView also need it to
 * implement PicassoScrollInterface, which supplies the payload (end-drag data, scroll data,
 * scroll-end data or visible items). onScroll and onScrollEnd each have two overloads: one reads
 * its payload from the view, the other builds it from raw floats.
 */
package com.dianping.picasso.view;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoAction;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.widget.BaseBounceView;

import org.json.JSONException;
import org.json.JSONObject;

public class PicassoScrollActionHelper {
    public static void callOnDirectionChangeAction(PicassoModel target,String direction) {
        if (target == null) {
            return;
        }
        if (PicassoAction.hasAction(target, "onDirectionChange")) {
            PicassoAction.callAction(target, "onDirectionChange", new JSONBuilder().put("direction",direction).toJSONObject());
        }
    }

    public static void callOnEndDraggingAction(BaseBounceView picassoViewWrapper,PicassoModel target, float velocityX, float velocityY) {
        if (picassoViewWrapper==null||target == null) {
            return;
        }
        if (PicassoAction.hasAction(target, "onEndDragging")&&picassoViewWrapper instanceof PicassoScrollInterface) {
            JSONObject data = new JSONObject();
            try {
				// The empty object made above is replaced by the view's own end-drag payload, so
				// the x and y adjustments below update that object.
				data = ((PicassoScrollInterface)picassoViewWrapper).getEndDragData();
                // The view's bounce offset is passed through px2dp and added to the x value the
                // view reported, so the reported position includes any bounce displacement.
                data.put("x", data.getDouble("x")+PicassoUtils.px2dp(picassoViewWrapper.getContext(),picassoViewWrapper.getBounceX()));
                data.put("y", data.getDouble("y")+PicassoUtils.px2dp(picassoViewWrapper.getContext(),picassoViewWrapper.getBounceY()));

                JSONObject velocity = new JSONObject();
                // Velocity is converted with px2dp and negated, so its sign is the opposite of the
                // incoming velocityX/velocityY.
                velocity.put("x", -PicassoUtils.px2dp(picassoViewWrapper.getContext(),velocityX));
                velocity.put("y", -PicassoUtils.px2dp(picassoViewWrapper.getContext(),velocityY));

                data.put("velocity", velocity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs even if a put above threw, so the action may get a partly filled payload.
            PicassoAction.callAction(target, "onEndDragging", data);
        }
    }

    public static void callOnPullDownAction(PicassoModel target) {
        if (target == null) {
            return;
        }
        if (PicassoAction.hasAction(target, "onPullDown")) {
            // No payload is sent; the action only signals that a pull-down happened.
            PicassoAction.callAction(target, "onPullDown", null);
        }
    }


    public static void callOnScrollAction(BaseBounceView picassoViewWrapper,PicassoModel target) {
        if (picassoViewWrapper==null||target == null) {
            return;
        }
        // The first scroll callback after layout is swallowed and the flag is cleared, so only
        // later scrolls reach onScroll.
        if (picassoViewWrapper.isFirstLayout()) {
            picassoViewWrapper.setFirstLayout(false);
            return;
        }
        if (PicassoAction.hasAction(target, "onScroll") && picassoViewWrapper instanceof PicassoScrollInterface) {
            PicassoAction.callAction(target, "onScroll",((PicassoScrollInterface)picassoViewWrapper).getOnScrollData());
        }
    }

    public static void callOnScrollEndAction(BaseBounceView picassoViewWrapper,PicassoModel target) {
        if (picassoViewWrapper==null||target == null) {
            return;
        }
        if (PicassoAction.hasAction(target, "onScrollEnd")&&picassoViewWrapper instanceof PicassoScrollInterface) {
            PicassoAction.callAction(target, "onScrollEnd", ((PicassoScrollInterface)picassoViewWrapper).getScrollEndData());
        }
    }

    public static void callOnStartDragAction(PicassoModel target) {
        if (target == null) {
            return;
        }

        // A drag start is reported under the action name onScrollStart.
        if (PicassoAction.hasAction(target, "onScrollStart")) {
            PicassoAction.callAction(target, "onScrollStart", null);
        }
    }


    /**
     * The two floats are stored under "offset", not "velocity", and visibleItems is added only
     * when the view implements PicassoScrollInterface.
     */
    public static void callOnScrollEndAction(BaseBounceView picassoViewWrapper,PicassoModel target, float velocityX, float velocityY) {
        if (target == null || picassoViewWrapper==null) {
            return;
        }

        if (!PicassoAction.hasAction(target, "onScrollEnd")) {
            return;
        }

        JSONObject data = new JSONObject();
        try {

            JSONObject offset = new JSONObject();
            offset.put("x",velocityX);
            offset.put("y",velocityY);
            data.put("offset",offset);

            if(picassoViewWrapper instanceof PicassoScrollInterface){
                data.put("visibleItems", ((PicassoScrollInterface)picassoViewWrapper).getVisibleItems());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally{
            // Because this is in finally, onScrollEnd fires even when building the payload threw,
            // possibly with only the offset filled in.
            PicassoAction.callAction(target, "onScrollEnd", data);
        }

    }

    /**
     * Unlike the end-drag payload, these floats are sent as given, with no px2dp conversion and no
     * sign flip, plus whether a drag is in progress.
     */
    public static void callOnScrollAction(PicassoModel target,float velocityX, float velocityY,boolean isDragging){
        if (target == null) {
            return;
        }
        if (PicassoAction.hasAction(target, "onScroll")) {
            JSONObject data = new JSONObject();
            try {
                data.put("x",velocityX);
                data.put("y",velocityY);
                data.put("isDragging",isDragging);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PicassoAction.callAction(target,"onScroll",data);
        }
    }
}
