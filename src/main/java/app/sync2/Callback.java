package app.sync2;

/** Получатель уведомлений об импорте и удалении записей хранилищ (вызывающие пока передают null) */
public interface Callback {
}
