// Stand-in for the item model of the unserved meow-bottom-navigation library.
package bottomnav;

/**
 * One icon of the bottom bar. The id doubles as the item's position (MainActivity passes its
 * TAB_* pager positions).
 */
public class BottomNavItem {
    private final int id;
    private final int iconRes;

    public BottomNavItem(int id, int iconRes) {
        this.id = id;
        this.iconRes = iconRes;
    }

    public int getPosition() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }
}
