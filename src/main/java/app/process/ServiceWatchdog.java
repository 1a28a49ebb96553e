package app.process;

/**
 * Флаги очистки памяти: запрос очистки и время завершения последней задачи
 */
public class ServiceWatchdog {

	/** Запрошена очистка памяти (тип процессов перечитан из файлов); сбрасывает Navigator.tick */
	public static volatile boolean debugMode = false;
	/** Время последнего finishTask, мс; очистка ждёт 3000 мс после него */
	public static volatile long startedAt = 0;

}
