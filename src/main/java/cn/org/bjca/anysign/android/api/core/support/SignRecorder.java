package cn.org.bjca.anysign.android.api.core.support;

/**
 * Records a handwriting track: one line "x,y,width,time" per point, width -1 where the pen lifts.
 */
public class SignRecorder {
    private final StringBuilder data = new StringBuilder();
    private int count;

    public void addPoint(int x, int y, int width, long time) {
        data.append(x).append(',').append(y).append(',').append(width).append(',').append(time).append('\n');
        count++;
    }

    public void clear() {
        data.setLength(0);
        count = 0;
    }

    public String getRecordData() {
        return data.toString();
    }

    public int getPointCount() {
        return count;
    }
}
