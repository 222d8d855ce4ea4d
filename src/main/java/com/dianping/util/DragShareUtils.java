/*
 * Starts system drag-and-drop of share text, or of text plus link metadata, from a view. A drag
 * starts either on a gesture reported by DragStartHelper or at once at a given pivot. Each path
 * draws a shadow at 0.7 scale around the touch or pivot point, wraps the text in ClipData and
 * calls startDragAndDrop with the global flags, returning false on any exception. Below API 24
 * nothing is attached and the immediate variants return false. A separate check decides support
 * from the manufacturer, a system property or ViewUtils.
 */
package com.dianping.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;

import java.lang.reflect.Method;
import java.util.Date;

public class DragShareUtils {
    public static final String TEXT_INFO_KEY = "TEXT_INFO";

    /**
     * Returns true only when Build.MANUFACTURER matches the checked name case-insensitively, the
     * SDK is API 29 or newer, and either the property's first character is a digit of 3 or more or
     * ViewUtils.isDragShareSupported agrees; any reflection or parse failure returns false.
     */
    public static boolean isHuaweiDragSupported(Context context) {
        try {
            if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // SystemProperties is hidden from the public SDK, so its two-argument get(key,
                // default) is found by reflection; if several two-argument get methods are listed,
                // the last one wins.
                final Class<?> clazz = Class.forName("android.os.SystemProperties");
                final Method[] methods = clazz.getMethods();
                Method method = null;
                for (Method m : methods) {
                    if (m.getName().equals("get") && m.getParameterTypes().length == 2) {
                        method = m;
                    }
                }
                if (method != null) {
                    // get is static, hence the null receiver.
                    String platformVersion = (String) method.invoke(null, "hw_sc.build.platform.version", "");
                    // Example: a value starting with "3" passes, while a non-digit first character
                    // skips to the ViewUtils check.
                    if (!platformVersion.isEmpty() && Character.isDigit(platformVersion.charAt(0))
                            && Integer.parseInt(platformVersion.substring(0, 1)) >= 3) {
                        return true;
                    }
                }
                if (ViewUtils.isDragShareSupported(context)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Attaches a DragStartHelper so that a long click or mouse drag on view drags a shadow of
     * dragView instead; below API 24 it returns without attaching. The listener is asked for text
     * at each drag start, and empty text cancels that drag.
     */
    public static void startDragWithOffset(final View view, final View dragView, final DragShareListener shareListener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        DragStartHelper.OnDragStartListener onDragStartListener = new DragStartHelper.OnDragStartListener() {
            @Override
            public boolean onDragStart(View v, final DragStartHelper helper) {
                View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(dragView) {
                    @Override
                    public void onDrawShadow(Canvas canvas) {
                        Point point = new Point(0, 0);
                        helper.fillDownPoint(point);
                        int[] anchorLoc = new int[2];
                        int[] dragLoc = new int[2];
                        view.getLocationInWindow(anchorLoc);
                        dragView.getLocationInWindow(dragLoc);
                        // Moves the down point from view's coordinates into dragView's so the
                        // scale pivots under the pointer. Example: view at (100, 200), dragView at
                        // (80, 150) and down at (10, 10) give (30, 60).
                        point.offset(anchorLoc[0] - dragLoc[0], anchorLoc[1] - dragLoc[1]);
                        // save and restore confine the scale to this one shadow drawing.
                        canvas.save();
                        //缩放
                        float scale = 0.7f;
                        canvas.scale(scale, scale, point.x, point.y);
                        super.onDrawShadow(canvas);
                        canvas.restore();
                    }

                    @Override
                    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
                        // The default sets the shadow size to dragView's bounds and the touch
                        // point to its center; the center is then replaced by the down point,
                        // corrected by the same offset as in onDrawShadow.
                        super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);

                        int[] anchorLocation = new int[2];
                        view.getLocationInWindow(anchorLocation);
                        int anchorScreenLeft = anchorLocation[0];
                        int anchorScreenTop = anchorLocation[1];

                        int[] dragViewLocation = new int[2];
                        dragView.getLocationInWindow(dragViewLocation);
                        int dragViewScreenLeft = dragViewLocation[0];
                        int dragViewScreenTop = dragViewLocation[1];

                        helper.fillDownPoint(outShadowTouchPoint);
                        //修正偏差
                        outShadowTouchPoint.x += (anchorScreenLeft - dragViewScreenLeft);
                        outShadowTouchPoint.y += (anchorScreenTop - dragViewScreenTop);
                    }
                };
                // The extras bundle only carries a start-time note under TEXT_INFO_KEY; the
                // dragged payload is the single plain-text item.
                ClipDescription clipDescription = new ClipDescription("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
                final PersistableBundle extras = new PersistableBundle(1);
                extras.putString(TEXT_INFO_KEY, "Drag Started at " + new Date());
                clipDescription.setExtras(extras);

                String text = shareListener.getShareText();
                if (TextUtils.isEmpty(text)) {
                    // Returning false reports that no drag started, so DragStartHelper does not
                    // consume the gesture.
                    return false;
                }
                ClipData.Item item = new ClipData.Item(text);
                ClipData dragData = new ClipData(clipDescription, item);
                // DRAG_FLAG_GLOBAL lets the drop land in other apps' windows;
                // DRAG_FLAG_GLOBAL_URI_READ grants read access to content URIs in the clip.
                int flag = View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ;
                try {
                    // A thrown exception is reported as false, like a refused drag.
                    return v.startDragAndDrop(dragData, dragShadowBuilder, null, flag);
                } catch (Exception e) {
                    return false;
                }
            }
        };
        DragStartHelper dragStartHelper = new DragStartHelper(view, onDragStartListener);
        dragStartHelper.attach();
    }

    /**
     * Same gesture wiring as startDragWithOffset, but the shadow is the touched view itself, so
     * the down point needs no coordinate correction.
     */
    public static void startDrag(final View view, final DragShareListener shareListener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        DragStartHelper.OnDragStartListener onDragStartListener = new DragStartHelper.OnDragStartListener() {
            @Override
            public boolean onDragStart(View v, final DragStartHelper helper) {
                View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(v) {
                    @Override
                    public void onDrawShadow(Canvas canvas) {
                        Point point = new Point(0, 0);
                        helper.fillDownPoint(point);
                        canvas.save();
                        //缩放
                        float scale = 0.7f;
                        canvas.scale(scale, scale, point.x, point.y);
                        super.onDrawShadow(canvas);
                        canvas.restore();
                    }

                    @Override
                    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
                        super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
                        helper.fillDownPoint(outShadowTouchPoint);
                    }
                };
                ClipDescription clipDescription = new ClipDescription("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
                final PersistableBundle extras = new PersistableBundle(1);
                extras.putString(TEXT_INFO_KEY, "Drag Started at " + new Date());
                clipDescription.setExtras(extras);

                String text = shareListener.getShareText();
                if (TextUtils.isEmpty(text)) {
                    return false;
                }

                ClipData.Item item = new ClipData.Item(text);
                ClipData dragData = new ClipData(clipDescription, item);
                int flag = View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ;
                try {
                    return v.startDragAndDrop(dragData, dragShadowBuilder, null, flag);
                } catch (Exception e) {
                    return false;
                }
            }
        };
        DragStartHelper dragStartHelper = new DragStartHelper(view, onDragStartListener);
        dragStartHelper.attach();
    }

    /**
     * Starts a drag immediately instead of waiting for a gesture, with the shadow scaled around
     * and anchored at the caller's pivot in view coordinates; text is not checked for emptiness
     * here. Returns false below API 24 or on failure.
     */
    public static boolean startDragAt(final View view, final String text, final int pivotX, final int pivotY) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }

        final View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(view) {
            @Override
            public void onDrawShadow(Canvas canvas) {
                canvas.save();
                //缩放
                float scale = 0.7f;
                canvas.scale(scale, scale, pivotX, pivotY);
                super.onDrawShadow(canvas);
                canvas.restore();
            }

            @Override
            public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
                super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
                outShadowTouchPoint.x = pivotX;
                outShadowTouchPoint.y = pivotY;
            }
        };
        ClipDescription clipDescription = new ClipDescription("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
        final PersistableBundle extras = new PersistableBundle(1);
        extras.putString(TEXT_INFO_KEY, "Drag Started at " + new Date());
        clipDescription.setExtras(extras);
        ClipData.Item item = new ClipData.Item(text);
        ClipData dragData = new ClipData(clipDescription, item);
        int flag = View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ;
        try {
            return view.startDragAndDrop(dragData, dragShadowBuilder, null, flag);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Metadata for startShareDrag; thumbnail must be non-null, since its size is read
     * unconditionally.
     */
    public static class DragData {
        public String title;
        public String description;
        public String linkUrl;
        public Bitmap thumbnail;
    }

    /**
     * Drags text plus a metadata Intent describing the shared item. The Intent item is added only
     * on API 26 and newer, where ClipData.addItem(ContentResolver, Item) exists, so older devices
     * send the text alone. The app icon resource must be a BitmapDrawable, since it is cast
     * directly.
     */
    public static boolean startShareDrag(final View view, final String text, final DragData dragData, final int pivotX, final int pivotY) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }

        final View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(view) {
            @Override
            public void onDrawShadow(Canvas canvas) {
                canvas.save();
                //缩放
                float scale = 0.7f;
                canvas.scale(scale, scale, pivotX, pivotY);
                super.onDrawShadow(canvas);
                canvas.restore();
            }

            @Override
            public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
                super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
                outShadowTouchPoint.x = pivotX;
                outShadowTouchPoint.y = pivotY;
            }
        };
        // The Intent is not launched here; it only holds the title, description, link, thumbnail
        // and icon as extras inside the clip.
        final Intent metadataIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sampleapp://empty"));

        metadataIntent.putExtra("AppName", "示例应用");
        metadataIntent.putExtra("Title", dragData.title);
        metadataIntent.putExtra("Description", dragData.description);
        metadataIntent.putExtra("LinkUrl", dragData.linkUrl);

        // 缩略图超过100*100时按比例缩小
        if (dragData.thumbnail.getWidth() > 100 || dragData.thumbnail.getHeight() > 100) {
            // The smaller ratio makes both sides fit within 100 while keeping the aspect ratio: a
            // 400x200 bitmap gives min(0.25, 0.5) = 0.25 and becomes 100x50.
            float rate = Math.min(100.f / dragData.thumbnail.getWidth(), 100.f / dragData.thumbnail.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(rate, rate);
            Bitmap thumbImg = Bitmap.createBitmap(dragData.thumbnail, 0, 0,
                    dragData.thumbnail.getWidth(), dragData.thumbnail.getHeight(),
                    matrix, false);
            metadataIntent.putExtra("ThumbData", thumbImg);
        } else {
            metadataIntent.putExtra("ThumbData", dragData.thumbnail);
        }
        metadataIntent.putExtra("AppIcon", ((BitmapDrawable) view.getContext().getResources().getDrawable(
                        R.drawable.drag_share_icon
                )).getBitmap()
        );
        // The plain-text item comes first, so a receiver reading only item 0 gets the text.
        ClipData clipData = ClipData.newPlainText("MeetimeLabel", text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            clipData.addItem(null, new ClipData.Item(metadataIntent));
        }

        int flag = View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ;
        try {
            return view.startDragAndDrop(clipData, dragShadowBuilder, null, flag);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Called at each drag start, so the text can reflect state at that moment; empty text aborts
     * drags started through DragStartHelper.
     */
    public interface DragShareListener {

        String getShareText();
    }
}
