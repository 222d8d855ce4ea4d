/*
 * Holds the inputs for one controller script (name, source, JSON data, size in dp, extra data),
 * runs that script on the JS engine thread to build a PicassoVCHost, and reports whether the host
 * computed a non-null model. compute and computeBatch wrap Observables whose work, initHost, runs
 * on the JS thread's looper and whose results arrive on the main thread; the deprecated listener
 * variants subscribe to the same Observables directly. Each initHost call replaces any earlier
 * host, so the host, and the callbacks set on it, always belong to the latest compute. Instances
 * can also travel through a Parcel, either in an anchored field format or through a
 * caller-supplied SerializeHandler.
 */
package com.dianping.picassocontroller.vc;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoTextUtils;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.rx.PicassoObservable;
import com.dianping.picassocontroller.jse.PicassoJSEngineManager;
import com.dianping.picassocontroller.monitor.AnchorEntry;
import com.dianping.picassocontroller.monitor.ExceptionCatcher;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class PicassoVCInput implements Parcelable {
    public String jsName;
    public String jsContent;
    public String jsonData;
    public int width;
    public int height;
    public Throwable error;
    public JSONObject extraData;
    //compute成功后，该值为true
    public boolean succeeded;

    public PicassoVCHost host;
    private PicassoModel model;

    private PicassoVCHost.onReceiveMsgListener receiveMsgListener;
    private ExceptionCatcher exceptionCatcher;
    private AnchorEntry anchorEntry = new AnchorEntry();

    private SerializeHandler serializeHandler;

    public PicassoVCInput() {

    }

    /**
     * succeeded and error are reset when the Observable is built, not when it is subscribed, so a
     * built but unsubscribed Observable already clears the previous result; the actual work waits
     * for subscription.
     */
    private Observable<PicassoVCInput> computeObservable(final Context context) {
        this.succeeded = false;
        this.error = null;
        Observable<PicassoVCInput> vcInputObservable = Observable.create(new Observable.OnSubscribe<PicassoVCInput>() {
            @Override
            public void call(final Subscriber<? super PicassoVCInput> subscriber) {
                // The fallback catcher routes engine exceptions to this subscriber, but it is only
                // created when no catcher is set and it is stored in the field, so later computes
                // keep reporting to this first subscriber unless setExceptionCatcher replaces it.
                if (exceptionCatcher == null) {
                    exceptionCatcher = new ExceptionCatcher() {
                        @Override
                        public void onException(Exception exception) {
                            subscriber.onError(exception);
                        }
                    };
                }
                initHost(context);
                if (succeeded) {
                    subscriber.onNext(PicassoVCInput.this);
                } else {
                    subscriber.onError(new Throwable("Result is null,check error"));
                }
                subscriber.onCompleted();
            }
        });
        // subscribeOn moves initHost onto the JS engine thread, where the host is created and the
        // script runs; observeOn hands the result back to the main thread.
        return vcInputObservable.subscribeOn(AndroidSchedulers.from(PicassoJSEngineManager.getInstance(context).getJSEngine().getJSThread().getLooper()))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Hosts are built one after another in array order on the JS thread, and the whole array is
     * then emitted as a list whether or not each item succeeded, so callers must check each item's
     * succeeded flag; an empty array emits an empty list.
     */
    private static Observable<List<PicassoVCInput>> createBatchObservable(final Context context, final PicassoVCInput[] inputArray) {
        Observable<List<PicassoVCInput>> vcInputObservable = Observable.create(new Observable.OnSubscribe<List<PicassoVCInput>>() {
            @Override
            public void call(Subscriber<? super List<PicassoVCInput>> subscriber) {
                for (PicassoVCInput vcInput : inputArray) {
                    vcInput.initHost(context);
                }
                subscriber.onNext(Arrays.asList(inputArray));
                subscriber.onCompleted();
            }
        });
        return vcInputObservable.subscribeOn(AndroidSchedulers.from(PicassoJSEngineManager.getInstance(context).getJSEngine().getJSThread().getLooper()))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Checks run in a fixed order: missing context, then the debug-only name alert, then empty
     * script content. Each failure leaves succeeded false, reports to the catcher only if one is
     * set, and returns before any host is built.
     */
    private void initHost(Context context) {
        if (context == null) {
            if (exceptionCatcher != null) {
                exceptionCatcher.onException(new Exception("VCInput Context is null"));
            }
            this.succeeded = false;
            return;
        }
        // The alert is only shown in a debug environment, and only when script content exists but
        // has no name.
        if (TextUtils.isEmpty(jsName) && !TextUtils.isEmpty(jsContent) && PicassoEnvironment.getPicassoEnvironment(context).isDebug) {
            showJsNameAlert(context);
        }
        if (TextUtils.isEmpty(jsContent)) {
            if (exceptionCatcher != null) {
                exceptionCatcher.onException(new Exception("Js content is null"));
            }
            this.succeeded = false;
            return;
        }
        // A null jsonData becomes an empty object, and malformed JSON also falls back to an empty
        // object, so bad data never stops the compute.
        if (jsonData == null) {
            jsonData = "{}";
        }
        JSONObject jsData;
        try {
            jsData = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
            jsData = new JSONObject();
        }
        // width and height are converted from dp to px and then back through px2dip before going
        // into the layout data with extraData.
        float dpWidth = PicassoUtils.dp2px(context, width);
        float dpHeight = PicassoUtils.dp2px(context, height);
        JSONObject layoutData = new JSONBuilder()
                .put("width", PicassoTextUtils.px2dip(context, dpWidth))
                .put("height", PicassoTextUtils.px2dip(context, dpHeight))
                .put("extraData", extraData).toJSONObject();
        // The old host is destroyed before it is replaced, so computing the same input twice
        // leaves only one live host.
        if (host != null) {
            host.destroy();
        }
        host = new PicassoVCHost(context,
                jsContent,
                jsData,
                layoutData,
                jsName);
        host.setVCState(2);
        host.setOnReceiveMsgListener(receiveMsgListener);
        host.setExceptionCatcher(exceptionCatcher);
        // The load event is dispatched before computeModel, so the script's load handling runs
        // before the model is computed.
        host.callControllerMethod(PicassoVCMethods.DISPATCH_ON_LOAD);
        host.model = host.computeModel();
        // After a compute, the computed model lives only on host.model; the local field, filled
        // only when reading from a Parcel, is cleared, so getModel returns null here while
        // writeFieldsToParcel still writes the host's model.
        model = null;
        succeeded = !host.model.isNull();
    }

    private void showJsNameAlert(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("当前页面有PicassoVCInput未设置jsName，麻烦添加下 ！！！");
        builder.show();
    }

    /**
     * Events sent before the first successful compute are dropped, because no host exists yet.
     */
    public void dispatchEvent(String event, JSONObject params) {
        if (host != null) {
            host.dispatchEvent(event, params);
        }
    }

    public void destroy() {
        if (host != null) {
            host.destroy();
        }
    }

    public PicassoObservable<PicassoVCInput> compute(Context context) {
        return PicassoObservable.createObservable(computeObservable(context));
    }

    public static PicassoObservable<List<PicassoVCInput>> computeBatch(Context context, PicassoVCInput[] inputArray) {
        return PicassoObservable.createObservable(createBatchObservable(context, inputArray));
    }

    /**
     * On failure the listener receives succeeded, which is false because it was reset when the
     * Observable was built, together with the error message.
     */
    @Deprecated
    public void computeWithListener(Context context, final PicassoVCHost.ComputerCompleteListener listener) {
        computeObservable(context).subscribe(new Subscriber<PicassoVCInput>() {
            @Override
            public void onCompleted() {
                listener.onComplete(succeeded, "Compute Success");
            }

            @Override
            public void onError(Throwable e) {
                listener.onComplete(succeeded, e.getMessage());
            }

            @Override
            public void onNext(PicassoVCInput picassoVCInput) {

            }
        });
    }

    /**
     * Success is reported only when every input succeeded; the loop stops at the first failure and
     * reports a generic message, and an empty array reports success with a null message.
     */
    @Deprecated
    public static void computeBatchWithListener(Context context, final PicassoVCInput[] inputArray, final PicassoVCHost.ComputerCompleteListener listener) {
        createBatchObservable(context, inputArray).subscribe(new Subscriber<List<PicassoVCInput>>() {
            @Override
            public void onCompleted() {
                boolean success = true;
                String msg = null;
                for (PicassoVCInput vcInput : inputArray) {
                    if (!vcInput.isSucceeded()) {
                        success = false;
                        msg = "Error occurred";
                        break;
                    }
                }
                listener.onComplete(success, msg);
            }

            @Override
            public void onError(Throwable e) {
                listener.onComplete(false, e.getMessage());
            }

            @Override
            public void onNext(List<PicassoVCInput> picassoVCInputs) {

            }
        });
    }

    /**
     * Both setters store the callback for the next initHost and also push it to the current host,
     * so it takes effect without recomputing.
     */
    public void setExceptionCatcher(ExceptionCatcher exceptionCatcher) {
        this.exceptionCatcher = exceptionCatcher;
        if (host != null) {
            host.setExceptionCatcher(exceptionCatcher);
        }
    }

    public void setReceiveMsgListener(PicassoVCHost.onReceiveMsgListener receiveMsgListener) {
        this.receiveMsgListener = receiveMsgListener;
        if (host != null) {
            host.setOnReceiveMsgListener(receiveMsgListener);
        }
    }

    public PicassoModel getModel() {
        return model;
    }

    @Deprecated
    public boolean isSucceeded() {
        return succeeded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setSerializeHandler(SerializeHandler serializeHandler) {
        this.serializeHandler = serializeHandler;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A handler replaces the anchored format entirely, while reading always goes through the
        // Parcel constructor, so a handler must write data in a format that constructor can read.
        if (serializeHandler != null) {
            serializeHandler.serialize(this, dest, flags);
        } else {
            writeFieldsToParcel(dest, flags);
        }
    }

    // 每个字段前写入一个锚点值，以 -1 结束
    private void writeFieldsToParcel(Parcel dest, int flags) {
        // The host's computed model takes priority, and the model read from an earlier Parcel is
        // used only when no host exists.
        PicassoModel data = model;
        if (host != null) {
            data = host.model;
        }
        dest.writeInt(31371);
        dest.writeString(this.jsName);
        dest.writeInt(49115);
        dest.writeString(this.jsContent);
        dest.writeInt(40114);
        dest.writeString(this.jsonData);
        dest.writeInt(11718);
        dest.writeInt(this.width);
        dest.writeInt(37159);
        dest.writeInt(this.height);
        dest.writeInt(31638);
        dest.writeByte(this.succeeded ? (byte) 1 : (byte) 0);
        dest.writeInt(7259);
        dest.writeParcelable(data, flags);
        dest.writeInt(61579);
        // A null extraData is written as an empty string, which the reader treats as absent
        // because it only parses non-empty text.
        dest.writeString(extraData == null ? "" : extraData.toString());
        dest.writeInt(-1);
    }

    /**
     * extraData is only parsed when the -1 terminator is reached, so a Parcel that runs out of
     * data before -1 leaves extraData null; malformed JSON leaves it null too.
     */
    protected PicassoVCInput(Parcel in) {
        String extraDataStr = null;
        // Reads anchor and value pairs until -1. Fields whose anchor never appears keep their
        // defaults. Reading also stops at the end of the parcel data.
        while (in.dataAvail() > 0) {
            int anchor = in.readInt();
            switch (anchor) {
                case -1:
                    if (!TextUtils.isEmpty(extraDataStr)) {
                        try {
                            extraData = new JSONObject(extraDataStr);
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                case 31371:
                    this.jsName = in.readString();
                    break;
                case 49115:
                    this.jsContent = in.readString();
                    break;
                case 40114:
                    this.jsonData = in.readString();
                    break;
                case 11718:
                    this.width = in.readInt();
                    break;
                case 37159:
                    this.height = in.readInt();
                    break;
                case 31638:
                    this.succeeded = in.readByte() != 0;
                    break;
                case 7259:
                    this.model = in.readParcelable(PicassoModel.class.getClassLoader());
                    break;
                case 61579:
                    extraDataStr = in.readString();
                    break;
            }
        }
    }

    /**
     * Required by Parcelable; it rebuilds instances through the anchored-read constructor.
     */
    public static final Creator<PicassoVCInput> CREATOR = new Creator<PicassoVCInput>() {
        @Override
        public PicassoVCInput createFromParcel(Parcel source) {
            return new PicassoVCInput(source);
        }

        @Override
        public PicassoVCInput[] newArray(int size) {
            return new PicassoVCInput[size];
        }
    };

    /**
     * Lets a caller take over writeToParcel for an instance.
     */
    public interface SerializeHandler {
        void serialize(PicassoVCInput vcInput, Parcel dest, int flags);
    }
}
