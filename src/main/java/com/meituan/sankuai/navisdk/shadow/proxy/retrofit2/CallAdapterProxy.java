package com.meituan.sankuai.navisdk.shadow.proxy.retrofit2;

import androidx.annotation.Keep;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.CallAdapter;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * @see CallAdapter
 */
@Keep
public interface CallAdapterProxy<T> {

    /**
     * Returns the value type that this adapter uses when converting the HTTP response to a Java
     * object. For example, the response type for {@code Call<Repo>} is {@code Repo}. This type
     * is used to prepare the {@code call} passed to {@code #adapt}.
     * <p/>
     * <p>Note: This is typically not the same type as the {@code returnType} provided to
     * this call adapter's factory.
     */
    Type responseType();

    /**
     * Returns an instance of {@code returnType} which delegates to {@code call}.
     * <p/>
     * <p>For example, given an instance for a hypothetical utility, {@code Async}, this instance
     * would return a new {@code Async<R>} which invoked {@code call} when run.
     * <pre><code>
     * &#64;Override
     * public &lt;R&gt; Async&lt;R&gt; adapt(final Call&lt;R&gt; call) {
     *   return Async.create(new Callable&lt;Response&lt;R&gt;&gt;() {
     *     &#64;Override
     *     public Response&lt;R&gt; call() throws Exception {
     *       return call.execute();
     *     }
     *   });
     * }
     * </code></pre>
     */
    <R> T adapt(Call<R> call);

    /**
     * As members of an interface, Factory and Adapter are implicitly public and static. get returns
     * null for a type it does not handle; RetrofitProxy.Builder passes that on, so Retrofit tries
     * the next factory.
     */
    @Keep
    abstract class Factory {
        /**
         * Returns a call adapter for interface methods that return {@code returnType}.
         */
        public abstract CallAdapterProxy<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit);
    }

    /**
     * Wraps a CallAdapterProxy so the library can use it as a CallAdapter. Both methods forward
     * directly, and the wrapper keeps no other state.
     */
    @Keep
    class Adapter<T> implements CallAdapter<T> {

        private final CallAdapterProxy<T> callAdapterProxy;

        public Adapter(CallAdapterProxy<T> callAdapterProxy) {
            this.callAdapterProxy = callAdapterProxy;
        }

        /**
         * The return type T is fixed by the proxy, while R varies from call to call.
         */
        @Override
        public <R> T adapt(Call<R> call) {
            return callAdapterProxy.adapt(call);
        }

        @Override
        public Type responseType() {
            return callAdapterProxy.responseType();
        }
    }
}
