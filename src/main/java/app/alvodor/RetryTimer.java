package app.alvodor;

import app.desk.DeskSession;
import app.process.AppUtils;

/** Состояние связи с сервером: когда слать очередной пакет синхронизации */
public class RetryTimer {
    /** Интервал синхронизации у активной сессии */
    public static final long ACTIVE_INTERVAL = 10000;
    /** Интервал синхронизации у сессии на паузе */
    public static final long PAUSED_INTERVAL = 60000;
    /** Сколько ждем ответа на пакет синхронизации, прежде чем послать его снова */
    public static final long REPLY_TIMEOUT = 30000;

    /** Метка сессии для журнала и имени файла очереди */
    public final String address;
    /** Соединение установлено */
    public boolean enabled;
    /** Когда последний раз отправили пакет синхронизации (0 - еще не отправляли) */
    public long lastAttempt;
    /** Когда пришел последний обработанный ответ (0 - после последней синхронизации ответа не было) */
    public long lastSuccess;
    /** Сессия на паузе (не текущая компания) */
    private boolean paused;

    public RetryTimer(String label){
        address = label;
        enabled = false;
        lastAttempt = 0;
        lastSuccess = 0;
        paused = false;
    }

    public void markPending(){
        paused = true;
    }

    public void markActivity(){
        paused = false;
    }

    public void markSuccess(){
        lastSuccess = AppUtils.nowMillis();
    }

    /**
     * False while the link is down or the app is disabled. The first sync goes at once; after that
     * a sync goes when the interval (short when active, long when paused) has passed since the last
     * one, and an unanswered sync is sent again after REPLY_TIMEOUT.
     */
    public boolean shouldRetry(DeskSession desk){
        if( !enabled || (desk != null && !desk.context.isEnabled()) )
            return false;

        if( lastAttempt == 0 )
            return true;

        long elapsed = AppUtils.nowMillis() - lastAttempt;

        if( lastSuccess == 0 )
            return elapsed >= REPLY_TIMEOUT;

        return elapsed >= (paused ? PAUSED_INTERVAL : ACTIVE_INTERVAL);
    }
}
