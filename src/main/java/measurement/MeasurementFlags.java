/*
 * Holds the decoded flag bits of a glucose measurement, which tell a parser which optional fields
 * to read and how to read the concentration. It is filled through setters and marked complete once
 * every flag is set. Every flag starts false, so a flag the parser never sets reads as absent.
 */
package measurement;

/**
 * The flags field of a glucose measurement: which optional fields follow and the units used.
 */
public class MeasurementFlags {

	private boolean timeOffsetPresent;
	private boolean typeAndLocationPresent;
	// false: kg/L, true: mol/L
	private boolean concentrationUnits;
	private boolean sensorStatusPresent;
	private boolean contextInformationFollows;
	private boolean complete;

	public boolean isTimeOffsetPresent() {
		return timeOffsetPresent;
	}

	public void setTimeOffsetPresent(boolean timeOffsetPresent) {
		this.timeOffsetPresent = timeOffsetPresent;
	}

	public boolean isTypeAndLocationPresent() {
		return typeAndLocationPresent;
	}

	public void setTypeAndLocationPresent(boolean typeAndLocationPresent) {
		this.typeAndLocationPresent = typeAndLocationPresent;
	}

	public boolean isConcentrationUnits() {
		return concentrationUnits;
	}

	public void setConcentrationUnits(boolean concentrationUnits) {
		this.concentrationUnits = concentrationUnits;
	}

	public boolean isSensorStatusPresent() {
		return sensorStatusPresent;
	}

	public void setSensorStatusPresent(boolean sensorStatusPresent) {
		this.sensorStatusPresent = sensorStatusPresent;
	}

	public boolean isContextInformationFollows() {
		return contextInformationFollows;
	}

	public void setContextInformationFollows(boolean contextInformationFollows) {
		this.contextInformationFollows = contextInformationFollows;
	}

	/**
	 * Records that every flag has been read.
	 */
	public void complete() {
		this.complete = true;
	}
}
