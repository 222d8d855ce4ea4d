/*
 * Holds the paging state of a search result (query ID, empty-result message, start and next start
 * index, end flag and record count) and moves it between three forms. decode fills it from an
 * Unarchiver stream keyed by member hashes, and toDPObject builds a DPObject from it.
 * writeToParcel and CREATOR carry it across an Android Parcel as key/value pairs ended by -1. The
 * parcel keys are the same numbers as the decode hashes, written in hex (0x0A49 is 2633), so a new
 * field needs a matching key in decode, writeToParcel and createFromParcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

/**
 * 搜索结果列表。<br>
 */
public class ResultList<T extends Parcelable> extends BasicModel {

    /**
     * Factory the archive layer uses to build instances before decoding. Code 9923 gives an
     * instance marked present, and any other code gives one with present set to false; both start
     * with the same empty defaults.
     */
    public static final DecodingFactory<ResultList> DECODING_FACTORY = new DecodingFactory<ResultList>() {
        @Override
        public ResultList[] createArray(int size) {
            return new ResultList[size];
        }

        @Override
        public ResultList createInstance(int what) {
        	if (what == 9923) {
	            return new ResultList();
        	} else {
        		return new ResultList(false);
        	}
        }
    };
    
    public DecodingFactory<T> getDecodingFactory() {
        return null;
    }

    /**
     * 查询返回的ID
     */
    @SerializedName("queryID")
	public String queryId;

    /**
     * 没有查询结果时的提示信息。
     */
    @SerializedName("emptyMsg")
	public String emptyMsg;

    /**
     * 下次请求的起始索引
     */
    @SerializedName("nextStartIndex")
	public int nextStartIndex;

    /**
     * 搜索是否完成。
     */
    @SerializedName("isEnd")
	public boolean isEnd;

    /**
     * 起始索引
     */
    @SerializedName("startIndex")
	public int startIndex;

    /**
     * 记录个数
     */
    @SerializedName("recordCount")
	public int recordCount;

    /**
     * 根据ResultList数组创建出来对应的DPObject数组。
     *
     * @param listArray ResultList对象数组
     * @return 对应的DPObject数组对象
     */
    public static DPObject[] toDPObjects(ResultList[] listArray) {
        // Null or zero-length input gives null rather than an empty array. Null elements stay null
        // at the same index, so the output length always equals the input length.
        if (listArray == null || listArray.length <= 0) {
            return null;
        }
        DPObject[] objList = new DPObject[listArray.length];
        for (int i = 0, len = listArray.length; i < len; i++) {
            ResultList item = listArray[i];
            if (item != null) {
                objList[i] = item.toDPObject();
            } else {
                objList[i] = null;
            }
        }
        return objList;
    }

    /**
     * 创建出来该对象对应的DPObject。
     *
     * @return 该对象对应的DPObject对象
     */
    public DPObject toDPObject() {
        // The inherited present flag is written as IsPresent alongside the six fields, so a round
        // trip keeps whether the object was marked present.
        return new DPObject("ResultList").edit().putBoolean("IsPresent", present).putString("QueryID", queryId)
                .putString("EmptyMsg", emptyMsg).putInt("NextStartIndex", nextStartIndex).putBoolean("IsEnd", isEnd)
                .putInt("StartIndex", startIndex).putInt("RecordCount", recordCount).build();
    }

    /**
     * 从反序列化器中解析并且填充ResultList对象。
     *
     * @param unarchiver DPObject的反序列化器
     * @throws ArchiveException 解析出错时，会抛出此异常
     */
    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads one member hash per pass until a hash of zero or below ends the object. Fields
        // absent from the stream keep whatever values the instance already had, normally the
        // constructor defaults.
        while (true) {
            int key = unarchiver.readMemberHash();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 2633:
                    present = unarchiver.readBoolean();
                    break;
                case 6013:
                    recordCount = unarchiver.readInt();
                    break;
                case 3851:
                    isEnd = unarchiver.readBoolean();
                    break;
                case 11655:
                    queryId = unarchiver.readString();
                    break;
                case 22275:
                    nextStartIndex = unarchiver.readInt();
                    break;
                case 42085:
                    emptyMsg = unarchiver.readString();
                    break;
                case 43620:
                    startIndex = unarchiver.readInt();
                    break;
                default:
                    // Unknown members are skipped together with their value, so the stream stays
                    // aligned for the next hash.
                    unarchiver.skipAny();
            }
        }
    }

    /**
     * 实现Parcelable，按键值对写入各字段，以-1结束。<br>
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each field is written as its key int, then its value. Booleans go out as 1 or 0, and the
        // trailing -1 tells createFromParcel to stop.
        parcel.writeInt(0x0A49);
        {
            parcel.writeInt(present ? 1 : 0);
        }
        parcel.writeInt(0x2D87);
        parcel.writeString(queryId);
        parcel.writeInt(0xA465);
        parcel.writeString(emptyMsg);
        parcel.writeInt(0x5703);
        parcel.writeInt(nextStartIndex);
        parcel.writeInt(0x0F0B);
        parcel.writeInt(isEnd ? 1 : 0);
        parcel.writeInt(0xAA64);
        parcel.writeInt(startIndex);
        parcel.writeInt(0x177D);
        parcel.writeInt(recordCount);
        parcel.writeInt(-1);
    }

    /**
     * 将该对象可序列化。
     */
    public static final Parcelable.Creator<ResultList> CREATOR = new Parcelable.Creator<ResultList>() {

        @Override
        public ResultList createFromParcel(Parcel parcel) {
            // Starts from the no-argument defaults, so present is true until a present key in the
            // parcel overrides it.
            ResultList obj = new ResultList();
            while (true) {
                int key = parcel.readInt();
                boolean isOK = true;
                // Keys are matched by value, not position, so the read order need not follow the
                // write order; only -1 ends the loop.
                switch (key) {
                    case -1:
                        isOK = false;
                        break;
                    case 0x0A49:
                        // Any stored value other than 1 reads back as false.
                        obj.present = parcel.readInt() == 1;
                        break;
                    case 0x2D87:
                        obj.queryId = parcel.readString();
                        break;
                    case 0xA465:
                        obj.emptyMsg = parcel.readString();
                        break;
                    case 0x5703:
                        obj.nextStartIndex = parcel.readInt();
                        break;
                    case 0x0F0B:
                        obj.isEnd = parcel.readInt() == 1 ? true : false;
                        break;
                    case 0xAA64:
                        obj.startIndex = parcel.readInt();
                        break;
                    case 0x177D:
                        obj.recordCount = parcel.readInt();
                        break;
                    default:
                        break;
                }
                if (!isOK) {
                    break;
                }
            }
            return obj;
        }

        @Override
        public ResultList[] newArray(int size) {
            return new ResultList[size];
        }
    };

    /**
     * Default state: marked present, strings empty rather than null, indexes and count zero,
     * search not finished.
     */
    public ResultList() {
        present = true;
        queryId = "";
        emptyMsg = "";
        nextStartIndex = 0;
        isEnd = false;
        startIndex = 0;
        recordCount = 0;
    }

    public ResultList(boolean present, int index) {
        this.present = present;
        queryId = "";
        emptyMsg = "";
        nextStartIndex = 0;
        isEnd = false;
        startIndex = 0;
        recordCount = 0;
    }

    /**
     * Same defaults as the no-argument constructor, except that present comes from the caller;
     * createInstance uses this with false.
     */
    public ResultList(boolean present) {
        this.present = present;
        queryId = "";
        emptyMsg = "";
        nextStartIndex = 0;
        isEnd = false;
        startIndex = 0;
        recordCount = 0;
    }
}
