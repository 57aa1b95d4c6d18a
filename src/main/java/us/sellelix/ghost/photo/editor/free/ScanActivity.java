/*
 * Holds one constant; its leading slash lets callers append it directly.
 */
package us.sellelix.ghost.photo.editor.free;

/**
 * Names the folder, under external storage, where CapturePreview saves the merged pictures.
 */
public class ScanActivity {
	public static String folderName = "/WithGhosts";
}
