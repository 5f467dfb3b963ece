package cn.org.bjca.anysign;

/**
 * The box (px) one hand-written character is fitted into.
 */
public class SizeHelper {
    public int width;
    public int height;

    public SizeHelper(int width, int height, int wordsPerLine) {
        this.width = width;
        this.height = height;
    }
}
