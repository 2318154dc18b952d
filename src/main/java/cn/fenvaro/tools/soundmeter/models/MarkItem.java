/*
 * Holds one mark's time, its level in whole decibels and an optional note, read and set through
 * plain getters and setters.
 */
package cn.fenvaro.tools.soundmeter.models;

/**
 * A mark on a recording. The position is in 100 ms units.
 */
public class MarkItem {
    /**
     * For example, 25 means 2.5 s.
     */
    private int position;
    private int decibel;
    /**
     * May be null; MarkAdapter shows a null note as empty.
     */
    private String note;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getDecibel() {
        return decibel;
    }

    public void setDecibel(int decibel) {
        this.decibel = decibel;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
