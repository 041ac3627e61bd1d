// Stand-in for ZBar's Android binding (net.sourceforge.zbar.Config): the scanner setting names.
package net.sourceforge.zbar;

public class Config {

    /** Scan density along x: scan every n-th column. */
    public static final int X_DENSITY = 0x100;

    /** Scan density along y: scan every n-th row. */
    public static final int Y_DENSITY = 0x101;
}
