/*
 * Collects the status annunciation of one glucose measurement as twelve independent booleans, one
 * for each condition the meter can report. A decoder sets each one from its bit. Every flag starts
 * false, so a condition never set stays false. The class holds no logic and does not check that
 * flags agree, so resultTooHigh and resultTooLow can both be true.
 */
package model;

/**
 * The sensor status annunciation of a glucose measurement, one flag per bit.
 */
public class SensorStatus {

	private boolean deviceBatteryLow;
	private boolean sensorMalfunction;
	private boolean sampleSizeInsufficient;
	private boolean stripInsertionError;
	private boolean stripTypeIncorrect;
	private boolean resultTooHigh;
	private boolean resultTooLow;
	private boolean temperatureTooHigh;
	private boolean temperatureTooLow;
	private boolean readInterrupted;
	private boolean generalDeviceFault;
	private boolean timeFault;

	public void setDeviceBatteryLow(boolean deviceBatteryLow) {
		this.deviceBatteryLow = deviceBatteryLow;
	}

	public void setSensorMalfunction(boolean sensorMalfunction) {
		this.sensorMalfunction = sensorMalfunction;
	}

	public void setSampleSizeInsufficient(boolean sampleSizeInsufficient) {
		this.sampleSizeInsufficient = sampleSizeInsufficient;
	}

	public void setStripInsertionError(boolean stripInsertionError) {
		this.stripInsertionError = stripInsertionError;
	}

	public void setStripTypeIncorrect(boolean stripTypeIncorrect) {
		this.stripTypeIncorrect = stripTypeIncorrect;
	}

	public void setResultTooHigh(boolean resultTooHigh) {
		this.resultTooHigh = resultTooHigh;
	}

	public void setResultTooLow(boolean resultTooLow) {
		this.resultTooLow = resultTooLow;
	}

	public void setTemperatureTooHigh(boolean temperatureTooHigh) {
		this.temperatureTooHigh = temperatureTooHigh;
	}

	public void setTemperatureTooLow(boolean temperatureTooLow) {
		this.temperatureTooLow = temperatureTooLow;
	}

	public void setReadInterrupted(boolean readInterrupted) {
		this.readInterrupted = readInterrupted;
	}

	public void setGeneralDeviceFault(boolean generalDeviceFault) {
		this.generalDeviceFault = generalDeviceFault;
	}

	public void setTimeFault(boolean timeFault) {
		this.timeFault = timeFault;
	}
}
