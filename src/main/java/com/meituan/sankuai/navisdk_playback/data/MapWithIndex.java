/*
 * Pairs each item of an RxJava stream with its zero-based position, turning T into Indexed<T>.
 * apply zips the upstream with NaturalNumbers, an endless Iterable of longs counting up from 0, so
 * the first item gets index 0, the second 1, and the zipped stream ends when the upstream ends.
 * Both the transformer and the number source are lazily created singletons held in nested Holder
 * classes.
 */
package com.meituan.sankuai.navisdk_playback.data;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;

import java.util.Iterator;

public final class MapWithIndex<T> implements ObservableTransformer<T, MapWithIndex.Indexed<T>> {

    public static <T> MapWithIndex<T> getInstance() {
        // One instance serves every T; the cast works because the transformer keeps no per-type
        // state.
        return (MapWithIndex<T>) Holder.instance;
    }

    @NonNull
    @Override
    public ObservableSource<Indexed<T>> apply(@NonNull Observable<T> upstream) {
        // zipWith asks NaturalNumbers for a new iterator on each subscription, so numbering
        // restarts at 0 for every subscriber.
        return upstream.zipWith(NaturalNumbers.getInstance(), new BiFunction<T, Long, Indexed<T>>() {
            @NonNull
            @Override
            public Indexed<T> apply(@NonNull T t, @NonNull Long aLong) throws Exception {
                return new Indexed<>(t, aLong);
            }
        });
    }

    public static final class NaturalNumbers implements Iterable<Long> {

        public static NaturalNumbers getInstance() {
            return Holder.instance;
        }

        @Override
        public Iterator<Long> iterator() {
            return new Iterator<Long>() {
                private long counter = 0L;

                @Override
                public Long next() {
                    return counter++;
                }

                @Override
                public boolean hasNext() {
                    // The iterator never runs out by itself; it stops being read only when the
                    // zipped upstream completes.
                    return true;
                }

                @Override
                public void remove() {
                    throw new RuntimeException("not supported");
                }
            };
        }

        private static class Holder {
            static final NaturalNumbers instance = new NaturalNumbers();
        }
    }


    public static class Indexed<T> {

        private final long index;

        private final T value;

        public Indexed(T value, long index) {
            this.index = index;
            this.value = value;
        }

        public long getIndex() {
            return index;
        }

        public T getValue() {
            return value;
        }

        @Override
        public String toString() {
            return index + "->" + value;
        }
    }

    //静态内部类实现单例模式
    private static class Holder {
        static final MapWithIndex<?> instance = new MapWithIndex<>();
    }

}
