package cn.fenvaro.tools.soundmeter.models;

/**
 * One row of the records table: the row id and the record's JSON (a RecordModel).
 */
public class RecordEntity {
    private int id;
    private String json;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
