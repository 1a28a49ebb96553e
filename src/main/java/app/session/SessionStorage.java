package app.session;

import app.config.ValueTable;
import app.desk.ClientRegistry;
import app.process.AppUtils;
import app.process2.ProcessInstance;
import app.store3.NodeStore;
import datapacket.TumlGson;

import java.util.ArrayList;
import java.util.UUID;

/**
 * GPS-треки процессов, которые ведутся на устройстве; хранятся в файле baseDir/<id>_gps.dat
 */
public class SessionStorage {
	private final String ownerId;
	private final String baseDir;
	/**
	 * One track per tracked process, keyed by TrackSession.sessionId = the process id.
	 */
	private final ArrayList<TrackSession> tracks = new ArrayList<>();
	/**
	 * Set by MainScreen while its location listener is registered.
	 */
	public boolean listening = false;
	/**
	 * The last fix from LocationManager, tracked or not (no fix yet: isValid is false).
	 */
	public final SessionPoint lastPosition = new SessionPoint();

	/**
	 * @param ownerId  - идентификатор устройства, имя файла треков
	 * @param baseDir  - папка файла
	 * @param loadNow  - сразу прочитать сохранённые треки; иначе их читает refresh
	 */
	public SessionStorage(String ownerId, String baseDir, boolean loadNow) {
		this.ownerId = ownerId == null ? "" : ownerId;
		this.baseDir = baseDir == null ? "" : baseDir;
		if (loadNow) {
			refresh();
		}
	}

	private String getFilePath() {
		// Without a folder or an owner there is no file, like Navigator.saveParams.
		if (baseDir.isEmpty() || ownerId.isEmpty())
			return "";
		return baseDir.concat("/").concat(ownerId).concat("_gps.dat");
	}

	private TrackSession findTrack(UUID processId) {
		for (TrackSession track : tracks) {
			if (track.sessionId.equals(processId))
				return track;
		}
		return null;
	}

	/**
	 * Path length along the track in km, summed over consecutive points.
	 */
	private static float lengthKm(TrackSession track) {
		float total = 0;
		for (int i = 1; i < track.points.size(); ++i) {
			SessionPoint a = track.points.get(i - 1);
			SessionPoint b = track.points.get(i);
			total += AppUtils.distanceKm(a.latitude, a.longitude, b.latitude, b.longitude);
		}
		return total;
	}

	/**
	 * Перечитывает сохранённые треки
	 */
	public synchronized void refresh() {
		tracks.clear();
		String path = getFilePath();
		if (path.isEmpty())
			return;
		String text = AppUtils.readFileText(path, "<PARAMS_ENCRYPTION_KEY>", false);
		if (text.isEmpty())
			return;
		TumlGson doc = new TumlGson();
		doc.parse(text);
		for (int i = 0; i < doc.values.size(); ++i) {
			TrackSession track = new TrackSession(doc.values.get(i));
			if (track.sessionId != null) {
				tracks.add(track);
			}
		}
	}

	private synchronized void save() {
		String path = getFilePath();
		if (path.isEmpty())
			return;
		TumlGson doc = new TumlGson();
		for (TrackSession track : tracks) {
			doc.addValue(track.serialize());
		}
		// No tracks leave no file (saveFileTo deletes the old one and writes nothing).
		AppUtils.saveFileTo(tracks.isEmpty() ? "" : doc.serialize(), path, "<PARAMS_ENCRYPTION_KEY>");
	}

	/**
	 * GPS нужен, пока ведётся хотя бы один трек
	 */
	public synchronized boolean isTracking() {
		return !tracks.isEmpty();
	}

	/**
	 * Новая точка от LocationManager запоминается как последняя известная и добавляется во все
	 * ведущиеся треки
	 *
	 * @param registry - серверы; здесь не нужны: точки уходят на них в полях процесса (collect/submit)
	 */
	public synchronized void updatePosition(float longitude, float latitude, long time, ClientRegistry registry) {
		SessionPoint point = new SessionPoint();
		point.longitude = longitude;
		point.latitude = latitude;
		point.time = time;
		lastPosition.copyFrom(point);
		boolean added = false;
		for (TrackSession track : tracks) {
			// addPoint copies the point and skips it when it is older or within 10 m of the last.
			if (track.addPoint(point))
				added = true;
		}
		if (added)
			save();
	}

	/**
	 * Перед записью результатов задачи дописывает в изменения процесса GPS-поля его трека
	 */
	public synchronized void collect(ProcessInstance process, NodeStore.Node node, ValueTable changes) {
		TrackSession track = findTrack(process.processInfo.id);
		if (track != null) {
			track.reportGps(process, node, changes, lengthKm(track));
		}
	}

	/**
	 * Включает или выключает трек процесса
	 *
	 * @param barred     - true: трек процесса закончить, иначе начать
	 * @param lockFields - изменения процесса, куда пишутся итоговые GPS-поля
	 */
	public synchronized void submit(ProcessInstance process, UUID userId, String nickname, boolean barred, NodeStore.Node node, ValueTable lockFields) {
		UUID processId = process.processInfo.id;
		TrackSession track = findTrack(processId);
		if (barred) {
			if (track != null) {
				// The final values go to the process before the track is dropped.
				track.reportGps(process, node, lockFields, lengthKm(track));
				tracks.remove(track);
				save();
			}
		} else if (track == null && processId != null) {
			track = new TrackSession("");
			track.sessionId = processId;
			track.label = nickname == null ? "" : nickname;
			track.remarks = userId == null ? "" : userId.toString();
			tracks.add(track);
			save();
		}
	}
}
