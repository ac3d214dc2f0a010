package com.bumptech.glide.s.l;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/** Creates pools that build missing items with a factory and reset items on release. */
public final class a {

    /**
     * Shared no-op resetter. It never reads its argument, which is why c() can hand it out for any
     * T.
     */
    private static final g_2<Object> a = new g_2<Object>() {
        @Override
        public void a(Object object) {
            // Do nothing.
        }
    };

    private static <T extends f_2> Pools.Pool<T> a(
            Pools.Pool<T> pool,
            d_2<T> factory) {
        return b(pool, factory, c());
    }

    private static <T> Pools.Pool<T> b(
            Pools.Pool<T> pool, d_2<T> factory, g_2<T> resetter) {
        return new e_2<>(pool, factory, resetter);
    }

    @SuppressWarnings("unchecked")
    private static <T> g_2<T> c() {
        // The unchecked cast holds because the instance in field a ignores whatever object it is
        // given.
        return (g_2<T>) a;
    }

    /**
     * Returns a {@link Pools.Pool} with the given maximum size.
     *
     * @param size        The maximum size of the pool.
     * @param factory     The {@link d_2} responsible for creating items that can be pooled.
     * @param <T>         The type of object the pool will pool.
     */
    public static <T extends f_2> Pools.Pool<T> d(int size,
            d_2<T> factory) {
        return a(new Pools.SynchronizedPool<T>(size), factory);
    }

    /** Returns a {@link Pools.Pool} for lists of the given type, holding up to 20 lists. */
    public static <T> Pools.Pool<List<T>> e() {
        return f(20);
    }

    /** Returns a {@link Pools.Pool} for lists of the given type and max size. */
    public static <T> Pools.Pool<List<T>> f(int maxPoolSize) {
        d_2<List<T>> factory = new d_2<List<T>>() {
            @Override
            public List<T> a() {
                return new ArrayList<>();
            }
        };
        g_2<List<T>> resetter = new g_2<List<T>>() {
            @Override
            public void a(List<T> object) {
                // Clears each list on release so that a reused list always starts empty.
                object.clear();
            }
        };
        Pools.Pool<List<T>> pool = new Pools.SynchronizedPool<List<T>>(maxPoolSize);
        return b(pool, factory, resetter);
    }

    /** Resets an object before it is returned to a pool. */
    public interface g_2<T> {
        void a(T object);
    }

    /** An object whose state verifier is flagged when it is acquired from or released to a pool. */
    public interface f_2 {
        c_2 i();
    }

    /** Creates objects for a pool. */
    public interface d_2<T> {
        /** Returns a new instance of a class of type T. */
        T a();
    }

    private static final class e_2<T> implements Pools.Pool<T> {
        private final Pools.Pool<T> c;
        private final d_2<T> a;
        private final g_2<T> b;

        e_2(
                Pools.Pool<T> pool, d_2<T> factory, g_2<T> resetter) {
            this.c = pool;
            this.a = factory;
            this.b = resetter;
        }

        @Override
        public T acquire() {
            // Takes an idle item from the backing pool. A null result means the pool is empty, so
            // the factory builds a new one.
            T result = c.acquire();
            if (result == null) {
                result = a.a();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Every acquired item, pooled or newly built, has its verifier flagged as not
            // recycled.
            if (result instanceof f_2) {
                //noinspection ConstantConditions
                ((f_2) result).i().b(false /*isRecycled*/);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            // Flags the item as recycled before the resetter runs and before the backing pool may
            // keep it.
            if (instance instanceof f_2) {
                //noinspection ConstantConditions
                ((f_2) instance).i().b(true /*isRecycled*/);
            }
            b.a(instance);
            // Returns the backing pool's answer to the release. The item has already been reset
            // either way.
            return c.release(instance);
        }
    }
}
