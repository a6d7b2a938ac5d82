package junior.com.google.zxing.client.android.camera;

/**
 * Stand-in for the embedded barcode scanner's camera setup: the scanner drives the camera, a
 * device, and is not rebuilt here. Principal only sets the preview rotation in degrees.
 */
public class CameraConfigurationManager {
	public static int grauRotacao;
}
