package com.bumptech.glide.s.l;

/**
 * The state verifier of a pooled object ({@link FactoryPools.Poolable}): the pool marks the object
 * recycled when it is released and not recycled when it is acquired again, so a use after release
 * can be caught.
 */
public final class StateVerifier {
    private volatile boolean isReleased;

    /** Throws if the object has been released to its pool and not acquired since. */
    public void throwIfRecycled() {
        if (isReleased) {
            throw new IllegalStateException("Already released");
        }
    }

    /** Marks the object released (true) or in use (false). */
    void setRecycled(boolean isRecycled) {
        this.isReleased = isRecycled;
    }
}
