/*
 * Immutable record of one network result: URL, payload, content type and HTTP status. toString
 * reports only whether a payload exists, never its contents.
 */
package app.ui;

public final class NetworkWrapper {
    public final int httpCode;
    private final String url;
    private final String type;
    public final Object data;

    public NetworkWrapper(String url, Object data, String type, int httpCode) {
        this.url = url;
        this.data = data;
        this.type = type;
        this.httpCode = httpCode;
    }

    public final String toString() {
        StringBuffer stringBuffer = new StringBuffer("NetworkWrapper[");
        stringBuffer.append("URL=");
        stringBuffer.append(this.url);
        stringBuffer.append(" Data is ");
        stringBuffer.append(this.data == null ? "null" : "not null");
        stringBuffer.append(" type=");
        stringBuffer.append(this.type);
        stringBuffer.append(" http:");
        stringBuffer.append(this.httpCode);
        stringBuffer.append(']');
        return stringBuffer.toString();
    }
}
