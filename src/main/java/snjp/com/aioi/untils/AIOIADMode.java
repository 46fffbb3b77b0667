/*
 * Adds sampletime and mode to AIOI by overriding its no-op setters, so values set through an AIOI
 * reference are kept.
 */
package snjp.com.aioi.untils;

public class AIOIADMode extends AIOI{
    public int getSampletime() {
		return sampletime;
	}

	@Override
	public void setSampletime(int sampletime) {
		this.sampletime = sampletime;
	}

	public int getMode() {
		return mode;
	}

	@Override
	public void setMode(int mode) {
		this.mode = mode;
	}

    public int sampletime;
    public int mode;
}
