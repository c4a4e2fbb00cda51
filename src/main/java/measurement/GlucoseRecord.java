/*
 * Plain holder for one parsed glucose measurement, filled field by field through setters by the
 * parser and marked complete at the end. The time stays as separate year-to-second fields plus an
 * offset. Nothing here applies the offset, checks ranges or validates the date, so whatever the
 * parser reads is kept as is. Fields never set keep Java's defaults: 0, 0.0f, null or false.
 */
package measurement;

import model.SensorStatus;

/**
 * One glucose measurement record as GlucoseRecordParser fills it.
 */
public class GlucoseRecord {

	private int sequenceNumber;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;
	// minutes
	private int timeOffset;
	/**
	 * Stored as read, with no unit conversion; the flags tell which unit it is in.
	 */
	private float concentration;
	private int sampleType;
	/**
	 * Set separately from sampleType; nothing here keeps the two consistent.
	 */
	private String sampleTypeDescription;
	private int sampleLocation;
	private String sampleLocationDescription;
	private SensorStatus sensorStatus;
	private MeasurementFlags flags;
	private boolean complete;

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public int getTimeOffset() {
		return timeOffset;
	}

	public void setTimeOffset(int timeOffset) {
		this.timeOffset = timeOffset;
	}

	public float getConcentration() {
		return concentration;
	}

	public void setConcentration(float concentration) {
		this.concentration = concentration;
	}

	public int getSampleType() {
		return sampleType;
	}

	public void setSampleType(int sampleType) {
		this.sampleType = sampleType;
	}

	public String getSampleTypeDescription() {
		return sampleTypeDescription;
	}

	public void setSampleTypeDescription(String sampleTypeDescription) {
		this.sampleTypeDescription = sampleTypeDescription;
	}

	public void setSampleLocation(int sampleLocation) {
		this.sampleLocation = sampleLocation;
	}

	public void setSampleLocationDescription(String sampleLocationDescription) {
		this.sampleLocationDescription = sampleLocationDescription;
	}

	public void setSensorStatus(SensorStatus sensorStatus) {
		this.sensorStatus = sensorStatus;
	}

	public MeasurementFlags getFlags() {
		return flags;
	}

	public void setFlags(MeasurementFlags flags) {
		this.flags = flags;
	}

	/**
	 * Records that every field of the record has been read.
	 */
	public void complete() {
		this.complete = true;
	}
}
