/*
 * Holds only preference key names: FullscreenTest writes slot 0 under them, and the offer screen
 * reads them back.
 */
package us.sellelix.ghost.photo.editor.free;

/**
 * Key names under which the offer feed leaves offers in the app's shared preferences. The index
 * of each array is the offer slot.
 */
public class OfferWall {
	public static String[] titleKeys = {"offer_title_0"};
	public static String[] descriptionKeys = {"offer_description_0"};
	public static String[] packageNameKeys = {"offer_package_name_0"};
	public static String[] iconUrlKeys = {"offer_icon_url_0"};
}
