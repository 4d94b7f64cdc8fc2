package jp.evrabex.nativegame.core.adr.common;

/**
 * 画面サイズとダウンロードサーバの一覧を保持する
 */
public final class ScreenSize {
	private static int width = 0;
	private static int height = 0;

	/** Base URLs of the download servers, set by the game. */
	public static String[] serverUrls = new String[0];

	/** The order to try the servers in, as 1-based positions in serverUrls. */
	public static int[] serverOrder = new int[0];

	public static int getWidth() {
		return width;
	}

	public static void setWidth(int w) {
		width = w;
	}

	public static int getHeight() {
		return height;
	}

	public static void setHeight(int h) {
		height = h;
	}
}
