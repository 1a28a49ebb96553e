package app.process;

import app.alvodor.PeerAddress;
import localization.Translations;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.UUID;

/**
 * Режим работы программы, её версия и лог-файл
 */
public class AppController {

	// Режимы работы
	public static final int MODE_NONE = 0;
	public static final int MODE_COM = 1;
	public static final int MODE_PROC = 2;
	public static final int MODE_ANDROID = 3;
	public static final int MODE_DESK = 4;
	public static final int MODE_API = 5;
	public static final int MODE_UPDATE_SENDER = 6;

	private static int mode = MODE_NONE;
	private static boolean logDebug = false;
	private static String logFileName = "";
	private static final HashSet<String> loggedOnce = new HashSet<>();

	/** UUID версии программы (из режима и номера версии) */
	public static UUID version = null;
	/** Номер версии, заданный при старте */
	public static int serverVersion = 0;
	/** Добавка к масштабу текста */
	public static float textScale = 0;
	/** Отладочная обводка фокуса при прокрутке */
	public static boolean busy = false;
	/** Собственные адреса (внешний и локальный), только для серверных режимов */
	public static String findHost = "";
	public static String findLocalHost = "";
	/** Адреса своего сервера и сервера процессов (серверные режимы) */
	public static PeerAddress mainServer = null;
	public static PeerAddress procServer = null;
	/** Настройки запуска из <baseDir>/settings.properties: server=host:port, translator=url; без файла их нет */
	private static final Properties settings = new Properties();

	/**
	 * Stores the mode and version, derives the folders from AppPaths.baseDir (set before) and opens
	 * the log. extra: further start options; the Android client passes none.
	 */
	public static void start(int appMode, int appVersion, Object extra) {
		mode = appMode;
		serverVersion = appVersion;
		version = UUID.nameUUIDFromBytes((getModeLabel() + ":" + appVersion).getBytes(StandardCharsets.UTF_8));

		if (!AppPaths.baseDir.isEmpty()) {
			String base = AppPaths.baseDir + File.separator;
			AppPaths.blobDir = AppUtils.ensureDir(base + "blob");
			AppPaths.logDir = AppUtils.ensureDir(base + "log");
			AppPaths.userLogDir = base + "userlog";
			AppPaths.apkDir = base + "apk";
			AppPaths.deskDir = base + "desk";
			AppPaths.procDir = base + "proc";
			AppPaths.studioDir = base + "studio";
			AppPaths.versionDir = base + "version";
			// файлы версий и логи пользователей принимают только серверы
			if (isComOrProc()) {
				AppUtils.ensureDir(AppPaths.userLogDir);
				AppUtils.ensureDir(AppPaths.apkDir);
				AppUtils.ensureDir(AppPaths.deskDir);
				AppUtils.ensureDir(AppPaths.procDir);
				AppUtils.ensureDir(AppPaths.studioDir);
				AppUtils.ensureDir(AppPaths.versionDir);
			}
		}

		synchronized (AppController.class) {
			logFileName = AppPaths.logDir.isEmpty() ? "" : getModeLabel().toLowerCase() + ".log";
		}
		log("Старт: " + getModeLabel() + ", версия " + appVersion);
		loadSettings();
	}

	/** Читает настройки запуска; адрес своего сервера берётся из server */
	private static void loadSettings() {
		settings.clear();
		File file = new File(AppPaths.baseDir, "settings.properties");
		if (!AppPaths.baseDir.isEmpty() && file.isFile()) {
			try (FileInputStream in = new FileInputStream(file)) {
				settings.load(in);
			} catch (Exception e) {
				AppUtils.logException(e);
			}
		}
		String server = getSetting("server", "");
		int colon = server.lastIndexOf(':');
		mainServer = colon > 0 ? new PeerAddress("server", server.substring(0, colon), AppUtils.parseInt(server.substring(colon + 1))) : null;
		if (mainServer != null)
			log("Сервер: " + mainServer.toLabel());
	}

	/** Значение настройки запуска или defaultValue, если её нет */
	public static String getSetting(String key, String defaultValue) {
		return settings.getProperty(key, defaultValue).trim();
	}

	/** Подробный лог: строки дублируются в консоль */
	public static void setLogDebug(boolean debug) {
		logDebug = debug;
	}

	/** Лог выключен, пока не задан лог-файл */
	public static synchronized boolean isLogDisabled() {
		return logFileName.isEmpty();
	}

	/** Дописать строку со временем в лог-файл (создаётся при первой записи) */
	public static synchronized void log(String message) {
		String line = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS").format(new Date()) + " " + message;
		if (logDebug || logFileName.isEmpty())
			AppUtils.printLine(line);
		if (!logFileName.isEmpty()) {
			try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(getLogFilePath(), true), StandardCharsets.UTF_8)) {
				writer.write(line);
				writer.write("\n");
			} catch (Exception e) {
				AppUtils.printLine("Не удалось написать в лог файл: " + e);
			}
		}
	}

	/** Записать сообщение только при первом появлении */
	public static void logDeduped(String message, String suffix) {
		boolean first;
		synchronized (loggedOnce) {
			first = loggedOnce.add(message);
		}
		if (first)
			log(message + suffix);
	}

	/** Имя лог-файла без папки, "" - лога нет */
	public static synchronized String getLogFileName() {
		return logFileName;
	}

	/** Полный путь к лог-файлу, "" - лога нет */
	public static synchronized String getLogFilePath() {
		if (logFileName.isEmpty())
			return "";
		return AppPaths.logDir + File.separator + logFileName;
	}

	public static long getLogSize() {
		String path = getLogFilePath();
		if (path.isEmpty())
			return 0;
		return AppUtils.getSize(path);
	}

	public static String getModeLabel() {
		switch (mode) {
			case MODE_COM: return "Com";
			case MODE_PROC: return "Proc";
			case MODE_ANDROID: return "Android";
			case MODE_DESK: return "Desk";
			case MODE_API: return "Api";
			case MODE_UPDATE_SENDER: return "UpdateSender";
			default: return "None";
		}
	}

	/** Строка версии; tester - режим тестировщика */
	public static String getVersionString(boolean tester) {
		String result = "v." + serverVersion;
		if (tester)
			result += " (" + Translations.translate("тестировщик") + ")";
		return result;
	}

	/** Хост по умолчанию, если внешний адрес узнать не удалось: локальный адрес */
	public static String getDefaultHost() {
		if (!findLocalHost.isEmpty())
			return findLocalHost;
		return AppUtils.getLocalIp();
	}

	public static boolean isAndroidMode() {
		return mode == MODE_ANDROID;
	}

	public static boolean isDeskMode() {
		return mode == MODE_DESK;
	}

	public static boolean isMobileOrDesk() {
		return mode == MODE_ANDROID || mode == MODE_DESK;
	}

	public static boolean isComMode() {
		return mode == MODE_COM;
	}

	public static boolean isProcMode() {
		return mode == MODE_PROC;
	}

	public static boolean isComOrProc() {
		return mode == MODE_COM || mode == MODE_PROC;
	}

	public static boolean isServer() {
		return isComOrProc();
	}

	public static boolean isApiMode() {
		return mode == MODE_API;
	}

	public static boolean isUpdateSenderMode() {
		return mode == MODE_UPDATE_SENDER;
	}

}
