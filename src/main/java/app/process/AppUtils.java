/*
 * Static helpers shared across the app: file reading and writing through ByteCipher, path
 * containment checks for unpacked archives, date parsing with an inferred pattern, one-shot socket
 * exchanges with peer servers, little-endian number I/O over character streams, and number, size
 * and duration formatting. Saving runs extractFileToPath, saveFileTo, deleteFileIfExists, then
 * saveEncodedFile and writeFile; reading runs readZipEntry, readFileText, then readFileDecoded.
 * Each network helper opens a new Socket, talks through a MessageChannel in one-shot mode and
 * closes it, with closeQuietly in finally for the failure path. The only shared mutable state in
 * use is the disk-space cache that getDiskInfo fills and reuses for ten minutes.
 */
package app.process;

import app.alvodor.BlobFileItem;
import app.alvodor.BlobRequest;
import app.alvodor.ByteCipher;
import app.alvodor.MessageChannel;
import app.alvodor.PeerAddress;
import app.draw.ConfigFlags;
import app.draw.FileDeleter;
import app.process2.ProcessManager;
import app.store2.Account;
import app.store2.AccountSummary;
import datapacket.TumlGson;
import localization.Translations;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Класс для общих констант и методов
 */
public class AppUtils {

	public static final ConfigFlags sharedFlags = new ConfigFlags(true);
	/**
	 * Time of the last successful free-space lookup; 0 forces the first getDiskInfo call to
	 * measure.
	 */
	private static long lastDiskCheckTime = 0;
	/**
	 * Cached free-space result in bytes, shown by getDiskInfo until the cache expires.
	 */
	private static long freeSpaceBytes = 0;
	/**
	 * Drive or root folder prefix measured last, paired with freeSpaceBytes.
	 */
	private static String diskPath = "";
	private static int sequence = 0;
	private static int cycleCount = 0;

	/**
	 * Runs both address lookups on a helper thread and joins it at once, so the caller blocks
	 * until AppController.findHost and findLocalHost are both set; an interrupted join or any
	 * other exception is swallowed and the fields keep whatever they held.
	 */
	public static void initSystemInfo() {
		//Попробуть умным образом узнать собственный IP и локальный IP-адрес
		try {
			Thread ft = new Thread(new Runnable() {
				public void run() {
					AppController.findHost = AppUtils.fetchPublicIp();
					AppController.findLocalHost = AppUtils.getLocalIp();
				}
			});
			ft.setName("");
			ft.start();
			ft.join();
		} catch (Exception e) {}
	}

	/**
	 * Recognises the app's own packages purely by filename suffix; matching is case-sensitive, so
	 * "_SAMPLE.apk" does not match.
	 */
	public static boolean isAppBinary(String fileName) {
		if (fileName.endsWith("_SampleProcServer.jar") ||
			fileName.endsWith("_sample.apk") ||
			fileName.endsWith("_SampleDesk.jar") ||
			fileName.endsWith("_SampleStudio.exe")) {
			return true;
		}
		return false;
	}

	// Сегодня ли указанная дата
	public static boolean isSameDay(long execDate) {
		// Compares the day of the year and the year. 0 stands for now.
		if (dayOfYear(execDate) == dayOfYear(0) && (execDate == 0 || yearOf(new Date(execDate)).equals(yearOf(new Date()))))
			return true;
		return false;
	}

	// Сохранить файл в папку распаковки архива
	public static void extractFileToPath(String extractZipFile, String filePath, String fileName, String fileValue, String logName) {
		// создать папку с файлом для распаковки
		String workZipPath = AppUtils.ensureDir(extractZipFile.replace(".zip",""));
		// An empty filePath puts the file straight into the unpacked folder. Backslashes are
		// turned into slashes first so a Windows-style entry path such as "a\b" splits into the
		// folders a and b.
		if (!filePath.isEmpty()) {
			filePath = filePath.replace("\\", "/");
			ArrayList<String> dirs = AppUtils.splitNonEmpty(filePath, "/");
			// создать вложенные папки
			String dirPath = AppUtils.ensureDir(workZipPath);
			for (String dir : dirs) {
				String nextPath = dirPath + File.separator + dir;
				// Each component is checked before it is created, so a ".." component that would
				// leave the unpacked folder stops the whole save before any folder outside it
				// exists.
				if (!isInsideDir(workZipPath, nextPath)) {
					AppController.log(logName + ": Недопустимый путь: " + filePath);
					return;
				}
				dirPath = AppUtils.ensureDir(nextPath);
			}
		}
		// The final path is checked as well, since fileName can itself hold separators or "..".
		String targetPath = workZipPath + File.separator + fileName;
		if (!isInsideDir(workZipPath, targetPath)) {
			AppController.log(logName + ": Недопустимый путь: " + fileName);
			return;
		}
		AppUtils.saveFileTo(fileValue, targetPath, logName);
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The base gets a trailing
	 * separator so a sibling such as "/data/app2" is not taken as inside "/data/app"; the base
	 * itself counts as inside. An IOException during canonicalisation counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}


	public static void sortStrings(ArrayList<String> names) {
		Collections.sort(names);
	}

	/**
	 * Counts only regular files whose name is exactly 36 characters, the length of a UUID's text
	 * form; the name is not parsed. With needUUID false nothing is counted and the result is 0; a
	 * missing or unreadable folder also gives 0.
	 */
	public static int countUuidFiles(String path, boolean needUUID) {
		int result = 0;
		File folder = new File(path);
		if (folder.isDirectory()) {
			File[] files = folder.listFiles();
			if (files != null) {
				for (File f : files)
					if (needUUID) {
						if (f.getName().length() == 36)
							if (f.isFile())
								result++;
					}
			}
		}
		return result;
	}

	/**
	 * The old file is removed first and nothing is written when that fails. An empty fileBody
	 * leaves the path with no file at all, since the delete still runs. An empty fileName is only
	 * logged.
	 */
	public static void saveFileTo(String fileBody, String fileName, String logName) {
		if (!fileName.isEmpty()) {
			if (deleteFileIfExists(fileName))
				if (!fileBody.isEmpty())
					saveEncodedFile(fileName, fileBody, logName);
		} else
			AppController.log("Error SaveFileToPath: fileName= ");
	}


	/**
	 * The text goes through ByteCipher.encodeText and the bytes replace any existing file, as
	 * append is false.
	 */
	public static void saveEncodedFile(String filePath, String fileBody, String logName) {
		writeFile(filePath, ByteCipher.encodeText(fileBody, logName), false);
	}

	/**
	 * Write failures are logged with the file name and stack trace rather than thrown, so callers
	 * cannot tell success from failure.
	 */
	public static void writeFile(String fileName, byte[] fileBody, boolean append) {
		try (FileOutputStream outputStream = new FileOutputStream(fileName, append)) {
			outputStream.write(fileBody);
		} catch (Exception e) {
			AppController.log("Не сохранен:"+fileName);
			logException(e);
		}
	}

	/** Записать текст в файл в кодировке UTF-8 или windows-1251 */
	public static boolean writeTextFile(String fileName, String text, boolean append, int encoding, boolean toConsole) {
		// Any non-zero encoding selects windows-1251; only 0 selects UTF-8.
		String charsetName = encoding != 0 ? "windows-1251" : "UTF-8";
		// Returns true only after the writer closes without error; toConsole sends the failure
		// message to standard output instead of the app log.
		try {
			try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(fileName, append), charsetName)) {
				writer.write(text);
			}
			return true;
		} catch (Exception e) {
			String message = "Не сохранен:"+fileName;
			if (toConsole)
				printLine(message);
			else
				AppController.log(message);
			logException(e);
			return false;
		}
	}


	/**
	 * Thin wrapper over a buffered DataOutputStream. open must succeed before writeChunk or close,
	 * because os stays null until then; buffered bytes reach the file only when the buffer fills
	 * or on close, so close must be called. Errors are logged and never thrown.
	 */
	public static class BufferedFileWriter {
		private DataOutputStream os = null;
		public boolean open(String filename) {
			try {
				os = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(filename)));
			} catch (Exception e) {
				logException(e);
				return false;
			}
			return true;
		}
		public void close() {
			try {
				os.close();
			} catch (IOException e) {
				logException(e);
			}
		}
		public void writeChunk(byte[] buf, int offset, int count) {
			try {
				os.write(buf, offset, count);
			} catch (IOException e) {
				logException(e);
			}
		}
	}

	/**
	 * Returns null, after logging, when the path is missing or is a plain file; listEntries checks
	 * for that null.
	 */
	public static File requireDirectory(String dirPath) {
		File folder =  new File(dirPath);
		if (!folder.isDirectory()) {
			AppController.log("Папка не найдена: "+dirPath);
			folder = null;
		}
		return folder;
	}


	/**
	 * An empty stringDate returns null even when orNow is set, because the fallback sits inside
	 * the non-empty branch. With an empty dateFormat the pattern is inferred by detectDatePattern.
	 * Parse failures are logged through logDeduped and then become null or, with orNow, the
	 * current time.
	 */
	public static Date parseDate(String stringDate, String dateFormat, boolean orNow, String logName) {
		Date result = null;
		if (!stringDate.isEmpty()) {
			if (dateFormat.isEmpty())
				dateFormat = detectDatePattern(stringDate);
			try {
				result = new SimpleDateFormat(dateFormat).parse(stringDate);
			} catch (ParseException e) {
				AppController.logDeduped(logName+": Error StrToDate = '"+stringDate+"'","");
			}

			if (orNow)
				if (result == null)
					result = new Date();
		}
		return result;
	}

	/**
	 * Always infers the pattern; empty or unparsable text yields defaultValue, otherwise epoch
	 * milliseconds.
	 */
	public static long parseDateOrDefault(String stringDate, long defaultValue, String logName) {
		if (!stringDate.isEmpty()) {
			String pattern = detectDatePattern(stringDate);
			try {
				return new SimpleDateFormat(pattern).parse(stringDate).getTime();
			} catch (ParseException e) {
				AppController.log(logName+": Error StrToDateDef = '"+stringDate+"'");
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * Flat approximation: one degree of latitude is taken as 111197 m, one degree of longitude as
	 * 111197 m times the cosine of the latitude, and the result is converted to km. Two points
	 * 0.01 degree of longitude apart on the equator give 1111.97 m, returned as about 1.112.
	 */
	public static float distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double degratio = 111197;
		double dist = Math.sqrt( Math.pow( degratio * (lat2 - lat1) ,2) + Math.pow( degratio * (lon2 - lon1) * Math.cos( Math.PI * lat1 / 180),2));
		return (float) dist / 1000;
	}

	/** Получить размер файла (несколько файлов) */
	public static long getSize (String filePath) {
		// A missing path gives 0; a folder gives the total length of all files beneath it, summed
		// by getFileSize.
		File file = new File(filePath);
		if (file.exists())
			return getFileSize(file);
		return 0;
	}

	/** Получить размер файла (рекурсивный) */
	private static long getFileSize(File file) {
		// Recurses into folders and adds file lengths; folders themselves add nothing, and a
		// folder whose listFiles returns null counts as 0.
		long result = 0;
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					result += getFileSize(child);
				}
			}
		} else
			result += file.length();
		return result;
	}

	/** Прочитать файл, если он есть */
	public static String readFileText(String filePath, String logName, boolean showErr) {
		// A missing file returns "" without any log line.
		File f = new File(filePath);
		if (!f.exists()) {
			return "";
		}
		return readFileDecoded(f, logName);
	}

	/**
	 * Reads the whole file into one buffer sized from File.length, looping because a single read
	 * may return fewer bytes, then hands the bytes to ByteCipher.decodeText. An IOException gives
	 * "" after the stack trace is logged.
	 */
	public static String readFileDecoded(File f, String logName) {
		String result;
		try {
			try (InputStream is = new BufferedInputStream(new FileInputStream(f))) {
				int fileLength = (int) f.length();
				byte[] buffer = new byte[fileLength];
				int offset = 0;
				while (offset != fileLength)
					offset += is.read(buffer, offset, fileLength - offset);
				result = ByteCipher.decodeText(buffer, logName);
			}
		} catch (IOException e) {
			result = "";
			AppUtils.logException(e);
		}
		return result;
	}

	/** Прочитать файл из папки распакованного zip-архива */
	public static String readZipEntry(String zipFilePath, String EntryName, boolean showError, String logName) {
		// The archive is expected to be unpacked already into a folder named like it without
		// ".zip", and the entry is read from there. An empty archive path, or an entry name that
		// escapes the folder such as "../x", returns "".
		if (zipFilePath.isEmpty())
			return "";
		zipFilePath = zipFilePath.replace(".zip","");
		String fullPath = zipFilePath + File.separator + EntryName;
		if (!isInsideDir(zipFilePath, fullPath))
			return "";
		return readFileText(fullPath, logName, true);
	}

	// Проверить, что имя файла mapFile - соответствует map-формату
	public static boolean isMapFile(String mapFile) {
		boolean result = false;
		if (mapFile.endsWith(".map"))
			result = true;
		return result;
	}

	/** Удалить файл, если он существует; при неудаче удалить принудительно */
	public static boolean deleteFileIfExists(String fileName) {
		File file = new File(fileName);
		// When a plain delete fails, a GC run is requested, which may release handles still held
		// by unreferenced streams, and FileDeleter then tries again. The method returns false only
		// when that fallback throws; a missing file or a fallback that returns normally both give
		// true.
		if (file.exists() && !file.delete()) {
			runGc();
			try {
				if (file.exists())
					FileDeleter.deleteFile(fileName);
			} catch (Exception e) {
				AppController.log("Не удалось заменить файл:"+fileName);
				logException(e);
				return false;
			}
		}
		return true;
	}

	/** Загрузить свойства из файла в кодировке UTF-8 */
	public static void loadProperties(Properties properties, String fileName) {
		// The file is read as UTF-8 instead of the ISO-8859-1 that Properties.load assumes for
		// byte streams, so non-Latin values load as written. Failures are logged and not thrown.
		try (InputStreamReader reader = new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8)) {
			properties.load(reader);
		} catch (Exception e) {
			AppController.log("Не загружен:"+fileName);
			logException(e);
		}
	}


	public static String getDiskInfo() {
		String result;
		String zoneTime = "";
		// The measurement is cached for ten minutes (10*60*1000 ms); within that window the last
		// figure is returned without touching the disk.
		if (nowMillis() - lastDiskCheckTime > 10*60*1000) {
			// The drive comes from AppPaths.baseDir: a Windows path like "C:\app" gives "C:", and
			// a Unix path like "/home/app/data" gives "/home", cut at the second slash. A path
			// matching neither leaves zoneTime empty.
			int i = AppPaths.baseDir.indexOf(":");
			if (i != -1)
				zoneTime = AppPaths.baseDir.substring(0, i+1);
			else if (AppPaths.baseDir.startsWith("/")) {
				String s = AppUtils.substringFrom(AppPaths.baseDir, 1);
			 	i = s.indexOf("/");
				if (i != -1)
					zoneTime = AppPaths.baseDir.substring(0, i+1);
			}

			// When no drive is found the timestamp is not stored, so every later call retries the
			// detection.
			if (zoneTime.isEmpty())
				result = AppPaths.baseDir+" - название диска не определено";
			else {
				diskPath = zoneTime;
				freeSpaceBytes = new File(diskPath).getFreeSpace();
				lastDiskCheckTime = nowMillis();
				result = formatSize(freeSpaceBytes)+" ("+diskPath+")";
			}
		} else
			result = formatSize(freeSpaceBytes)+" ("+diskPath+")";

		return result;
	}

	// Проверить, что путь не является файлом
	public static boolean isNotFile(String filePath) {
		// True for a missing path and for anything that exists but is not a regular file, such as
		// a folder.
		File file = new File(filePath);
		if (!file.exists())
			return true;
		return !file.isFile();
	}


	/**
	 * Counts occurrences of the first character of checkChar only; detectDatePattern uses it to
	 * count colons.
	 */
	private static int countChar(String sourceValue, String checkChar) {
		int result = 0;
		for (int i = 0; i < sourceValue.length(); i++)
			if (sourceValue.charAt(i) == checkChar.charAt(0))
				result++;
		return result;
	}

	/**
	 * Chooses a SimpleDateFormat pattern from the first positions of ':', '.' and '-' and from the
	 * length. A colon at index 2 with no dot or dash is a time: up to 5 chars gives HH:mm, longer
	 * gives HH:mm:ss. A dot or dash at index 2 with no colon is a plain date, with a two-digit
	 * year up to 8 chars and four digits beyond. Anything else is a date with a time, split by
	 * length below.
	 */
	private static String detectDatePattern(String stringDate) {
		String pattern;
		int i = stringDate.indexOf(":");
		int j1 = stringDate.indexOf(".");
		int j2 = stringDate.indexOf("-");

		if (j1 == -1 && j2 == -1 && i == 2) {
			if (stringDate.length() <= 5)
				pattern = "HH:mm";
			else
				pattern = "HH:mm:ss";
		} else if (j1 == 2 && j2 == -1 && i == -1) {
			if (stringDate.length() <= 8)
				pattern = "dd.MM.yy";
			else
				pattern = "dd.MM.yyyy";
		} else if (j1 == -1 && j2 == 2 && i == -1) {
			if (stringDate.length() <= 8)
				pattern = "dd-MM-yy";
			else
				pattern = "dd-MM-yyyy";
		} else if (j2 != -1) {
			if (stringDate.length() <= 11)
				pattern = "dd-MM HH:mm";
			else if (stringDate.length() <= 14)
				pattern = "dd-MM-yy HH:mm";
			else if (stringDate.length() >= 23)
				pattern = "dd-MM-yyyy HH:mm:ss.SSS";
			else if (stringDate.length() >= 19)
				pattern = "dd-MM-yyyy HH:mm:ss";
			else {
				// Length 18 is split by colon count: one colon means a four-digit year with
				// minutes, otherwise a two-digit year with seconds.
				if (stringDate.length() == 18) {
					if (countChar(stringDate, ":") == 1)
						pattern = "dd-MM-yyyy HH:mm";
					else
						pattern = "dd-MM-yy HH:mm:ss";
				} else
					pattern = "dd-MM-yyyy HH:mm";
			}
		} else {
			// Same length rules as the dash branch, with dots as the separator.
			if (stringDate.length() <= 11)
				pattern = "dd.MM HH:mm";
			else if (stringDate.length() <= 14)
				pattern = "dd.MM.yy HH:mm";
			else if (stringDate.length() >= 23)
				pattern = "dd.MM.yyyy HH:mm:ss.SSS";
			else if (stringDate.length() >= 19)
				pattern = "dd.MM.yyyy HH:mm:ss";
			else {
				if (stringDate.length() == 18) {
					if (countChar(stringDate, ":") == 1)
						pattern = "dd.MM.yyyy HH:mm";
					else
						pattern = "dd.MM.yy HH:mm:ss";
				} else
					pattern = "dd.MM.yyyy HH:mm";
			}
		}
		return pattern;
	}

	// Содержит ли формат даты день
	public static boolean hasDate(String stringDate, String dateFormat) {
		// Checks the given or inferred pattern for a day field, so a time-only value such as
		// "10:30" gives false.
		return (dateFormat.isEmpty() ? detectDatePattern(stringDate) : dateFormat).contains("d");
	}


	/**
	 * Copies all of source into destination starting at offset; destination must have room for
	 * source.length bytes from there.
	 */
	public static void copyBytes(byte[] source, byte[] destination, int offset) {
		System.arraycopy(source, 0, destination, offset, source.length);
	}


	/**
	 * m is zero-based as in Calendar.MONTH, so (5, 0, y) gives "05.01.y"; day and month get a
	 * leading zero, the year is printed as is.
	 */
	public static String formatDate(int d, int m, int y) {
		return twoDigits(d) + "." + twoDigits(m + 1) + "." + y;
	}

	public static String formatTime(int hour, int minute) {
		return twoDigits(hour) + ":" + twoDigits(minute);
	}

	/**
	 * Only 0 to 9 get the leading zero; negative values and values over 9 print unchanged.
	 */
	private static String twoDigits(int value) {
		if (value >= 0 && value <= 9)
			return "0" + value;
		return String.valueOf(value);
	}

	/**
	 * Sends the token with replyCount 0, so no reply is read.
	 */
	public static boolean sendRequest(PeerAddress pi, String token) {
		return exchangeMessage(0, pi, token) != null;
	}

	/** Поспать и при затянувшемся ожидании записать время ожидания в лог */
	public static boolean sleepAndReport(int sleepTime, String logName, int log1000ms, long startTime) {
		boolean result;
		try {
			Thread.sleep(sleepTime);
		} catch (Exception e) {
			logException(e);
		}
		result = false;
		// log1000ms is a threshold in seconds measured from startTime, and 0 disables reporting.
		// Past it, a line is logged when sleepTime is at least 30000 or when the overrun, rounded
		// down to a multiple of sleepTime, is a multiple of 30000, which with short sleeps logs
		// about once per 30 s.
		if (log1000ms != 0) {
			long sleepDuration = nowMillis() - startTime;
			sleepDuration = sleepDuration - log1000ms*1000l;
			if (sleepDuration > 0) {
				// Worked example: sleepTime 1000, log1000ms 5 and 35500 ms elapsed give an overrun
				// of 30500, rounded down to 30000, so it logs "35500ms (36сек)" and returns true.
				// The first sleep past the threshold, with an overrun below sleepTime, rounds to 0
				// and also logs.
				if (sleepTime >= 30000 || (sleepDuration-sleepDuration % sleepTime)%30000 == 0) {
					AppController.log(logName + " "+formatDuration(sleepDuration+log1000ms*1000l));
					result = true;
				}
			}
		}
		return result;
	}

	/** Отправить одноразовый запрос, получить соединение каждый раз */
	public static String exchangeMessage(int replyCount, PeerAddress peer, String request) {
		// replyCount is the number of receive attempts, not a time. The last non-empty answer wins, and
		// 0 sends without reading any reply.
		String reply = null;
		String logName = "";
		Socket s = null;
		try {
			logName = peer.toLabel()+"_other";
			s = new Socket();
			s.connect(new InetSocketAddress(peer.getHost(), peer.getPort()));
			DataInputStream is = new DataInputStream(s.getInputStream());
			DataOutputStream os = new DataOutputStream(s.getOutputStream());
			MessageChannel mc = new MessageChannel(MessageChannel.ONE_SHOT_MODE);
			mc.send(request, null,os, logName);
			// reply becomes "" only after send returns, so it is "" rather than null when no reply
			// is read or every reply is empty.
			reply = "";
			String answer;
			for (int j = 0; j < replyCount; j++) {
				answer = mc.receive(is, logName, null);
				if (!answer.isEmpty())
					reply = answer;
			}
			is.close();
			os.close();
			s.close();
			// The literal reply text "Error read port" is treated as a failed exchange and turned
			// into null.
			if (reply.equals("Error read port")) {
				AppController.log("Ошибка ответа сервера " + logName);
				reply = null;
			}
		} catch (Exception e) {
			AppController.log("Не удалось отправить запрос с этого сервера на сервер " + logName);
			// With replyCount 0 a failure returns "" just like a success; with any other replyCount it
			// returns null.
			if (replyCount == 0)
				reply = "";
			else
				reply = null;
		} finally {
			// Closes the socket when an exception skipped the explicit closes above; closing twice
			// is harmless.
			closeQuietly(s);
		}
		return reply;
	}


	/** Отправить blob-файл на сервер, соединение открывается каждый раз */
	public static void sendBlob(PeerAddress pi, BlobFileItem bf) {
		String logName = "";
		Socket s = null;
		try {
			logName = pi.toLabel()+"_other_blob";
			// A blob for this server itself is not sent; the attempt is logged.
			if (AppController.mainServer.matches(pi)) {
				AppController.log("Ошибка, запрос самому себе не шлем!" + logName);
				return;
			}
			s = new Socket();
			s.connect(new InetSocketAddress(pi.getHost(), pi.getPort()));
			DataInputStream is = new DataInputStream(s.getInputStream());
			DataOutputStream os = new DataOutputStream(s.getOutputStream());
			MessageChannel mc = new MessageChannel(MessageChannel.ONE_SHOT_MODE);
			// The blob goes with an empty request text and no reply is read.
			mc.send("", bf, os, logName);
			is.close();
			os.close();
			s.close();
		} catch (Exception e) {
			AppController.log("Не удалось отправить blob-file с этого сервера на сервер " + logName);
			logException(e);
		} finally {
			closeQuietly(s);
		}
	}

	/**
	 * A null address does nothing. flag and summary.getValue() are packed into a TumlGson payload,
	 * wrapped in a BlobRequest with command 53 and deviceId as user id, and sent through
	 * sendRequest, so no reply is read.
	 */
	public static void sendStatusRequest(PeerAddress pi, UUID deviceId, AccountSummary summary, boolean flag) {
		if (pi != null) {
			TumlGson converter = new TumlGson();
			converter.addBool("9E", flag);
			converter.addEntry("27", summary.getValue());
			BlobRequest rd = new BlobRequest();
			rd.command = 53;
			rd.payload = converter.serialize();
			rd.userId = deviceId;
			sendRequest(pi, rd.toStateString());
		}
	}

	/**
	 * Returns true without connecting when the address is this server's own. Otherwise it is true
	 * only if the reply parses with result 100.
	 */
	public static boolean pingServer(PeerAddress pi) {
		boolean result = true;
		String logName = pi.toLabel()+"_other_ping";
		if (!AppController.mainServer.matches(pi)) {
			Socket s = null;
			try {
				s = new Socket();
				s.connect(new InetSocketAddress(pi.getHost(), pi.getPort()));
				DataInputStream is = new DataInputStream(s.getInputStream());
				DataOutputStream os = new DataOutputStream(s.getOutputStream());

				// The request carries command 83 and no payload; exactly one reply is read, and
				// "Error read port" is rethrown so it takes the failure path.
				BlobRequest rd = new BlobRequest();
				rd.command = 83;

				MessageChannel mc = new MessageChannel(MessageChannel.ONE_SHOT_MODE);
				mc.send(rd.toStateString(), null, os, logName);

				String answer;
				answer = mc.receive(is, logName, null);

				is.close();
				os.close();
				s.close();
				if (answer.equals("Error read port"))
					throw new Exception(answer);
				// parseState fills rd from the reply, replacing result; a parse exception also
				// lands in the catch and gives false.
				rd.parseState(answer);
				if (rd.result != 100)
					result = false;
			} catch (Exception e) {
				AppController.log("Не удалось сделать пинг сервера " + logName);
				logException(e);
				result = false;
			} finally {
				closeQuietly(s);
			}
		}
		return result;
	}




	public static void printLine(String text) {
		System.out.println(text);
	}

	/**
	 * Accepts null and swallows IOException, so it can run in finally blocks without hiding the
	 * original error.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {}
	}

	/** Записать стек исключения в лог файл и в консоль */
	public static void logException(Throwable e) {
		// The trace is appended to the log file only when AppController gives a non-empty path to
		// an existing file; it goes to standard error in every case.
		String logFile = AppController.getLogFilePath();
		if (!logFile.isEmpty() && new File(logFile).exists()) {
			try (PrintStream ps = new PrintStream(new FileOutputStream(logFile, true))) {
				e.printStackTrace(ps);
			} catch (Exception ex) {
				printLine("Не удалось написать в лог файл");
				ex.printStackTrace();
			}
		}
		e.printStackTrace();
	}


	/**
	 * Returns one '*' per character of the input, so "abc" becomes "***"; the content is ignored.
	 */
	public static String maskString(String maskSymbols) {
		String result = "";
		for (int i = 0; i < maskSymbols.length(); i++)
			result += "*";
		return result;
	}

	/**
	 * An empty mask falls back to dd.MM.yyyy HH:mm:ss; formatting uses the default time zone.
	 */
	public static String formatDateTime(long timeInDate, String mask) {
		Date d = new Date(timeInDate);
		if (mask.isEmpty())
			mask = "dd.MM.yyyy HH:mm:ss";
		return new SimpleDateFormat(mask).format(d);
	}

	/**
	 * A null date means now; the minute is returned without zero padding, so "5" rather than "05".
	 */
	public static String minuteOf(Date troublesDate) {
		Calendar c = GregorianCalendar.getInstance();
		if (troublesDate == null)
			c.setTime(new Date());
		else
			c.setTime(troublesDate);
		return String.valueOf(c.get(Calendar.MINUTE));
	}

	/**
	 * Same as minuteOf but for seconds, 0 to 59.
	 */
	public static String secondOf(Date troublesDate) {
		Calendar c = GregorianCalendar.getInstance();
		if (troublesDate == null)
			c.setTime(new Date());
		else
			c.setTime(troublesDate);
		return String.valueOf(c.get(Calendar.SECOND));
	}

	public static String quoteRegex(String value) {
		return Pattern.quote(value);
	}

	/**
	 * Widening keeps the sign: byte 0xFF gives -1, not 255.
	 */
	public static int toInt(byte value) {
		return value;
	}

	/**
	 * Keeps the low 8 bits only: 300 is 0x12C, which gives 0x2C, that is 44.
	 */
	public static byte toByte(int value) {
		return (byte) value;
	}

	/**
	 * dayOfWeek runs from Monday = 1 to Sunday = 7. Any later day than Monday steps back to
	 * Monday. A Wednesday moves back 2 days, a Sunday 6, and the range ends 6 days later on
	 * Sunday.
	 */
	public static String weekRange(Date troublesDate) {
		Calendar c = GregorianCalendar.getInstance();
		c.setTime(troublesDate);
		int dayOfWeek = dayOfWeek(troublesDate);
		if (dayOfWeek > 1) {
			dayOfWeek = 1-dayOfWeek;
			c.add(Calendar.DAY_OF_MONTH, dayOfWeek);
		}
		// Both ends are printed as dd.MM without a year.
		String result = formatDateTime(c.getTime().getTime(), "dd.MM")+"-";
		// перейти к концу недели
		c.add(Calendar.DAY_OF_MONTH, 6);
		result = result + formatDateTime(c.getTime().getTime(), "dd.MM");
		return result;
	}


	/** Записать число типа int в поток */
	public static void writeInt(OutputStreamWriter w, int v) throws IOException  {
		// Writes the four bytes low byte first as single chars through the writer, so 0x01020304
		// goes out as 04 03 02 01; readInt reverses this order.
		w.write(v & 0xFF);
		w.write((v >>> 8) & 0xFF);
		w.write((v >>> 16) & 0xFF);
		w.write((v >>> 24) & 0xFF);
	}

	/** Записать строку с её длиной */
	public static void writeString(OutputStreamWriter w, String s) {
		// The char count goes first as a little-endian short; readString reads it back as
		// unsigned, so counts up to 65535 round-trip. IOException is rethrown unchecked.
		try {
			writeShort(w, (short) s.length());
			w.write(s);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 0 means now; otherwise the day of year, 1 to 366, in the default time zone.
	 */
	public static int dayOfYear(long dateInTime) {
		Calendar c = GregorianCalendar.getInstance();
		if (dateInTime == 0)
			c.setTime(new Date());
		else
			c.setTime(new Date(dateInTime));
		return c.get(Calendar.DAY_OF_YEAR);
	}


	/** Записать число типа short в поток */
	public static void writeShort(OutputStreamWriter w, short v) throws IOException {
		// Two chars, low byte first; readShort is the matching reader.
		w.write(v & 0xFF);
		w.write((v >>> 8) & 0xFF);
	}


	/**
	 * "0" maps to 0 without parsing. Otherwise parseDate runs with orNow, so unparsable text
	 * becomes the current time; only an empty string returns -1.
	 */
	public static long dateToMillis(String strDate, String logName) {
		long result = -1;
		if (strDate.equals("0"))
			result = 0;
		else {
			Date sourceDate = parseDate(strDate, "", true, logName);
			if (sourceDate != null)
				result = sourceDate.getTime();
		}
		return result;
	}

	/**
	 * Reads four chars with readInt and reinterprets the bits; end of stream gives bits 0, that is
	 * 0.0f.
	 */
	public static float readFloat(BufferedReader is) throws IOException {
		int intValue = readInt(is);
		return Float.intBitsToFloat(intValue);
	}

	/**
	 * A null oldValue is never equal. Otherwise the match ignores case, and an empty value equals
	 * "0" or "0.0" in either direction, while "0" and "0.0" are not equal to each other.
	 */
	public static boolean isSameValue(String oldValue, String newValue) {
		return (oldValue != null &&
				(oldValue.equalsIgnoreCase(newValue) ||
						(oldValue.isEmpty() && newValue.equals("0")) ||
						(oldValue.equals("0") && newValue.isEmpty()) ||
						(oldValue.isEmpty() && newValue.equals("0.0")) ||
						(oldValue.equals("0.0") && newValue.isEmpty())
				));
	}

	/** Считать int (младший байт первым) */
	public static int readInt(BufferedReader is) throws IOException {
		int ch1 = is.read();
		int ch2 = is.read();
		int ch3 = is.read();
		int ch4 = is.read();
		// Any read at end of stream returns -1, which makes the OR negative, so 0 is returned
		// instead of a partial value.
		if ((ch1 | ch2 | ch3 | ch4) < 0)
			return 0;
		return ((ch4 << 24) + (ch3 << 16) + (ch2 << 8) + ch1);
	}

	/** Считать short (младший байт первым) */
	public static short readShort(BufferedReader is) throws IOException {
		int ch1 = is.read();
		int ch2 = is.read();
		// Same end-of-stream rule as readInt: a missing byte gives 0.
		if ((ch1 | ch2) < 0)
			return (short) 0;
		return (short) ((ch2 << 8) + ch1);
	}

	public static int readByte(BufferedReader is) throws IOException {
		return is.read();
	}

	public static boolean readBoolean(BufferedReader is) {
		try {
			// Only the value 1 is true; 0, any other value and end of stream are false.
			return is.read() == 1;
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/** Считать строку, перед которой записана её длина */
	public static String readString(BufferedReader is) {
		String result = "";
		try {
			// The length is masked to 0..65535 so a negative short never becomes an array size.
			int length = readShort(is) & 0xFFFF;
			char[] chars = new char[length];
			for (int i = 0; i < length; i++)
				chars[i] = (char) is.read();
			result = new String(chars);
		} catch (IOException e) {}
		return result;
	}

	public static int stringLength(String value) {
		return value.length();
	}

	public static UUID newUuid() {
		return UUID.randomUUID();
	}

	/**
	 * Parses with an inferred pattern and no fallback, so "10:30" gives 630 and empty or
	 * unparsable text gives 0.
	 */
	public static int timeToMinutes(String fieldTime) {
		java.lang.Integer result = 0;
		Date d = parseDate(fieldTime, "",false,"StrToMinute");
		if (d != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			result = c.get(Calendar.HOUR_OF_DAY)*60+c.get(Calendar.MINUTE);
		}
		return result;
	}

	// Отправить список файлов на сервер устройства
	public static String sendFileList(ArrayList<String> folders, Account fd, boolean needID) {
		// Returns "" unless the app is in proc mode, the account has a ready address, and the
		// single reply read carries result 100. With needID the account id is sent as the
		// user id.
		String result = "";
		if (folders.size()>0) {
			if (AppController.isProcMode()) {
				PeerAddress pi;
				pi = fd.firstReady();
				if (pi != null) {
					BlobRequest rd = new BlobRequest();
					rd.command = 41;
					if (needID)
						rd.userId = fd.id;
					TumlGson converter = new TumlGson();
					converter.addStringList("76", folders);
					rd.payload = converter.serialize();
					String replyText;
					// One reply is read; a null reply means the exchange failed and the result
					// stays "".
					replyText = exchangeMessage(1, pi, rd.toStateString());
					if (replyText != null) {
						rd.parseState(replyText);
						if (rd.result == 100)
							result = rd.payload;
					}
				}
			}
		}
		return result;
	}

	// Файлы в директории
	public static ArrayList<String> listEntries(String path, boolean testFile) {
		// testFile true lists regular file names, false lists subfolder names, in the unspecified
		// order of listFiles. A missing folder gives an empty list after requireDirectory logs.
		ArrayList<String> result = new ArrayList<>();
		File folder = requireDirectory(path);
		if (folder != null) {
			File[] fileNames = folder.listFiles();
			if (fileNames != null) {
				for (File f : fileNames)
					if (testFile) {
						if (f.isFile())
							result.add(f.getName());
					} else if (f.isDirectory())
						result.add(f.getName());
			}
		}
		return result;
	}

	// Текущий час
	public static String hourOf(Date troublesDate) {
		// A null date means now; the hour is 0 to 23.
		Calendar c = GregorianCalendar.getInstance();
		if (troublesDate == null)
			c.setTime(new Date());
		else
			c.setTime(troublesDate);
		return String.valueOf(c.get(Calendar.HOUR_OF_DAY));
	}

	// Шкалировать число согласно видимого масштаба
	public static String formatSize(long fileSize) {
		String result;
		// Integer division truncates: 1536 bytes gives "1 kb" and 1048575 gives "1023 kb". Gb is
		// the largest unit.
		if (fileSize < 1024) {
			result = String.valueOf(fileSize)+" b";
		} else if (fileSize < 1024*1024) {
			result = String.valueOf(fileSize / 1024)+" kb";
		} else if (fileSize < 1024*1024*1024) {
			result = String.valueOf(fileSize / (1024*1024))+" Mb";
		} else
			result = String.valueOf(fileSize / (1024*1024*1024))+" Gb";
		return result;
	}

	/** Функция-обертка для переименования основго потока
	 * @param threadName - короткое имя потока
	 */
	public static void renameMainThread(String threadName) {
		// Prefixes "main_" to the name of the calling thread, whichever thread that is.
		Thread.currentThread().setName("main_"+threadName);
	}

	public static void exitApp(){
		System.exit(0);
	}

	/** Удалить папку c папками или без (рекурсивно) */
	public static void deletePath(String path, boolean deleteRecursive) {
		deleteTree(new File(path), deleteRecursive);
	}

	/**
	 * Children are always deleted recursively; deleteRecursive only decides whether the starting
	 * path itself is removed. So deletePath(dir, false) empties a folder but keeps it, and a plain
	 * file with false is left alone.
	 */
	private static void deleteTree(File folder, boolean deleteRecursive) {
		if (folder.isDirectory()) {
			File[] files = folder.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteTree(f, true);
				}
			}
		}
		if (deleteRecursive)
			if (!folder.delete())
				AppController.log("Не удалось удалить "+folder.getAbsolutePath());
	}

	// Получить текст страницы по адресу
	public static String fetchUrl(String urlAddress) {
		// Lines are concatenated without separators, so line breaks are lost. Any failure,
		// including an HTTP error status, is logged and returns "".
		URL url;
		BufferedReader in = null;
		String inputLine;
		StringBuilder result = new StringBuilder();
		try {
			url = new URL(urlAddress);
			HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
			httpcon.setRequestProperty("User-Agent", "Mozilla/5.0");
			in = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
			while ((inputLine = in.readLine()) != null)
				result.append(inputLine);
			in.close();
		} catch (Exception e) {
			logException(e);
			return "";
		} finally {
			closeQuietly(in);
		}
		return result.toString();
	}

	// Узнать внешний IP-адрес
	public static String fetchPublicIp() {
		// Asks a public IP-echo service for the first line of its reply. An HTML page in place of
		// the address, a missing line or any network error falls back to
		// AppController.getDefaultHost().
		try {
			URL url = new URL("http://checkip.amazonaws.com");
			try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
				String ip = in.readLine();
				if (!ip.equals("<html>"))
					return ip;
				return AppController.getDefaultHost();
			}
		} catch (Exception e) {
			return AppController.getDefaultHost();
		}
	}

	// Узнать локальный IPv4-адрес
	public static String getLocalIp() {
		try {
			String hostAddress = InetAddress.getLocalHost().getHostAddress();
			if (!hostAddress.equals("127.0.0.1"))
				return hostAddress;
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					String addressText = address.getHostAddress();
					if (!address.isLinkLocalAddress() && !address.isLoopbackAddress() && address instanceof Inet4Address
							&& !addressText.equals("127.0.0.1"))
						return addressText;
				}
			}
		} catch (Exception e) {
			AppController.log("не вдалося визначити GetMyLocalIP()");
		}
		return "";
	}

	public static String yearOf(Date troublesDate) {
		Calendar c = GregorianCalendar.getInstance();
		c.setTime(troublesDate);
		return String.valueOf(c.get(Calendar.YEAR));
	}

	public static int randomInt(int interval) {
		// Returns 0 to interval-1; interval must be positive, as Random.nextInt throws otherwise.
		return new Random().nextInt(interval);
	}

	public static String weekOfYear(Date troublesDate) {
		Calendar c = GregorianCalendar.getInstance();
		// A null date means now; week numbering follows the default locale's Calendar rules for
		// first day of week and minimal days.
		if (troublesDate == null)
			c.setTime(new Date());
		else
			c.setTime(troublesDate);
		return String.valueOf(c.get(Calendar.WEEK_OF_YEAR));
	}

	public static void runGc() {
		System.gc();
	}

	public static long nowMillis() {
		return System.currentTimeMillis();
	}


	public static String weekInMonth(Date troublesDate) {
		Calendar c = GregorianCalendar.getInstance();
		// A null date means now; the week number within the month follows the same locale rules as
		// weekOfYear.
		if (troublesDate == null)
			c.setTime(new Date());
		else
			c.setTime(troublesDate);
		return String.valueOf(c.get(Calendar.WEEK_OF_MONTH));
	}

	public static String monthName(Date troublesDate) {
		String result;
		// Months 1 to 12 from monthNumber pick a Russian name, which Translations.translate then
		// maps.
		switch(monthNumber(troublesDate)) {
			case 1 -> result = "январь";
			case 2-> result = "февраль";
			case 3 -> result = "март";
			case 4 -> result = "апрель";
			case 5 ->  result = "май";
			case 6 -> result =  "июнь";
			case 7 -> result = "июль";
			case 8 -> result = "август";
			case 9 -> result = "сентябрь";
			case 10 -> result = "октябрь";
			case 11 -> result = "ноябрь";
			case 12 -> result = "декабрь";
			default -> {
				return "";
			}
		};
		return Translations.translate(result);
	}

	public static String dayName(int dayNumber) {
		String result;
		// Numbers follow dayOfWeek, Monday 1 to Sunday 7; anything else returns "" without
		// translation.
		switch(dayNumber) {
			case 1 -> result = "понедельник";
			case 2 -> result = "вторник";
			case 3 -> result = "среда";
			case 4 -> result = "четверг";
			case 5 -> result = "пятница";
			case 6 -> result = "суббота";
			case 7 -> result = "воскресенье";
			default -> {
				return "";
			}
		}
		return Translations.translate(result);
	}

	public static int dayOfMonth(Date troublesDate) {
		Calendar c = GregorianCalendar.getInstance();
		if (troublesDate == null)
			c.setTime(new Date());
		else
			c.setTime(troublesDate);
		return c.get(Calendar.DAY_OF_MONTH);
	}

	// День недели, где понедельник = 1, воскресенье = 7
	public static int dayOfWeek(Date troublesDate) {
		Calendar c = new GregorianCalendar();
		if (troublesDate == null)
			c.setTime(new Date());
		else
			c.setTime(troublesDate);
		// Calendar counts Sunday as 1 and Saturday as 7, so Sunday is mapped to 7 and the rest
		// shift down by one, making Monday 1.
		int day = c.get(Calendar.DAY_OF_WEEK);
		if (day == Calendar.SUNDAY)
			return 7;
		return day - 1;
	}

	public static String getSequence() {
		return String.valueOf(sequence);
	}


	// дата (время) + N-месяцев
	public static long addMonths(Date dateValue, int countMonths) {
		Calendar c = GregorianCalendar.getInstance();
		c.setTime(dateValue);
		// Calendar clamps the day to the target month's length, so the 31st plus one month in a
		// 30-day month lands on the 30th.
		c.add(Calendar.MONTH, countMonths);
		return c.getTime().getTime();
	}

	// дата (время) + N-лет
	public static long addYears(Date dateValue, int countYears) {
		Calendar c = GregorianCalendar.getInstance();
		c.setTime(dateValue);
		c.add(Calendar.YEAR, countYears);
		return c.getTime().getTime();
	}

	// время + произведение множителей в секундах
	public static long addDelay(long delayValue, int dayDelay, int preliminary) {
		// dayDelay is widened to long first, so the whole product of seconds and the *1000
		// conversion is done in long: 2 and 3 add 6000 ms.
		return delayValue + (long) dayDelay *preliminary*1000;
	}

	// Время суток в миллисекундах (-1 - текущее время)
	public static long currentDate(long timeInDate) {
		// -1 means now. Returns milliseconds since local midnight with the millisecond part
		// dropped: 10:30:15 gives 37815000.
		Calendar c = GregorianCalendar.getInstance();
		if (timeInDate != -1)
			c.setTime(new Date(timeInDate));
		return c.get(Calendar.HOUR_OF_DAY)*3600000+c.get(Calendar.MINUTE)*60000+c.get(Calendar.SECOND)*1000;
	}

	public static String formatDuration(long spendTime){
		String result;
		// Always shows the raw milliseconds, plus one rounded unit from 1 s up: 90000 gives
		// "90000ms (2мин)", since 1.5 minutes rounds up.
		if (spendTime < 1000)
			result = String.valueOf(spendTime)+"ms";
		else {
			if (spendTime < 60*1000)
				result = String.valueOf(spendTime)+"ms"+" ("+String.valueOf(Math.round((float) spendTime/(float) 1000))+"сек)";
			else {
				if (spendTime < 60*60*1000)
					result = String.valueOf(spendTime)+"ms"+" ("+String.valueOf(Math.round((float) spendTime/((float) 60*1000)))+"мин)";
				else
					result = String.valueOf(spendTime)+"ms"+" ("+String.valueOf(Math.round((float) spendTime/((float) 60*60*1000)))+"час)";
			}
		}
		return result;
	}

	public static String formatDurationShort(long spendTime){
		String result;
		// Same thresholds as formatDuration but only the rounded unit: 59999 gives "60 сек",
		// because rounding happens after the unit is chosen.
		if (spendTime < 1000)
			result = String.valueOf(spendTime)+" ms";
		else {
			if (spendTime < 60*1000)
				result = String.valueOf(Math.round((float) spendTime/(float) 1000))+" сек";
			else {
				if (spendTime < 60*60*1000)
					result = String.valueOf(Math.round((float) spendTime/((float) 60*1000)))+" мин";
				else
					result = String.valueOf(Math.round((float) spendTime/((float) 60*60*1000)))+" час";
			}
		}
		return result;
	}

	public static int monthNumber(Date dateValue) {
		Calendar c = GregorianCalendar.getInstance();
		c.setTime(dateValue);
		// Calendar months are zero-based, so 1 is added to give 1 for January.
		return c.get(Calendar.MONTH)+1;
	}

	public static float zeroIfTiny(float value) {
		// Values strictly between -0.001 and 0.001 become 0.0f, e.g. 0.0005f; 0.001 itself is
		// kept.
		return (-0.001 < value && value < 0.001) ? 0.0f : value;
	}

	public static String formatDateTimeDefault(long dateInTime) {
		return formatDateTime(dateInTime, "");
	}

	// Дата и время ближайшего следующего понедельника
	public static String nextMonday() {
		// Adds 8 minus dayOfWeek (Monday = 1, Sunday = 7): Monday gives 7, Saturday 2 and Sunday 1.
		// The time of day is kept.
		Calendar c = GregorianCalendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 8 - dayOfWeek(c.getTime()));
		return formatDateTimeDefault(c.getTime().getTime());
	}

	// Завтрашняя дата
	public static String tomorrowDate() {
		Calendar c = GregorianCalendar.getInstance();
		// Adds one calendar day to now and formats it without a time.
		c.add(Calendar.DAY_OF_MONTH, 1);
		return formatDateTime(c.getTime().getTime(), "dd.MM.yyyy");
	}

	/**
	 * Keeps ASCII digits only. With usePrefix, phonePrefix is prepended when the digits are shorter
	 * than phoneLength and adding it gives exactly that length. For phoneLength 12 and a two-char
	 * prefix, 10 digits get it, while 9 or 11 do not.
	 */
	public static String normalizePhone(String etProcPhone, Account procDevice) {
		// Every character other than an ASCII digit is dropped, including '+', spaces and
		// brackets, so "(12) 34-56" becomes "123456".
		StringBuilder rPhone = new StringBuilder();
		for (int i = 0; i < etProcPhone.length(); i++)
			if (etProcPhone.charAt(i) == '0'
					|| etProcPhone.charAt(i) == '1'
					|| etProcPhone.charAt(i) == '2'
					|| etProcPhone.charAt(i) == '3'
					|| etProcPhone.charAt(i) == '4'
					|| etProcPhone.charAt(i) == '5'
					|| etProcPhone.charAt(i) == '6'
					|| etProcPhone.charAt(i) == '7'
					|| etProcPhone.charAt(i) == '8'
					|| etProcPhone.charAt(i) == '9')
				rPhone.append(etProcPhone.charAt(i));
		String result = rPhone.toString();
		if (procDevice.usePrefix) {
			// если номер короче нужной длины, а с префиксом совпадает с ней
			if (result.length() < procDevice.phoneLength) {
				if ((result.length()+procDevice.phonePrefix.length()) == procDevice.phoneLength) {
					// добавить префикс
					result = procDevice.phonePrefix+result;
				}
			}
		}
		return result;
	}


	public static float longToFloat(long intIidkoObj) {
		return intIidkoObj;
	}

	public static long toLong(int value) {
		return value;
	}

	public static int longToInt(long value) {
		// Keeps the low 32 bits: 4294967297, that is 2^32 + 1, gives 1.
		return (int) value;
	}

	public static int roundToInt(float value) {
		// Math.round rounds half up: 2.5f gives 3 and -2.5f gives -2.
		return Math.round(value);
	}

	// Число без завершающего ".0"
	public static String formatFloat(float value) {
		// Strips ".0" only when it is exactly the last two chars of String.valueOf: 3.0f gives
		// "3", 3.5f stays "3.5", and exponent forms such as "1.0E10" are left alone.
		String result = String.valueOf(value);
		int length = result.length();
		if (length > 2) {
			int dotIndex = length - 2;
			if (result.charAt(dotIndex) == '.') {
				length--;
				if (result.charAt(length) == '0')
					result = substringRange(result, 0, dotIndex);
			}
		}
		return result;
	}

	public static void deleteFileNotDir(String fileName) {
		File file = new File(fileName);
		// A failed delete is logged only; nothing is returned.
		if (file.exists() && !file.delete())
			AppController.log("Не удалось удалить "+fileName);
	}

	/** Переименовать файл, а затем, если задано, переименовать ещё раз */
	public static boolean renameFile(String sourceName, String tempName, String targetName) {
		// Two-step rename through tempName; an empty targetName stops after the first step. A
		// missing source returns false without logging, and if the second step fails the file
		// stays under tempName.
		File source = new File(sourceName);
		if (source.exists()) {
			File temp = new File(tempName);
			String message;
			if (source.renameTo(temp)) {
				if (targetName.isEmpty())
					return true;
				if (temp.renameTo(new File(targetName)))
					return true;
				message = "Не удалось переименовать файл!" + tempName;
			} else
				message = "Не удалось переместить(переименовать) файл! " + sourceName;
			AppController.log(message);
			return false;
		}
		return false;
	}

	public static String ensureDir(String path) {
		// An empty path returns "" without touching the disk; otherwise the path is returned
		// whether or not mkdirs created anything.
		if (path.isEmpty())
			return "";
		new File(path).mkdirs();
		return path;
	}

	public static String urlEncode(String stringUrl) {
		try {
			// Form-style encoding: a space becomes "+" and non-ASCII text is percent-encoded as
			// UTF-8 bytes.
			return URLEncoder.encode(stringUrl, StandardCharsets.UTF_8.name());
		} catch (Exception e) {
			logException(e);
		}
		return stringUrl;
	}

	public static int parseInt(String etKeyValuePeriod) {
		// Empty text gives 0; other invalid text throws NumberFormatException, which
		// parseIntOrDefault catches.
		if (etKeyValuePeriod.isEmpty()) return 0;
		return Integer.parseInt(etKeyValuePeriod);
	}

	public static int parseIntOrDefault(String value, int defaultValue, String logName) {
		if (!value.isEmpty()) {
			try {
				return parseInt(value);
			} catch (Exception e) {
				// An empty logName suppresses the log line, giving a silent fallback.
				if (!logName.isEmpty())
					AppController.log(logName + ": Не удалось преобразовать в int '" + value + "'");
				return defaultValue;
			}
		}
		return defaultValue;
	}

	public static long parseLong(String value) {
		if (value.isEmpty()) return 0;
		return Long.parseLong(value);
	}

	public static long parseLongOrDefault(String value, long defaultValue, String logName) {
		if (!value.isEmpty()) {
			try {
				return parseLong(value);
			} catch (Exception e) {
				if (!logName.isEmpty())
					AppController.log(logName + ": Не удалось преобразовать в long '" + value + "'");
				return defaultValue;
			}
		}
		return defaultValue;
	}

	public static float parseFloat(String value) {
		if (value.isEmpty()) return 0.0f;
		// A comma is accepted as the decimal mark, so "3,5" parses as 3.5.
		return Float.parseFloat(value.replace(",", "."));
	}

	public static float parseFloatOrDefault(String value, float defaultValue, String logName) {
		if (!value.isEmpty()) {
			try {
				return parseFloat(value);
			} catch (Exception e) {
				if (!logName.isEmpty())
					AppController.log(logName + ": Не удалось преобразовать в float '" + value + "'");
				return defaultValue;
			}
		}
		return defaultValue;
	}

	public static UUID parseUuid(String value, String logName) {
		// Returns null for empty or malformed text.
		return parseUuidOrDefault(value, null, logName);
	}

	public static UUID parseUuidOrDefault(String value, UUID defaultValue, String logName) {
		if (!value.isEmpty()) {
			try {
				return UUID.fromString(value);
			} catch (Exception e) {
				if (!logName.isEmpty())
					AppController.log("Error StrToUUID `" + value + "` from " + logName);
				return defaultValue;
			}
		}
		return defaultValue;
	}

	public static ArrayList<String> splitString(String value, String regex) {
		// An empty value gives an empty list instead of the single empty item String.split would
		// return. regex is a regular expression, so "." or "|" need quoteRegex first.
		if (value.isEmpty())
			return new ArrayList<>();
		return new ArrayList<>(Arrays.asList(value.split(regex)));
	}

	// Разбить строку, отбросив пустые части
	public static ArrayList<String> splitNonEmpty(String value, String regex) {
		if (!value.isEmpty()) {
			ArrayList<String> result = splitString(value, regex);
			int i = 0;
			// The index is not advanced after a removal, so runs of empty parts are all dropped:
			// "/a//b/" split on "/" gives a and b.
			while (result.size() > i) {
				if (result.get(i).isEmpty()) {
					result.remove(i);
					continue;
				}
				i++;
			}
			return result;
		}
		return new ArrayList<>();
	}

	// Склеить строки через разделитель, убрав переводы строк
	public static String joinStrings(String separator, ArrayList<String> list) {
		// Example: ["a", "b"] with "," builds "a,b," and cuts one char to "a,b"; with "\n" as
		// separator nothing is cut and the result is "ab".
		if (list.size() > 0) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				builder.append(list.get(i));
				builder.append(separator);
			}
			String result = builder.toString();
			if (!result.isEmpty()) {
				String cleaned = result.replace("\n", "").replace("\r", "");
				// Newlines are removed from items and separator alike, then the trailing separator
				// is cut.
				result = cleaned.substring(0, cleaned.length() - separator.replace("\n", "").replace("\r", "").length());
			}
			return result;
		}
		return "";
	}

	public static byte[] toUtf8Bytes(String value) {
		return value.getBytes(StandardCharsets.UTF_8);
	}

	public static String bytesToUtf8String(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public static String substringFrom(String value, int start) {
		return value.substring(start);
	}

	public static String substringRange(String ticketNumber, int start, int finish) {
		return ticketNumber.substring(start, finish);
	}

	public static float toFloat(int intIidkoObj) {
		return intIidkoObj;
	}

	public static String applyMask(String value, int group, String mask) {
		if (!value.isEmpty()) {
			if (!mask.isEmpty()) {
				// Group 2 treats value as a date and reformats it with mask; groups 1 and 9 treat
				// it as a number. Other groups, an empty value or an empty mask return value
				// unchanged.
				switch(group) {
					case 2 -> {
						Date d = parseDate(value, "", false, "Maska");
						if (d != null)
							value = formatDateTime(d.getTime(), mask);
						else
							AppController.log("Не удалось применить маску '" + mask + "' к дате '" + value + "'");
					}
					case 1, 9 -> {
						try {
							DecimalFormat format;
							// "### ### ###" is swapped for a grouping pattern, so 1234567 prints
							// as "1,234,567" with the default locale's grouping separator.
							// Unparsable numbers format as 0, because parseFloatOrDefault falls
							// back to 0.0f.
							if (mask.equals("### ### ###"))
								format = new DecimalFormat("#,###.##");
							else
								format = new DecimalFormat(mask);
							float fValue = parseFloatOrDefault(value, 0.0f, "Maska");
							value = format.format(fValue);
						} catch (Exception e) {
							AppController.log("Error. Не удалось применить маску '" + mask + "' к числу '" + value + "'");
						}
					}
					default -> {
					}
				}
			}
		}
		return value;
	}

	// Запустить обработку в отдельном потоке
	public static void runInThread(ProcessManager manager, String threadName) {
		// Starts a named thread that calls manager.saveAllAsync and returns at once without
		// waiting for it or catching its exceptions.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				manager.saveAllAsync();
			}
		});
		thread.setName(threadName);
		thread.start();
	}


}
