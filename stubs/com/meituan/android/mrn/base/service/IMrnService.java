// Stand-in for the MRN base services: a service MRN finds by name in the service table and invokes
// with one parameter object.
package com.meituan.android.mrn.base.service;

public interface IMrnService<P, R> {

    R invoke(P param);
}
