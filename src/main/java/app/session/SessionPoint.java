package app.session;

import datapacket.TumlGson;

/**
 * Одна точка GPS-трека: время фиксации и координаты в градусах
 */
public class SessionPoint {
	public long time = 0; // время фиксации, мс
	public float latitude = 0; // широта, градусы
	public float longitude = 0; // долгота, градусы

	/**
	 * A point needs a time and coordinates inside the degree ranges; (0, 0) counts as no fix.
	 */
	public boolean isValid() {
		if (time <= 0)
			return false;
		if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180)
			return false;
		return latitude != 0 || longitude != 0;
	}

	public void copyFrom(SessionPoint p) {
		this.time = p.time;
		this.latitude = p.latitude;
		this.longitude = p.longitude;
	}

	/**
	 * Keys must match serialize. A missing or broken coordinate reads as 0.
	 */
	public void load(String serialized) {
		TumlGson doc = new TumlGson();
		doc.parse(serialized);
		time = doc.getLong("B2");
		longitude = doc.getFloat("04");
		latitude = doc.getFloat("05");
	}

	public String serialize() {
		TumlGson doc = new TumlGson();
		doc.addLong("B2", time);
		doc.addFloat("04", longitude);
		doc.addFloat("05", latitude);
		return doc.serialize();
	}
}
