// Stand-in for the Google Mobile Ads SDK (not served): replaces jb.sv (one flag).
package jb;

public final class sv {
    public final Object defaultValue;

    public sv(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
