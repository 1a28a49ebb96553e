package app.process;

import app.layout.Navigator;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Периодический вызов Navigator.tick() в фоновом потоке
 */
public class PeriodicTimer {

	/** Настройки запусков: приоритет потока и предел числа запусков */
	public static class Settings {
		private volatile int priority = 0;
		private volatile int limit = 0;

		/** Приоритет потока таймера (Thread.MIN_PRIORITY..MAX_PRIORITY), 0 - не менять */
		public void setPriority(int priority) {
			this.priority = priority;
		}

		/** Сколько ещё раз запускать, 0 - без ограничения */
		public void setLimit(int limit) {
			this.limit = limit;
		}
	}

	public final Settings settings = new Settings();
	private final Navigator owner;
	private final String name;
	private Timer timer = null;
	private int runs = 0;

	public PeriodicTimer(Navigator owner, String name) {
		this.owner = owner;
		this.name = name;
	}

	/** Первый запуск через ms, далее каждые ms; повторный вызов перезапускает таймер */
	public synchronized void schedule(long ms) {
		if (timer != null)
			timer.cancel();
		runs = 0;
		timer = new Timer(name, true);
		final Timer t = timer;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!nextRun()) {
					cancel();
					release(t);
					return;
				}
				int priority = settings.priority;
				if (priority >= Thread.MIN_PRIORITY && priority <= Thread.MAX_PRIORITY)
					Thread.currentThread().setPriority(priority);
				try {
					owner.tick();
				} catch (Exception e) {
					AppController.log(name + ": " + e);
					AppUtils.logException(e);
				}
			}
		}, ms, ms);
	}

	/** Остановить таймер */
	public synchronized void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private synchronized void release(Timer t) {
		t.cancel();
		if (timer == t)
			timer = null;
	}

	private synchronized boolean nextRun() {
		int limit = settings.limit;
		if (limit > 0 && runs >= limit)
			return false;
		runs++;
		return true;
	}

}
