package app.process;

/**
 * Папки приложения; пустая строка - папка не задана
 */
public class AppPaths {

	// Задаются при старте (MainScreen): рабочая папка, корень и папка карт (с разделителем в конце)
	public static String baseDir = "";
	public static String rootDir = "";
	public static String mapsDir = "";

	// Выводятся из baseDir в AppController.start
	public static String blobDir = "";
	public static String logDir = "";
	public static String userLogDir = "";
	public static String apkDir = "";
	public static String deskDir = "";
	public static String procDir = "";
	public static String studioDir = "";
	public static String versionDir = "";

}
