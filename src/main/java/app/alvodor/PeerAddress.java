package app.alvodor;

import datapacket.TumlGson;

/** Адрес сервера: метка, хост и порт */
public class PeerAddress {
    /** Название (например, имя компании) */
    public String label;
    public String host;
    public int port;

    public PeerAddress(String label, String host, int port){
        this.label = (label == null ? "" : label);
        this.host = (host == null ? "" : host);
        this.port = port;
    }

    public String getHost(){
        return host;
    }

    public int getPort(){
        return port;
    }

    /** "host:port" для журнала и имен файлов */
    public String toLabel(){
        return host + ":" + port;
    }

    /** Пустой адрес: хост не задан */
    public boolean isBlank(){
        return host.trim().isEmpty();
    }

    /** К адресу можно подключиться: хост задан и порт в пределах 1..65535 */
    public boolean isValid(){
        return !isBlank() && port > 0 && port <= 65535;
    }

    /** Тот же сервер: хост без учета регистра и порт */
    public boolean matches(PeerAddress other){
        return other != null && host.trim().equalsIgnoreCase(other.host.trim()) && port == other.port;
    }

    public void copyFrom(PeerAddress other){
        label = other.label;
        host = other.host;
        port = other.port;
    }

    /** Keys: 01 host, 02 port, 03 label. "" gives a blank address. */
    public void parseFrom(String text){
        TumlGson doc = new TumlGson();
        doc.parse(text);
        host = doc.take("01");
        port = doc.getInt("02");
        label = doc.take("03");
    }

    public String toText(){
        TumlGson doc = new TumlGson();
        doc.addEntry("01", host);
        doc.addInt("02", port);
        doc.addEntry("03", label);
        return doc.serialize();
    }
}
