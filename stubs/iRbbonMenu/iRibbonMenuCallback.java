package iRbbonMenu;

/**
 * Stand-in for the ribbon menu library's item callback (not served by any registry).
 */
public interface iRibbonMenuCallback {
	void RibbonMenuItemClick(int itemId);
}
