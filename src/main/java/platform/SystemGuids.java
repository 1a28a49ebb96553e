/*
 * Holds the client's fixed UUID constants as public static final fields. Each field is built from
 * a hard-coded string through the private parseGuid helper, which passes the text to
 * AppUtils.parseUuid with the same second argument every time. Callers read the fields directly
 * and compare the ids they receive against them. The class keeps no other state, and all parsing
 * happens once, in declaration order, while the class is being initialized.
 */
package platform;

import app.process.AppUtils;
import java.util.UUID;

/**
 * Predefined system-level GUIDs used throughout the application.
 *
 * <p>All GUID constants are parsed once at class-load time from their string
 * representations using {@link AppUtils#parseUuid(String, String)}.
 */
public class SystemGuids {
  /**
   * UUID fields are not compile-time constants, so the first read of this or any other field
   * initializes the whole class and parses every string below, top to bottom. If any parse throws,
   * initialization fails with ExceptionInInitializerError, and every later access to the class
   * gets NoClassDefFoundError instead of a value.
   */
  public static final UUID LOCAL_OWNER = parseGuid("a7e2bfe6-6618-45a4-8ff9-5bc3241279e7");
  /**
   * LOCAL_OWNER is written in lower case and the rest in upper case. The parsed UUID's toString is
   * always lower case, so text comparisons against these constants must use that form.
   */
  public static final UUID guid02 = parseGuid("CC3A05C0-9F87-4D2A-ADC5-DF7A97D620EB");
  /**
   * No initializer reads another field; each one only parses its own text. Reordering or
   * renumbering these constants therefore changes no value, only the names callers use to reach
   * them.
   */
  public static final UUID guid03 = parseGuid("C2BCB8DB-3157-49F6-B76C-5BC6F4552310");
  public static final UUID guid04 = parseGuid("2ED19F0E-3897-4EFD-B8D7-53980807AD2D");
  public static final UUID guid05 = parseGuid("9FCFFCFD-3B99-486A-8D54-447B64A695EF");
  /**
   * guid05, guid06 and guid07 are parsed from identical text. A UUID.equals comparison cannot tell
   * their values apart, and a lookup that matches one of them matches all three. Giving one of
   * them different text would change which incoming ids it matches.
   */
  public static final UUID guid06 = parseGuid("9FCFFCFD-3B99-486A-8D54-447B64A695EF");
  public static final UUID guid07 = parseGuid("9FCFFCFD-3B99-486A-8D54-447B64A695EF");
  public static final UUID guid08 = parseGuid("36F6DF99-8A66-4123-A013-ACE7B0A7782B");
  public static final UUID guid09 = parseGuid("27B608E0-CDF4-4E55-AD4E-FFE4E1BC0337");
  public static final UUID guid10 = parseGuid("10ACA518-1F99-4CCE-B670-D8A8419A2171");
  public static final UUID guid11 = parseGuid("2F164BF7-1012-4A3A-A263-07939E0CEE1A");
  public static final UUID guid12 = parseGuid("DE26F084-CACF-4D4C-82DB-1F2A96C615E7");
  public static final UUID guid13 = parseGuid("4C062DAF-B733-4F88-AA9D-D7993693967E");
  public static final UUID guid14 = parseGuid("13054481-760F-4461-BE51-95724E948255");
  public static final UUID guid15 = parseGuid("A98F7B1E-0677-4448-BA9C-FE18E8FA1B21");
  public static final UUID guid16 = parseGuid("BBE428A7-0862-4140-89B7-79E252970AF5");
  public static final UUID guid17 = parseGuid("15D39C57-6258-4E60-A180-944F06CA873A");
  public static final UUID guid18 = parseGuid("14C74AA1-4DC5-4BE0-9AAB-B37DA485871D");
  public static final UUID guid19 = parseGuid("96D6233C-E0C9-44F6-AF6E-883EAD5FAE68");
  public static final UUID guid20 = parseGuid("AAECA44C-ADC8-4064-9691-E2031E6C592C");
  public static final UUID guid21 = parseGuid("12767753-10F3-41E5-B22F-54D235199B02");
  public static final UUID guid22 = parseGuid("605F0FDA-83EC-417F-BEA2-1BE65C702268");
  public static final UUID guid23 = parseGuid("91A24588-03D9-4D50-A0F3-0003FC05827A");
  public static final UUID guid24 = parseGuid("4F0CB2FE-4B90-46B9-9E42-7D708B4B9975");
  public static final UUID guid25 = parseGuid("1CC55557-2C94-4693-88C1-254D0D3E794E");
  public static final UUID guid26 = parseGuid("1BBD03A6-B580-4B4E-B5D9-DB6460AA2B29");
  public static final UUID guid27 = parseGuid("097035A8-C547-473F-A2E0-80F1014AA804");
  public static final UUID guid28 = parseGuid("4C125F6D-8EB9-4B1E-A474-F07E7321EB7A");
  public static final UUID guid29 = parseGuid("AB535877-1EFC-46DF-8CEF-6E8C24061D52");
  public static final UUID guid30 = parseGuid("B996C3A1-B199-42C3-8560-29753D375555");
  /**
   * guid31 repeats the text of guid30, so the two fields hold equal values and are interchangeable
   * in comparisons, just as guid05 to guid07 are.
   */
  public static final UUID guid31 = parseGuid("B996C3A1-B199-42C3-8560-29753D375555");
  public static final UUID guid32 = parseGuid("05FD7CC3-9CF1-4597-8E96-0BD99771A0B1");
  public static final UUID guid33 = parseGuid("179A6819-04B0-48AF-9DD4-DE4C4F084C5D");
  public static final UUID guid34 = parseGuid("BD77D20F-CD77-4B14-9E57-5AB351526C9A");
  public static final UUID guid35 = parseGuid("B45D1E28-48EC-45C8-8A84-4A5D9685448A");
  public static final UUID guid36 = parseGuid("0DAFECB2-C9BF-438A-A73A-E144C0C8F642");
  public static final UUID guid37 = parseGuid("CD738B27-EFAC-46E0-B768-791DC244FBD0");
  public static final UUID guid38 = parseGuid("273D7682-30CE-48A2-84E9-B3E033AB8092");
  public static final UUID guid39 = parseGuid("695966DD-9B93-4122-B094-FB15015A90B9");
  public static final UUID guid40 = parseGuid("2A787CCB-5B78-4056-B309-B9F833294AED");
  public static final UUID guid41 = parseGuid("C68A6F51-CA80-41C5-9B47-5E1519C3C9EB");
  public static final UUID guid42 = parseGuid("56BB4212-397A-43E5-B754-A2B7B5176147");
  public static final UUID guid43 = parseGuid("641906D3-1FB6-4010-95D6-3C1A7A01C3E5");
  public static final UUID guid44 = parseGuid("9C794560-E03A-4D2D-98F1-260D21DFFADE");
  public static final UUID guid45 = parseGuid("A6825B5C-E60B-42EF-A940-EC3E1943A262");
  public static final UUID guid46 = parseGuid("3713B57C-4BF6-4D16-878E-2EDAF2B0F4CE");
  public static final UUID guid47 = parseGuid("2FC9BCDE-F472-4400-8070-858621353F95");
  /**
   * The field is final and UUID has no mutators, so every caller that reads it shares one fixed
   * value that nothing can change after class initialization.
   */
  public static final UUID DEFAULT_EMPLOYEE_TAG = parseGuid("695FFC71-59E1-4939-9B52-E3B7BEB0916F");
  public static final UUID guid49 = parseGuid("762687AE-18DE-4410-81C5-F3BE6A5C538B");
  public static final UUID guid50 = parseGuid("B2A046AF-7AC5-4D9E-A034-B06E46059172");
  public static final UUID guid51 = parseGuid("FE3351D7-23DD-418E-AB40-58E57CD6293A");
  public static final UUID guid52 = parseGuid("9FCA697E-7093-4251-A899-62FDA30E2428");
  public static final UUID guid53 = parseGuid("52220C3E-0729-41FB-A475-4C03E27E965E");
  public static final UUID guid54 = parseGuid("E5D192A2-1551-4C75-B5F7-3A46C53EDB0B");
  public static final UUID guid55 = parseGuid("35EFE869-B11F-41A3-B7E9-8FECA934E953");
  public static final UUID guid56 = parseGuid("B1DA7254-3DF8-47D6-AF96-7174C5AFFB7E");
  public static final UUID guid57 = parseGuid("59C28104-BB28-4957-9D03-24AFB1FC2E5E");
  public static final UUID guid58 = parseGuid("030BF49B-CC45-444B-AF01-66418C67C2FA");
  public static final UUID guid59 = parseGuid("5F8FB44C-C32C-4143-A400-DDDB234F23A0");
  public static final UUID guid60 = parseGuid("1FA7C2F8-FF4C-4EF2-A9FF-70EF39DFBE76");
  public static final UUID guid61 = parseGuid("34A3A55E-DC7C-4715-8261-6CBD7A9C92E3");
  public static final UUID guid62 = parseGuid("FD1FE6EF-B50D-474C-BA73-6BF9E4745489");
  public static final UUID guid63 = parseGuid("86D32956-34B5-4281-8068-06FBB37D867D");
  public static final UUID guid64 = parseGuid("960866D5-B7D5-4E86-9F63-987EE6D623EF");
  public static final UUID guid65 = parseGuid("57961E0E-8DF5-46C4-AB0F-85A6281B5333");
  public static final UUID guid66 = parseGuid("A8E779C4-5A92-4121-B8CF-C9DFDB06DAF3");
  public static final UUID guid67 = parseGuid("8A7B5A15-043F-4F20-85DF-815FECCDFBCD");
  /**
   * LEFT_ARROW_IMAGE and RIGHT_ARROW_IMAGE are parsed from different text, so their values are
   * distinct and never compare equal to each other.
   */
  public static final UUID LEFT_ARROW_IMAGE = parseGuid("0201A346-D132-4CBA-A19B-B6FD7D6158E6");
  public static final UUID RIGHT_ARROW_IMAGE = parseGuid("0F3FD75E-E6FF-4DEE-B6B5-7CF29BC878FE");
  public static final UUID guid70 = parseGuid("A0920F9C-CE27-48D2-A8D9-637D88374C8A");
  public static final UUID guid71 = parseGuid("04A82174-464D-412F-BC77-68F998C81826");
  public static final UUID guid72 = parseGuid("B7A915AA-B17A-4609-9172-8CD403D8D67E");
  public static final UUID guid73 = parseGuid("E0F7D1A7-A831-4C5E-8224-1EF57E1A5A44");
  public static final UUID guid74 = parseGuid("EB9B1EA2-907A-4327-B95B-2E359D193F4D");
  public static final UUID guid75 = parseGuid("34FA64A9-A7FF-43CE-9A94-8F0FB15E2F27");
  public static final UUID guid76 = parseGuid("A35E9EF2-806F-4BB9-93F2-91150C9AAA5A");
  public static final UUID guid77 = parseGuid("747D32E2-AE98-40A7-A886-C6626B447ABA");
  public static final UUID guid78 = parseGuid("F5B3724C-6C79-4E68-9D6A-1E046A479A67");
  public static final UUID guid79 = parseGuid("82D876E3-BFE3-4F0F-ABB8-9E5C8E376329");
  public static final UUID guid80 = parseGuid("7858C9EE-9FD4-4768-9CC8-31878B5E0F95");
  public static final UUID guid81 = parseGuid("A12DE89A-EE7C-4F23-AB39-C5977270DA5A");
  /**
   * MAP_CATALOGUE, MAP_COUNTRY_ROW and MAP_REGION_ROW use upper-case text like the numbered
   * constants above, so the lower-case rule noted at guid02 applies to them too.
   */
  public static final UUID MAP_CATALOGUE = parseGuid("B202F805-348E-4333-AA75-248156AADD85");
  public static final UUID MAP_COUNTRY_ROW = parseGuid("F1A87D85-4DB0-4713-A09A-786C047C0C3C");
  /**
   * The named block that follows is already written in lower case. Its source text therefore
   * matches what toString returns, unlike the upper-case constants above.
   */
  public static final UUID MAP_REGION_ROW = parseGuid("52166573-3AB9-423C-B18C-1379EC8F5553");

  // Named ids of the server-defined forms, rows and commands that the client looks for (none of
  // the constants above); the server's data must use the same ids.
  /** рабочий стол (действие openDesktop) */
  public static final UUID DESKTOP = parseGuid("03220239-80fe-46df-b181-f0f5384865b3");
  /** форма фильтра */
  public static final UUID FILTER_VIEW = parseGuid("cf3b5fc5-8486-469b-b547-7e011688a18b");
  /** форма настроек блока */
  public static final UUID SETTING_VIEW = parseGuid("5c6618ba-f3d0-4647-88cf-209f95085b4e");
  /** тип строки списка процессов */
  public static final UUID PROCESS_LIST_TYPE = parseGuid("70498fb0-398b-445e-a95d-de33f68973c6");
  /** строка списка процессов */
  public static final UUID PROCESS_LIST_ID = parseGuid("fb37cd04-28e8-49ea-b36c-3a8a3ed242d8");
  /** форма уведомления */
  public static final UUID NOTICE_TYPE = parseGuid("50bc8e7c-021c-4d79-8b54-b97e403de95d");
  /** строка уведомления */
  public static final UUID NOTICE_ROW = parseGuid("95e6eb05-ac85-4d95-b19f-e1b038af4893");
  /** значок каталога */
  public static final UUID CATALOG_ICON = parseGuid("e1010655-252c-4fda-9485-2e04b66dbd56");
  /** тип строки каталога */
  public static final UUID CATALOG_TYPE = parseGuid("4e3cb289-3a3d-4c50-b1ce-83ef218c3ca5");
  /** строка каталога */
  public static final UUID CATALOG_ROW = parseGuid("61427cf5-dc32-4180-90a6-e2d16e402868");
  /** тип строки счета */
  public static final UUID ACCOUNT_TYPE = parseGuid("10ebb55c-ab6e-4e91-a76a-4dcf7427749e");
  /** строка счета */
  public static final UUID ACCOUNT_ROW = parseGuid("296c3df0-f2ae-47b8-8082-fe1567e0dc13");
  /** команда: выход */
  public static final UUID EXIT = parseGuid("7ecf5f21-0029-4082-9a61-be31c25fefdd");
  /** команда: выход с отправкой лога */
  public static final UUID EXIT_WITH_LOG = parseGuid("02711ffd-48a0-47e7-ad5e-8a64a9df2629");
  /** команда: отправить лог */
  public static final UUID SEND_LOG = parseGuid("fefa3ca3-2db0-4e47-833e-d55ff5ddb7ff");
  /** лента 1 */
  public static final UUID LENTA_FIRST = parseGuid("2aee5de1-5707-4458-9a94-64929cb11e87");
  /** лента 2 */
  public static final UUID LENTA_SECOND = parseGuid("bdb93fd6-7659-4d10-b83b-db47434f7de2");
  /** лента 3 */
  public static final UUID LENTA_THIRD = parseGuid("0c65f377-7c66-4ff7-b7d2-ad78616a5f35");
  /** записи профиля */
  public static final UUID PROFILE_ENTRIES = parseGuid("acb2936f-3831-4341-83ab-d933334ce38c");
  /** тип строки компании (клиента) */
  public static final UUID CLIENT_TYPE = parseGuid("ed13b416-ae3d-4d60-a37f-9acf782a604e");
  /** форма обновлений */
  public static final UUID UPDATES_VIEW = parseGuid("d82bd81c-fec5-40d6-805c-b446f67a441d");
  /** тип строки документа */
  public static final UUID DOCUMENT_TYPE = parseGuid("ad7d3719-157c-40bf-891b-644d342c700c");
  /** строка документа */
  public static final UUID DOCUMENT_ROW = parseGuid("ce0834e5-6535-4565-a6a0-a1a3827188e1");
  /** строка документа в сессии */
  public static final UUID DOCUMENT_SESSION_ROW = parseGuid("3b853386-acd7-4ab9-9738-5b0095a49606");
  /** форма регистрации */
  public static final UUID REGISTER_VIEW = parseGuid("1e3a95b5-75d6-42c5-a594-82c8a17f3a2e");
  /** форма блокировки */
  public static final UUID BLOCKING_VIEW = parseGuid("993d302f-6e98-4ecf-8b00-c758d4b248d7");

  /**
   * This is the single parsing step for every constant. Each of the 110 field initializers calls
   * it once, so it runs 110 times during class initialization. Because it is private, only this
   * class uses this tag when parsing.
   */
  private static UUID parseGuid(final String guidText) {
    // The value from AppUtils.parseUuid is returned unchanged, with no caching, so each field
    // holds exactly what that call produced. Any exception it throws on malformed text propagates
    // out of class initialization.
    return AppUtils.parseUuid(guidText, "SystemGUID");
  }
}
