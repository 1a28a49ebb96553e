/*
 * Holds a fixed table of interface phrases and looks them up by a selected language number. Each
 * row is a Russian phrase followed by English, Ukrainian and Slovak renderings. loadStrings fills
 * one shared SettingsStore with those rows, setLanguage records the language number in a static
 * field, and translate passes the caller's phrase with that number to the store's resolve. All
 * three methods are static and act on the same two static fields, so a language set by one caller
 * applies to every later translate call. Rows reach the store only once loadStrings has run.
 */
package localization;

import app.store.SettingsStore;

public class Translations {

    /**
     * Language number handed to resolve on every translate call. It starts at -1, changes only
     * through setLanguage, and is never stored as 0.
     */
    private static int language = -1;
    /**
     * The single store shared by all callers. It is created once with the class and is never
     * replaced; loadStrings only adds rows to it.
     */
    private static final SettingsStore translator = new SettingsStore();

    /**
     * Returns whatever resolve yields for the phrase under the current language number. This
     * method adds no handling of its own for null input or for phrases without a row, so those
     * cases are left to the store.
     */
    public static String translate(String input) {
        return translator.resolve(input, language);
    }

    /**
     * Passes each row to addEntry as four strings in a fixed column order: Russian phrase,
     * English, Ukrainian, Slovak. Nothing here guards against a second call, so calling it twice
     * hands every row to the store again. What that does depends on how addEntry treats repeated
     * entries.
     */
    public static void loadStrings() {
        translator.addEntry("Завершение...","Close...", "Завершення...", "Dokončujem...");
        translator.addEntry("Просмотр","View","Перегляд", "");
        translator.addEntry("Не удалось запустить стороннее приложение ","Failed to start third party application ", "Не вдалося запустити сторонній додаток ", "Nepodarilo sa spustiť aplikáciu tretej strany ");

        translator.addEntry("Выйти из учетной записи", "Sign out", "Вийти з облікового запису", "Odhlásiť sa");
        translator.addEntry("Выйти и очистить кэш", "Sign out and clear cache", "Вийти та очистити кеш", "Ukončite a vymažte vyrovnávaciu pamäť");

        // Rows such as this one keep leading or trailing spaces inside the text, so a piece can be
        // joined to a number or name without extra spacing logic. The spaces are part of each
        // stored string, so a phrase that differs only by a space is a different string from the
        // one stored here.
        translator.addEntry("Пришло ","It's come ", "Надійшло ", "Poď ");

        translator.addEntry(" процесс(а)"," process(es)", "процесс(ів)"," proces(y)");

        translator.addEntry("Процесс скопирован в качестве изображения буфер обмена", "Process copied as image to clipboard", "Процес скопійований як зображення буфер обміну", "Proces skopírovaný ako obrázok zo schránky");
        translator.addEntry("Ошибка сканирования: Ничего не найдено", "Scan Failed: Found nothing", "Помилка сканування: Нічого не знайдено", "Skenovanie zlyhalo: Nič sa nenašlo");
        translator.addEntry("Ошибка сканирования: Не удалось настроить детектор", "Scan Failed: Could not set up the detector", "Помилка сканування: Не вдалося налаштувати детектор", "Chyba skenovania: Nepodarilo sa nakonfigurovať detektor");
        translator.addEntry("Ошибка сканирования: Ошибка загрузки изображения", "Scan Failed: Error load Image", "Помилка сканування: Помилка завантаження зображення", "Chyba skenovania: Chyba pri načítavaní obrázka");
        translator.addEntry("Поделиться", "Share", "Поділитися", "Zdieľať");
        translator.addEntry("Ошибка в функции поделиться", "Error in share function", "Помилка функції поділитися", "Chyba vo funkcii zdieľania");

        translator.addEntry("Установите время", "Set time", "Встановіть час", "Nastaviť čas");
        translator.addEntry("Ошибка перехода по ссылке: ", "Link error: ", "Помилка переходу за посиланням: ", "Chyba nasledujúceho odkazu: ");
        translator.addEntry("Выберите браузер", "Select browser", "Виберіть браузер", "Vyberte prehliadač");

        translator.addEntry("Scubis. Конец жизни приложения", "Scubis. End of life application", "Scubis. Кінець життя програми", "Scubis. Koniec životnosti aplikácie");

        translator.addEntry("Внимание!", "Attention!", "Увага!", "Pozor!");
        translator.addEntry("Введите:", "Enter:", "Введіть:", "Zadajte:");
        translator.addEntry("Время должно быть в формате `HH:mm`", "Time must be in `HH:mm` format", "Час має бути у форматі `HH:mm`", "Čas musí byť vo formáte `HH:mm`");
        translator.addEntry("Время не соответствует формату `HH:mm`", "Time does not match `HH:mm` format", "Час не відповідає формату `HH:mm`", "Čas nezodpovedá formátu `HH:mm`");
        translator.addEntry("Установите дату", "Set date", "Встановіть дату", "Nastaviť dátum");


        translator.addEntry("Ок", "Ok", "Ок", "OK");
        translator.addEntry("Отмена", "Cancel", "Відміна", "Zrušiť");
        translator.addEntry("Ошибка загрузки стартового изображения", "Error loading start image", "Помилка завантаження стартового зображення", "Chyba pri načítavaní úvodného obrázka");
        translator.addEntry("Выход из приложения", "Exiting the application", "Вихід із програми","Opustite miesto");
        translator.addEntry("Да, выйти и очистить", "Yes, go out and clean", "Так, вийти та очистити", "Áno, odísť a vyčistiť");
        translator.addEntry("Нет, только выйти", "No, just get out", "Ні, тільки вийти", "Nie, len vypadni");
        translator.addEntry("Отмена, продолжить работу!", "Cancel, continue working!", "Скасувати, продовжити роботу!", "Zrušiť, pokračovať!");
        translator.addEntry("Вы, действительно, хотите выйти и очистить кэш?", "Do you really want to exit and clear the cache?", "Ви дійсно хочете вийти і очистити кеш?", "Naozaj chcete ukončiť a vymazať vyrovnávaciu pamäť?");

        translator.addEntry("Рабочий стол", "Desktop", "Робочий стіл","Počítač");
        translator.addEntry("Слишком длинный пароль","Too long password", "Надто довгий пароль", "Heslo je príliš dlhé");
        translator.addEntry("Слишком короткий пароль","Too short password", "Занадто короткий пароль", "Heslo je príliš krátke");
        translator.addEntry("Неверный пароль", "Invalid password", "Невірний пароль", "Neplatné heslo");
        translator.addEntry("Новые пароли не совпадают", "New passwords do not match", "Нові паролі не збігаються", "Nové heslá sa nezhodujú");
        translator.addEntry("Старый пароль введен не верно", "The old password was entered incorrectly", "Старий пароль введено неправильно", "Staré heslo je nesprávne");

        translator.addEntry("Нет задач", "No tasks", "Немає завдань", "Žiadne úlohy");
        // This row and the next are stored as separate pieces rather than one sentence. Every
        // language column must keep the same leading and trailing spaces for joined pieces to read
        // correctly.
        translator.addEntry("Не удалось назначить ", "Failed to assign ", "Не вдалося призначити ", "Nepodarilo sa priradiť ");
        translator.addEntry(" процессу ", " to process ", " процесу ", " proces ");

        // The two rows after this one begin with a period and a space, so they read as
        // continuations appended after other text rather than as standalone messages.
        translator.addEntry("Запрещено назначать подписчиков процессу ", "It is forbidden to assign subscribers to a process ", "Заборонено призначати підписників процесу ", "Zakázané priraďovať účastníkov k procesu ");
        translator.addEntry(". Не зарегистрированы в Scubis",". Not registered in Scubis", ". Не зареєстровані в Scubis", ". Neregistrovaný u Scubis");
        translator.addEntry(". Не являются сотрудниками компании", ". Are not employees of the company", ". Не є співробітниками компанії", ". Nie zamestnanci spoločnosti");

        translator.addEntry("нет данных", "there is no data", "немає даних", "žiadne údaje");
        translator.addEntry("Новый процесс не создан!", "New process not created!","Нового процесу не створено!" ,"Nevytvoril sa žiadny nový proces!");
        translator.addEntry("Данные процесса не удалось изменить на сервере!", "Process data could not be changed on the server!", "Дані процесу не вдалося змінити на сервері!", "Údaje o procese nebolo možné na serveri upraviť!");
        translator.addEntry("Статус процесса не удалось изменить на сервере!", "The process status could not be changed on the server!", "Статус процесу не вдалося змінити на сервері!", "Stav procesu sa na serveri nepodarilo zmeniť!");

        translator.addEntry("введите для поиска", "enter to search", "введіть для пошуку","zadajte hľadať");

        translator.addEntry("Все", "All", "Усі","Všetky");
        translator.addEntry("закрепить на рабочем столе", "set to desktop", "закріпити на робочому столі","pripnúť na plochu");
        translator.addEntry("убрать с рабочего стола", "remove from desktop", "прибрати з робочого столу", "odstrániť z pracovnej plochy");

        translator.addEntry("телефон или пароль введен не правильно", "phone number or password entered incorrectly",
                "телефон або пароль введено неправильно", "telefónne číslo alebo heslo nie je správne");

        // Short connector with a space on both sides in each column, so it fits between two other
        // pieces of text.
        translator.addEntry(" из ", " of ", " із "," z ");

        translator.addEntry("Выберите действие", "Select an action", "Виберіть дію", "Vyberte akciu");
        translator.addEntry("Добавить изображение", "AddProc image", "Додати зображення", "Pridať obrázok");
        translator.addEntry("Заменить изображение", "Replace Image", "Замінити зображення", "Nahradiť obrázok");
        translator.addEntry("Удалить изображение", "Delete image", "Видалити зображення", "Odstrániť obrázok");

        translator.addEntry("Текст скопирован в буфер обмена", "Text copied to clipboard", "Текст скопійовано в буфер обміну", "Text bol skopírovaný do schránky");
        translator.addEntry("Действие на данной платформе невозможно", "Action on this platform is not possible","Дія на даній платформі не можлива", "Akcia na tejto platforme nie je možná");

        // Seven weekday rows run Monday through Sunday, all lowercase in the Russian column. A
        // caller holding a capitalised name would pass a different string from the one stored
        // here.
        translator.addEntry("понедельник", "monday",            "понеділок",        "pondelok");
        translator.addEntry("вторник",     "tuesday",           "вівторок",         "utorok");
        translator.addEntry("среда",       "wednesday",         "середа",           "streda");
        translator.addEntry("четверг",     "thursday",          "четвер",           "štvrtok");
        translator.addEntry("пятница",     "friday",            "п'ятниця",         "piatok");
        translator.addEntry("суббота",     "saturday",          "субота",           "sobota");
        translator.addEntry("воскресенье", "sunday",            "неділя",           "nedeľa");

        // Twelve month rows in calendar order, January through December, with lowercase Russian
        // names in the first column.
        translator.addEntry("январь",   "january",      "січень",    "Január");
        translator.addEntry("февраль",  "february",     "лютий",     "Február");
        translator.addEntry("март",     "march",        "березень",  "Marec");
        translator.addEntry("апрель",   "april",        "квітень",   "Apríl");
        translator.addEntry("май",      "may",          "травень",   "Máj");
        translator.addEntry("июнь",     "june",         "червень",   "Jún");
        translator.addEntry("июль",     "july",         "липень",    "Júl");
        translator.addEntry("август",   "august",       "серпень",   "August");
        translator.addEntry("сентябрь", "september",    "вересень",  "Septembra");
        translator.addEntry("октябрь",  "october",      "жовтень",   "Október");
        translator.addEntry("ноябрь",   "november",     "листопад",  "November");
        translator.addEntry("декабрь",  "december",     "грудень",   "December");

        translator.addEntry("Кошелек", "Wallet", "Гаманець", "Peňaženka");
        translator.addEntry("Транзакции по валюте ", "Transactions by currency ", "Транзакції по валюті ", "Transakcie podľa meny ");
        translator.addEntry("Уведомления", "Notifications", "Сповіщення", "Upozornenia");
        translator.addEntry("Уведомления по компании ", "Company notices ", "Повідомлення по компанії ", "Oznámenia spoločnosti ");

        translator.addEntry("Да", "Yes", "Так", "Áno");
        translator.addEntry("Нет", "No", "Ні", "Nie");

        translator.addEntry("ожидаем загрузку данных", "wait load data", "очікуємо завантаження данних", "wait load data");

        translator.addEntry("Отправить логи", "Send logs", "Надіслати логи", "Posielať protokoly");
        translator.addEntry("Отправлено", "Sent", "Надіслано", "Odoslané");

    }
    /**
     * Stores the requested language number for all later translate calls, with 0 folded into -1.
     * For example, setLanguage(0) leaves language at -1, the same as before any call, while
     * setLanguage(2) stores 2, and every later translate passes 2 to resolve.
     */
    public static void setLanguage(int lang) {
        // Only 0 is remapped. Negative numbers and numbers beyond the four columns are stored as
        // given, with no range check here.
        if (lang == 0)
            lang = -1;
        // The write goes to the static field, so it changes the result of translate for every
        // caller, not only the one that set it.
        language = lang;
    }
}
