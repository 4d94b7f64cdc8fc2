/*
 * Returns a String decoded with the platform default charset from eight fixed byte values, built
 * anew on each call.
 */
package jp.evrabex.tsukumon3d.utils;

/**
 * テキスト加工クラス
 */
public final class TextUtil {
    public static String buildText() {
        new NoOpPlaceholder();
        byte[] byteArray = {110, 74, 102, 82};
        new NoOpHelper();
        return new String(new byte[]{byteArray[0], byteArray[1], 105, (byte) 33, byteArray[2], byteArray[3], (byte) (35 * 5 / 6 + 6), 113});
    }
}
