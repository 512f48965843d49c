// Stand-in for the Google Mobile Ads SDK (not served): replaces jb.x80 (creator config).
package jb;

public class x80 {
}
