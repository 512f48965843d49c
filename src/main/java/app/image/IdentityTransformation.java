package app.image;

import android.content.Context;

import java.security.MessageDigest;

import l.o0_2;

import q7.m_2;

import t7.v_2;

public final class IdentityTransformation<T> implements m_2<T> {

    /**
     * One shared instance serves every T; the unchecked cast in getInstance holds because the
     * class keeps no per-type state.
     */
    public static final m_2<?> INSTANCE = new IdentityTransformation<>();

    @o0_2
    public static <T> IdentityTransformation<T> getInstance() {
        return (IdentityTransformation<T>) INSTANCE;
    }

    @o0_2
    @Override
    public v_2<T> b(@o0_2 Context context, @o0_2 v_2<T> resource, int outWidth, int outHeight) {
        // Returns the same resource and ignores the requested width and height.
        return resource;
    }

    @Override
    public void a(@o0_2 MessageDigest messageDigest) {
        // Do nothing.
    }
}
