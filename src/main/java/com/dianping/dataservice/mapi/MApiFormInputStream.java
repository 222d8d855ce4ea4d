package com.dianping.dataservice.mapi;

import com.dianping.util.FormInputStream;

/**
 * A form body in the mapi protocol: MapiProtocol encrypts it before it is sent.
 */
public class MApiFormInputStream extends FormInputStream {

	public MApiFormInputStream(String... keyValues) {
		super(keyValues);
	}
}
