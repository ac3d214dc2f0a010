package com.bumptech.glide.s.l;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/** Creates pools that build missing items with a factory and reset items on release. */
public final class FactoryPools {

    /**
     * Shared no-op resetter. It never reads its argument, which is why emptyResetter() can hand it
     * out for any T.
     */
    private static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
            // Do nothing.
        }
    };

    private static <T extends Poolable> Pools.Pool<T> build(
            Pools.Pool<T> pool,
            Factory<T> factory) {
        return build(pool, factory, emptyResetter());
    }

    private static <T> Pools.Pool<T> build(
            Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> emptyResetter() {
        // The unchecked cast holds because the instance in field EMPTY_RESETTER ignores whatever
        // object it is given.
        return (Resetter<T>) EMPTY_RESETTER;
    }

    /**
     * Returns a {@link Pools.Pool} with the given maximum size.
     *
     * @param size        The maximum size of the pool.
     * @param factory     The {@link Factory} responsible for creating items that can be pooled.
     * @param <T>         The type of object the pool will pool.
     */
    public static <T extends Poolable> Pools.Pool<T> threadSafe(int size,
            Factory<T> factory) {
        return build(new Pools.SynchronizedPool<T>(size), factory);
    }

    /** Returns a {@link Pools.Pool} for lists of the given type, holding up to 20 lists. */
    public static <T> Pools.Pool<List<T>> threadSafeList() {
        return threadSafeList(20);
    }

    /** Returns a {@link Pools.Pool} for lists of the given type and max size. */
    public static <T> Pools.Pool<List<T>> threadSafeList(int maxPoolSize) {
        Factory<List<T>> factory = new Factory<List<T>>() {
            @Override
            public List<T> create() {
                return new ArrayList<>();
            }
        };
        Resetter<List<T>> resetter = new Resetter<List<T>>() {
            @Override
            public void reset(List<T> object) {
                // Clears each list on release so that a reused list always starts empty.
                object.clear();
            }
        };
        Pools.Pool<List<T>> pool = new Pools.SynchronizedPool<List<T>>(maxPoolSize);
        return build(pool, factory, resetter);
    }

    /** Resets an object before it is returned to a pool. */
    public interface Resetter<T> {
        void reset(T object);
    }

    /** An object whose state verifier is flagged when it is acquired from or released to a pool. */
    public interface Poolable {
        StateVerifier getVerifier();
    }

    /** Creates objects for a pool. */
    public interface Factory<T> {
        /** Returns a new instance of a class of type T. */
        T create();
    }

    private static final class FactoryPool<T> implements Pools.Pool<T> {
        private final Pools.Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        FactoryPool(
                Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // Takes an idle item from the backing pool. A null result means the pool is empty, so
            // the factory builds a new one.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Every acquired item, pooled or newly built, has its verifier flagged as not
            // recycled.
            if (result instanceof Poolable) {
                //noinspection ConstantConditions
                ((Poolable) result).getVerifier().setRecycled(false /*isRecycled*/);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            // Flags the item as recycled before the resetter runs and before the backing pool may
            // keep it.
            if (instance instanceof Poolable) {
                //noinspection ConstantConditions
                ((Poolable) instance).getVerifier().setRecycled(true /*isRecycled*/);
            }
            resetter.reset(instance);
            // Returns the backing pool's answer to the release. The item has already been reset
            // either way.
            return pool.release(instance);
        }
    }
}
