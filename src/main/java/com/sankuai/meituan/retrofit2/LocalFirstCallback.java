/*
 * Adds to Callback two extra hooks, one for a local response and one for a local failure.
 */
package com.sankuai.meituan.retrofit2;

public interface LocalFirstCallback<T> extends Callback<T> {

    void onLocalResponse(Call<T> call, Response<T> response);

    void onLocalFailure(Call<T> call, Throwable t);
}
