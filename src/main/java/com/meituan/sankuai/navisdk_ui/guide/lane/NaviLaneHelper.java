/*
 * Turns a NaviLaneInfo into a row of inflated single-lane views. For each lane,
 * resolveLaneImageKey reads a background bitmask, a recommended-arrow value and a secondary flag.
 * It counts the set bits of the mask to choose a lookup among the special (bit 4), empty, single,
 * double and triple tables. Each table returns an image name passed through
 * MNStyleManager.getNightImageName, or null. populateLanes sizes every item, picks a
 * position-dependent background that is lit when the lane is suggested, and loads the icon bitmap
 * through NaviImageLoader, hiding the icon when no name resolves.
 */
package com.meituan.sankuai.navisdk_ui.guide.lane;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.imageLoader.NaviImageLoader;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.tbt.model.NaviLaneInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviSingleLaneInfo;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;

public class NaviLaneHelper {

    /**
     * Shifts the wanted bit down to position 0 and masks it. For example, value 24 (binary 11000)
     * with pos 4 gives 24>>4 = 1, so true; with pos 2 it gives 6&1 = 0, so false.
     */
    private static boolean isBitSet(int value, int pos) {
        return ((value >> pos) & 1) == 1;
    }

    @NonNull
    private static String resolveSpecialLaneKey(int laneState, int arrowDirection, int secondaryFlag) {
        if (!isValidValue(arrowDirection)) {
            return MNStyleManager.getNightImageName("mtnv_lane_bg_1_6");
        }
        if (!isValueOne(secondaryFlag)) {
            return MNStyleManager.getNightImageName("mtnv_lane_fg_1_6_6");
        }
        switch (laneState) {
            case 1 << 4:
                if (arrowDirection == 1 << 4) {
                    return MNStyleManager.getNightImageName("mtnv_lane_fg_1_6_5");
                }
                break;
            case 24:
                if (arrowDirection == 24) {
                    return MNStyleManager.getNightImageName("mtnv_lane_fg_1_6_3");
                }
                break;
            case 20:
                if (arrowDirection == 20) {
                    return MNStyleManager.getNightImageName("mtnv_lane_fg_1_6_2");
                }
                break;
            case 18:
                if (arrowDirection == 18) {
                    return MNStyleManager.getNightImageName("mtnv_lane_fg_1_6_4");
                }
                break;
            case 17:
                if (arrowDirection == 17) {
                    return MNStyleManager.getNightImageName("mtnv_lane_fg_1_6_1");
                }
                break;
            default:
                break;
        }
        return null;
    }

    @NonNull
    private static String resolveSingleTurnKey(int laneState, int arrowDirection) {
        switch (laneState) {
            case 1 << 0:
                return isValidValue(arrowDirection)
                        ? MNStyleManager.getNightImageName("mtnv_lane_fg_1_1")
                        : MNStyleManager.getNightImageName("mtnv_lane_bg_1_1");
            case 1 << 1:
                return isValidValue(arrowDirection)
                        ? MNStyleManager.getNightImageName("mtnv_lane_fg_1_4")
                        : MNStyleManager.getNightImageName("mtnv_lane_bg_1_4");
            case 1 << 2:
                return isValidValue(arrowDirection)
                        ? MNStyleManager.getNightImageName("mtnv_lane_fg_1_2")
                        : MNStyleManager.getNightImageName("mtnv_lane_bg_1_2");
            case 1 << 3:
                return isValidValue(arrowDirection)
                        ? MNStyleManager.getNightImageName("mtnv_lane_fg_1_3")
                        : MNStyleManager.getNightImageName("mtnv_lane_bg_1_3");
            case 1 << 5:
                return isValidValue(arrowDirection)
                        ? MNStyleManager.getNightImageName("mtnv_lane_fg_1_7")
                        : MNStyleManager.getNightImageName("mtnv_lane_bg_1_7");
            case 1 << 6:
                return isValidValue(arrowDirection)
                        ? MNStyleManager.getNightImageName("mtnv_lane_fg_1_5")
                        : MNStyleManager.getNightImageName("mtnv_lane_bg_1_5");
            case 1 << 7:
                return isValidValue(arrowDirection)
                        ? MNStyleManager.getNightImageName("mtnv_lane_fg_1_8")
                        : MNStyleManager.getNightImageName("mtnv_lane_bg_1_8");
            case 1 << 8:
                return isValidValue(arrowDirection)
                        ? MNStyleManager.getNightImageName("mtnv_lane_fg_1_9")
                        : MNStyleManager.getNightImageName("mtnv_lane_bg_1_9");
            case 1 << 10:
                return isValidValue(arrowDirection)
                        ? MNStyleManager.getNightImageName("mtnv_lane_fg_1_10")
                        : MNStyleManager.getNightImageName("mtnv_lane_bg_1_10");
            default:
                return null;
        }
    }

    @NonNull
    private static String resolveDoubleTurnKey(int laneState, int arrowDirection) {
        switch (laneState) {
            case 3:
                if (isValidValue(arrowDirection)) {
                    if (arrowDirection == 1 << 0) return MNStyleManager.getNightImageName("mtnv_lane_fg_2_22_1");
                    if (arrowDirection == 1 << 1) return MNStyleManager.getNightImageName("mtnv_lane_fg_2_22_2");
                }
                return MNStyleManager.getNightImageName("mtnv_lane_bg_2_22");
            case 5:
                if (isValidValue(arrowDirection)) {
                    if (arrowDirection == 1 << 0) return MNStyleManager.getNightImageName("mtnv_lane_fg_2_20_1");
                    if (arrowDirection == 1 << 2) return MNStyleManager.getNightImageName("mtnv_lane_fg_2_20_2");
                }
                return MNStyleManager.getNightImageName("mtnv_lane_bg_2_20");
            case 6:
                if (isValidValue(arrowDirection)) {
                    if (arrowDirection == 1 << 2) return MNStyleManager.getNightImageName("mtnv_lane_fg_2_24_1");
                    if (arrowDirection == 1 << 1) return MNStyleManager.getNightImageName("mtnv_lane_fg_2_24_2");
                }
                return MNStyleManager.getNightImageName("mtnv_lane_bg_2_24");
            case 9:
                if (isValidValue(arrowDirection)) {
                    if (arrowDirection == 1 << 0) return MNStyleManager.getNightImageName("mtnv_lane_fg_2_21_1");
                    if (arrowDirection == 1 << 3) return MNStyleManager.getNightImageName("mtnv_lane_fg_2_21_2");
                }
                return MNStyleManager.getNightImageName("mtnv_lane_bg_2_21");
            case 10:
                if (isValidValue(arrowDirection)) {
                    if (arrowDirection == 1 << 3) return MNStyleManager.getNightImageName("mtnv_lane_fg_2_26_1");
                    if (arrowDirection == 1 << 1) return MNStyleManager.getNightImageName("mtnv_lane_fg_2_26_2");
                }
                return MNStyleManager.getNightImageName("mtnv_lane_bg_2_26");
            case 12:
                if (isValidValue(arrowDirection)) {
                    if (arrowDirection == 1 << 2) return MNStyleManager.getNightImageName("mtnv_lane_fg_2_28_1");
                    if (arrowDirection == 1 << 3) return MNStyleManager.getNightImageName("mtnv_lane_fg_2_28_2");
                }
                return MNStyleManager.getNightImageName("mtnv_lane_bg_2_28");
            case 65:
                if (isValidValue(arrowDirection)) {
                    if (arrowDirection == 1 << 0) return MNStyleManager.getNightImageName("mtnv_lane_fg_2_23_1");
                    if (arrowDirection == 1 << 6) return MNStyleManager.getNightImageName("mtnv_lane_fg_2_23_2");
                }
                return MNStyleManager.getNightImageName("mtnv_lane_bg_2_23");
            case 68:
                if (isValidValue(arrowDirection)) {
                    if (arrowDirection == 1 << 2) return MNStyleManager.getNightImageName("mtnv_lane_fg_2_25_1");
                    if (arrowDirection == 1 << 6) return MNStyleManager.getNightImageName("mtnv_lane_fg_2_25_2");
                }
                return MNStyleManager.getNightImageName("mtnv_lane_bg_2_25");
            case 72:
                if (isValidValue(arrowDirection)) {
                    if (arrowDirection == 1 << 3) return MNStyleManager.getNightImageName("mtnv_lane_fg_2_27_1");
                    if (arrowDirection == 1 << 6) return MNStyleManager.getNightImageName("mtnv_lane_fg_2_27_2");
                }
                return MNStyleManager.getNightImageName("mtnv_lane_bg_2_27");
            default:
                return null;
        }
    }

    @NonNull
    private static String resolveTripleTurnKey(int laneState, int arrowDirection) {
        switch (laneState) {
            case 7:
                if (isValidValue(arrowDirection)) {
                    if (arrowDirection == 1 << 0) return MNStyleManager.getNightImageName("mtnv_lane_fg_3_41_1");
                    if (arrowDirection == 1 << 2) return MNStyleManager.getNightImageName("mtnv_lane_fg_3_41_2");
                    if (arrowDirection == 1 << 1) return MNStyleManager.getNightImageName("mtnv_lane_fg_3_41_3");
                }
                return MNStyleManager.getNightImageName("mtnv_lane_bg_3_41");
            case 11:
                if (isValidValue(arrowDirection)) {
                    if (arrowDirection == 1 << 0) return MNStyleManager.getNightImageName("mtnv_lane_fg_3_42_1");
                    if (arrowDirection == 1 << 3) return MNStyleManager.getNightImageName("mtnv_lane_fg_3_42_2");
                    if (arrowDirection == 1 << 1) return MNStyleManager.getNightImageName("mtnv_lane_fg_3_42_3");
                }
                return MNStyleManager.getNightImageName("mtnv_lane_bg_3_42");
            case 13:
                if (isValidValue(arrowDirection)) {
                    if (arrowDirection == 1 << 0) return MNStyleManager.getNightImageName("mtnv_lane_fg_3_40_1");
                    if (arrowDirection == 1 << 2) return MNStyleManager.getNightImageName("mtnv_lane_fg_3_40_2");
                    if (arrowDirection == 1 << 3) return MNStyleManager.getNightImageName("mtnv_lane_fg_3_40_3");
                }
                return MNStyleManager.getNightImageName("mtnv_lane_bg_3_40");
            case 14:
                if (isValidValue(arrowDirection)) {
                    if (arrowDirection == 1 << 2) return MNStyleManager.getNightImageName("mtnv_lane_fg_3_43_1");
                    if (arrowDirection == 1 << 3) return MNStyleManager.getNightImageName("mtnv_lane_fg_3_43_2");
                    if (arrowDirection == 1 << 1) return MNStyleManager.getNightImageName("mtnv_lane_fg_3_43_3");
                }
                return MNStyleManager.getNightImageName("mtnv_lane_bg_3_43");
            case 69:
                if (isValidValue(arrowDirection)) {
                    if (arrowDirection == 1 << 0) return MNStyleManager.getNightImageName("mtnv_lane_fg_3_44_1");
                    if (arrowDirection == 1 << 2) return MNStyleManager.getNightImageName("mtnv_lane_fg_3_44_2");
                    if (arrowDirection == 1 << 6) return MNStyleManager.getNightImageName("mtnv_lane_fg_3_44_3");
                }
                return MNStyleManager.getNightImageName("mtnv_lane_bg_3_44");
            case 73:
                if (isValidValue(arrowDirection)) {
                    if (arrowDirection == 1 << 0) return MNStyleManager.getNightImageName("mtnv_lane_fg_3_45_1");
                    if (arrowDirection == 1 << 3) return MNStyleManager.getNightImageName("mtnv_lane_fg_3_45_2");
                    if (arrowDirection == 1 << 6) return MNStyleManager.getNightImageName("mtnv_lane_fg_3_45_3");
                }
                return MNStyleManager.getNightImageName("mtnv_lane_bg_3_45");
            case 76:
                if (isValidValue(arrowDirection)) {
                    if (arrowDirection == 1 << 2) return MNStyleManager.getNightImageName("mtnv_lane_fg_3_46_1");
                    if (arrowDirection == 1 << 3) return MNStyleManager.getNightImageName("mtnv_lane_fg_3_46_2");
                    if (arrowDirection == 1 << 6) return MNStyleManager.getNightImageName("mtnv_lane_fg_3_46_3");
                }
                return MNStyleManager.getNightImageName("mtnv_lane_bg_3_46");
            default:
                return null;
        }
    }

    @Nullable
    private static String resolveLaneImageKey(@NonNull NaviSingleLaneInfo laneInfo) {
        int laneState = laneInfo.getBackground();
        int arrowDirection = laneInfo.getRecommended();
        // The meet-time value is used only as the secondary flag of the special table.
        int secondaryFlag = laneInfo.getMeetTime();
        if (laneState == -1 && arrowDirection == -1) return null;
        int direction = countBits(laneState);
        if (isBit4Set(laneState)) return resolveSpecialLaneKey(laneState, arrowDirection, secondaryFlag);
        if (isEmptyLane(direction)) return resolveEmptyLaneKey(laneState);
        if (hasOneBit(direction)) return resolveSingleTurnKey(laneState, arrowDirection);
        if (hasTwoBits(direction)) return resolveDoubleTurnKey(laneState, arrowDirection);
        if (hasThreeBits(direction)) return resolveTripleTurnKey(laneState, arrowDirection);
        return null;
    }

    private static String resolveEmptyLaneKey(int laneState) {
        // A zero bit count implies laneState 0. So when called from resolveLaneImageKey this
        // returns the "mtnv_lane_bg_1_0" name.
        return laneState == 0
                ? MNStyleManager.getNightImageName("mtnv_lane_bg_1_0")
                : null;
    }

    private static int countBits(int value) {
        // The unsigned shift fills with zeros, so negative inputs stop after 32 steps; -1 counts
        // 32. For example, 72 (binary 1001000) counts 2.
        int count = 0;
        for (int v = value; v != 0; v >>>= 1) {
            if ((v & 1) == 1) count++;
        }
        return count;
    }

    private static boolean isEmptyLane(int bitCount) {
        return bitCount == 0;
    }

    private static boolean hasOneBit(int bitCount) {
        return bitCount == 1;
    }

    private static boolean hasTwoBits(int bitCount) {
        return bitCount == 2;
    }

    private static boolean hasThreeBits(int bitCount) {
        return bitCount == 3;
    }

    private static boolean isBit4Set(int laneState) {
        return isBitSet(laneState, 4);
    }

    private static boolean isValidValue(int value) {
        // Treats -1 and 2048 (1<<11) as "no arrow". Every other value, including 0, counts as
        // valid.
        return value != 1 << 11 && value != -1;
    }

    private static boolean isValueOne(int value) {
        return value == 1;
    }

    /**
     * Returns false without touching the container when laneInfo, its lane array or the container
     * is null. Otherwise it removes existing views, rebuilds them and returns true. Null entries
     * are skipped, but sizing and first/last positions still use the full array length and index.
     * So with a null entry, fewer views are added than the count used for sizing.
     */
    public static boolean populateLanes(ViewGroup container, NaviLaneInfo laneInfo, boolean newLaneIcon) {
        if (laneInfo == null) {
            return false;
        }
        NaviSingleLaneInfo[] laneData = laneInfo.getNaviSingleLaneInfos();
        if (laneData == null) {
            return false;
        }
        if (container == null) {
            return false;
        }
        container.removeAllViews();
        int laneCount = laneData.length;
        boolean isCentered = newLaneIcon;
        // Padding is adjusted only when newLaneIcon is false; otherwise the container keeps its
        // current padding. With five or more lanes, the left padding is 95 raw pixels, not
        // converted from dp.
        if (!isCentered) {
            boolean need = (laneCount >= 5);
            if (need) {
                container.setPadding(95, 0, 0, 0);
            } else {
                container.setPadding(0, 0, 0, 0);
            }
        }

        for (int index = 0; index < laneCount; index++) {
            NaviSingleLaneInfo laneInfoItem = laneData[index];
            if (laneInfoItem == null) continue;

            ViewGroup view = (ViewGroup) View.inflate(container.getContext(), ResourceProxy.LayoutId.mtnv_view_single_lane, null);
            View background = view.findViewById(ResourceProxy.ViewId.view_single_light);
            ImageView iconImage = view.findViewById(ResourceProxy.ViewId.iv_single_image);
            // 宽高
            int baseLaneWidthPx = PhoneUtils.dp2px(48.0F);
            int laneHeightPx = (int) PhoneUtils.getDimension(ResourceProxy.Dimens.mtnv_lane_line_height);

            LinearLayout.LayoutParams itemLayoutParams;
            // Up to four lanes, each item gets a fixed 48dp width and the dimension-resource
            // height.
            if (laneCount <= 4) {
                itemLayoutParams = new LinearLayout.LayoutParams(baseLaneWidthPx, laneHeightPx);
            } else {
                // From five lanes up, width 0 with weight 1 shares the container width equally,
                // and the height is scaled down: 5 gives 1.0, 6 gives 0.95, 7 gives 0.81, 8 gives
                // 0.71, and 9 or more give 0.69. For example, a 100px height with 7 lanes gives
                // (int)81.0 = 81px.
                float weightFactor;
                if (laneCount <= 5) {
                    weightFactor = 1.0F;
                } else if (laneCount == 6) {
                    weightFactor = 0.95F;
                } else if (laneCount == 7) {
                    weightFactor = 0.81F;
                } else if (laneCount == 8) {
                    weightFactor = 0.71F;
                } else {
                    weightFactor = 0.69F;
                }

                int distributedWidth = 0;
                int adjustedHeight = (int) (laneHeightPx * weightFactor);
                float layoutWeight = 1.0F;

                itemLayoutParams = new LinearLayout.LayoutParams(
                        distributedWidth,
                        adjustedHeight,
                        layoutWeight
                );
            }

            String iconResourceName = resolveLaneImageKey(laneInfoItem);
            // The suggest flag picks the lit or normal variant. A lone lane gets the single shape;
            // otherwise index 0 gets the left shape, the last index the right shape, and all
            // others the middle shape.
            boolean isRecommended = laneInfoItem.getSuggest();

            // 背景资源
            if (laneCount == 1) {
                background.setBackgroundResource(MNStyleManager.getNightDrawableId(
                        isRecommended
                                ? ResourceProxy.DrawableXml.mtnv_lane_background_light_single
                                : ResourceProxy.DrawableXml.mtnv_lane_background_normal_single
                ));
            } else if (index == 0) {
                background.setBackgroundResource(MNStyleManager.getNightDrawableId(
                        isRecommended
                                ? ResourceProxy.DrawableXml.mtnv_lane_background_light_left
                                : ResourceProxy.DrawableXml.mtnv_lane_background_normal_left
                ));
            } else if (index == laneCount - 1) {
                background.setBackgroundResource(MNStyleManager.getNightDrawableId(
                        isRecommended
                                ? ResourceProxy.DrawableXml.mtnv_lane_background_light_right
                                : ResourceProxy.DrawableXml.mtnv_lane_background_normal_right
                ));
            } else {
                background.setBackgroundResource(MNStyleManager.getNightDrawableId(
                        isRecommended
                                ? ResourceProxy.DrawableXml.mtnv_lane_background_light_middle
                                : ResourceProxy.DrawableXml.mtnv_lane_background_normal_middle
                ));
            }

            // Without an image name, the icon is hidden and its bitmap cleared, while the lane
            // background still shows.
            if (iconResourceName != null) {
                iconImage.setVisibility(View.VISIBLE);
                Bitmap bitmap = NaviImageLoader.getBitmap(iconResourceName);
                iconImage.setImageBitmap(bitmap);
            } else {
                iconImage.setVisibility(View.GONE);
                iconImage.setImageBitmap(null);
            }

            // The weights above take effect only when the container is a LinearLayout.
            container.addView(view, itemLayoutParams);
        }

        container.requestLayout();
        return true;
    }


}
