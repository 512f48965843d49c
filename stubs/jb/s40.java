// Stand-in for the Google Mobile Ads SDK (not served): replaces jb.s40 (idle H5 manager).
package jb;

public class s40 {
}
