package measurement;

import model.SensorStatus;

/**
 * One glucose measurement record as GlucoseRecordParser fills it. The fields keep the parser's
 * names: uuidExtension holds the base time's year, cgmTrend the month, recordLength the day,
 * typeAndLocationBitMap the hour, sensorStatusAnnunciation the minute and refDeviceId the second.
 */
public class GlucoseRecord {

	private int sequenceNumber;
	private int uuidExtension;
	private int cgmTrend;
	private int recordLength;
	private int typeAndLocationBitMap;
	private int sensorStatusAnnunciation;
	private int refDeviceId;
	// minutes
	private int timeOffset;
	private float concentration;
	private int sampleType;
	private String sampleTypeDescription;
	private int sampleLocation;
	private String sampleLocationDescription;
	private SensorStatus sensorStatus;
	private MeasurementFlags flags;
	private boolean complete;

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public int getUuidExtension() {
		return uuidExtension;
	}

	public void setUuidExtension(int uuidExtension) {
		this.uuidExtension = uuidExtension;
	}

	public int getCgmTrend() {
		return cgmTrend;
	}

	public void setCgmTrend(int cgmTrend) {
		this.cgmTrend = cgmTrend;
	}

	public int getRecordLength() {
		return recordLength;
	}

	public void setRecordLength(int recordLength) {
		this.recordLength = recordLength;
	}

	public int getTypeAndLocationBitMap() {
		return typeAndLocationBitMap;
	}

	public void setTypeAndLocationBitMap(int typeAndLocationBitMap) {
		this.typeAndLocationBitMap = typeAndLocationBitMap;
	}

	public int getSensorStatusAnnunciation() {
		return sensorStatusAnnunciation;
	}

	public void setSensorStatusAnnunciation(int sensorStatusAnnunciation) {
		this.sensorStatusAnnunciation = sensorStatusAnnunciation;
	}

	public void setRefDeviceId(int refDeviceId) {
		this.refDeviceId = refDeviceId;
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
