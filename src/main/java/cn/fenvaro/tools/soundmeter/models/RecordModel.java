package cn.fenvaro.tools.soundmeter.models;

/**
 * A saved recording as stored in the records table's JSON (Gson, field names as below).
 * startTime is epoch ms, duration ms; waveformData holds one "pos,db" or "db" item per 200 ms,
 * separated by ';'; markData holds "pos,db,note;" per mark, pos in 100 ms units.
 */
public class RecordModel {
    private int id;
    private long startTime;
    private String title;
    private String fileName;
    private String filePath;
    private long duration;
    private float minDecibel;
    private float avgDecibel;
    private float maxDecibel;
    private String waveformData;
    private String remark;
    private String markData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getDuration() {
        return duration;
    }

    public float getMinDecibel() {
        return minDecibel;
    }

    public float getAvgDecibel() {
        return avgDecibel;
    }

    public float getMaxDecibel() {
        return maxDecibel;
    }

    public String getWaveformData() {
        return waveformData;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMarkData() {
        return markData;
    }

    public void setMarkData(String markData) {
        this.markData = markData;
    }
}
