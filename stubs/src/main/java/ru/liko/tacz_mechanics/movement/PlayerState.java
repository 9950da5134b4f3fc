// Stand-in for tacz_mechanics' PlayerState: only the members this project uses.
package ru.liko.tacz_mechanics.movement;

/** A player's stance and lean. */
public class PlayerState {
    private boolean crawling;
    private boolean sitting;
    private float probeOffset;

    public boolean isCrawling() {
        return crawling;
    }

    public void setCrawling(boolean crawling) {
        this.crawling = crawling;
    }

    public boolean isSitting() {
        return sitting;
    }

    public void setSitting(boolean sitting) {
        this.sitting = sitting;
    }

    public float getProbeOffset() {
        return probeOffset;
    }

    public void setProbeOffset(float probeOffset) {
        this.probeOffset = probeOffset;
    }
}
