/*
 * Holds a fixed-layout record of card transaction result fields, made of single bytes and
 * fixed-size byte arrays, with no setters or constructor, so the fields are read only through
 * getters. Each field matches, by position, one name returned by getFieldNames to the CStruct base
 * class. Two variable-length items, the DF name and the issuer application data, sit in oversized
 * buffers with a separate length byte that their getters use to trim them. All other arrays are
 * returned whole.
 */
package com.landicorp.android.eptapi.emv.data;

import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.android.eptapi.utils.CStruct;

public class AmexRespData extends CStruct {

	private byte tranOutcome;
	private byte cvmOutcome;
	private byte tranMode;
	private byte lenDfName;
	/**
	 * dfName has room for 16 bytes, and lenDfName says how many of them getDfName returns.
	 */
	private byte[] dfName = new byte[16];
	private byte flgTrack2;
	private byte[] track2 = new byte[19];
	private byte flgAc;
	private byte[] ac = new byte[8];
	private byte flgCid;
	private byte cid;
	private byte lenIssAppData;
	/**
	 * issAppData is a 32-byte buffer that lenIssAppData trims in the same way.
	 */
	private byte[] issAppData = new byte[32];
	private byte flgAtc;
	private byte[] atc = new byte[2];
	private byte flgTvr;
	private byte[] tvr = new byte[5];
	private byte[] unpredictableNumber = new byte[4];
	private byte[] transCur = new byte[2];
	private byte transType;
	private byte[] date = new byte[3];
	private byte[] amountAuthN = new byte[6];
	private byte[] amountAuthOthN = new byte[6];
	private byte[] tmCntrCode = new byte[2];
	private byte flgCvmr;
	private byte[] cvmr = new byte[3];
	private byte flgAip;
	private byte[] aip = new byte[3];
	private byte[] tmCap = new byte[2];
	private byte tmType;
	private byte[] tmVer = new byte[2];
	private byte[] transSn = new byte[4];


	/**
	 * Relies on super.clone. If that throws CloneNotSupportedException, the stack trace is printed
	 * and null is returned, so callers must check for null.
	 */
	@Override
	public AmexRespData clone() {
		AmexRespData emvRespData = null;
		try {
			emvRespData = (AmexRespData) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return emvRespData;
	}

	public byte getTranOutcome() {
		return tranOutcome;
	}

	public byte getCvmOutcome() {
		return cvmOutcome;
	}

	public byte getTranMode() {
		return tranMode;
	}

	public byte[] getDfName() {
		// lenDfName is passed as the length from offset 0, so a value of 7 yields the first 7 of
		// the 16 bytes.
		return BytesUtil.subBytes(dfName, 0, lenDfName);
	}

	public byte getFlgTrack2() {
		return flgTrack2;
	}

	public byte[] getTrack2() {
		// Returns the field array itself, all 19 bytes whatever flgTrack2 holds, so writes by the
		// caller change this object. The other plain array getters below behave the same way.
		return track2;
	}

	public byte getFlgAc() {
		return flgAc;
	}

	public byte[] getAc() {
		return ac;
	}

	public byte getFlgCid() {
		return flgCid;
	}

	public byte getCid() {
		return cid;
	}

	public byte[] getIssAppData() {
		return BytesUtil.subBytes(issAppData, 0, lenIssAppData);
	}

	public byte getFlgAtc() {
		return flgAtc;
	}

	public byte[] getAtc() {
		return atc;
	}

	public byte getFlgTvr() {
		return flgTvr;
	}

	public byte[] getTvr() {
		return tvr;
	}

	public byte[] getUnpredictableNumber() {
		return unpredictableNumber;
	}

	public byte[] getTransCur() {
		return transCur;
	}

	public byte getTransType() {
		return transType;
	}

	public byte[] getDate() {
		return date;
	}

	public byte[] getAmountAuthN() {
		return amountAuthN;
	}

	public byte[] getAmountAuthOthN() {
		return amountAuthOthN;
	}

	public byte[] getTmCntrCode() {
		return tmCntrCode;
	}

	public byte getFlgCvmr() {
		return flgCvmr;
	}

	public byte[] getCvmr() {
		return cvmr;
	}

	public byte getFlgAip() {
		return flgAip;
	}

	public byte[] getAip() {
		return aip;
	}

	public byte[] getTmCap() {
		return tmCap;
	}

	public byte getTmType() {
		return tmType;
	}

	public byte[] getTmVer() {
		return tmVer;
	}

	public byte[] getTransSn() {
		return transSn;
	}

	@Override
	protected String[] getFieldNames() {
		// The 32 names follow the field declarations in the same order, one per field, so keep
		// both lists in step when editing either. A c prefix goes with a single byte, and a t or s
		// prefix with a byte array.
		return new String[] {
				"cTranOutcome", "cCVMOutcome", "cTranMode", "cLenDFName", "tDFName", "cFlgTrack2", "tTrack2", "cFlgAC",
				"tAC", "cFlgCID", "cCID", "cLenIssAppData", "tIssAppData", "cFlgATC", "tATC", "cFlgTVR", "tTVR",
				"tUnpreNumber", "tTransCur", "cTransType", "tDate", "tAmount_AuthN", "tAmount_AuthOthN", "tTmCntrCode",
				"cFlgCVMR", "tCVMR", "cFlgAIP", "tAIP", "tTmCap", "cTmType", "sTmVer", "sTransSN"
		};
	}
	
}
