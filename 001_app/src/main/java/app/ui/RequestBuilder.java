/*
 * Fills an OutboundPacket with request fields. setRequest must run first, because every other
 * setter writes into the packet's params table. Calling it again starts a fresh packet and drops
 * the earlier fields.
 */
package app.ui;

public final class RequestBuilder {
    public OutboundPacket request;

    /**
     * The two ids are stored on the packet as sentAt and receivedAt.
     */
    public final void setRequest(Object obj, long presenceId, long downloadId) {
        this.request = new OutboundPacket(obj);
        this.request.sentAt = presenceId;
        this.request.receivedAt = downloadId;
    }

    /**
     * Keys carry a trailing = except synchro_time. Hashtable.put throws on a null value, so each
     * string argument must be non-null, and setting a field twice keeps the last value.
     */
    public final void setIdentity(String identity) {
        this.request.params.put("identity=", identity);
    }

    public final void setIdRadio(long idradio) {
        this.request.params.put("idradio=", Long.toString(idradio));
    }

    public final void setIdProduct(long idproduct) {
        this.request.params.put("idproduct=", Long.toString(idproduct));
    }

    public final void setSynchroTime(int time) {
        this.request.params.put("synchro_time", Integer.toString(time));
    }

    public final void setPhoneModel(String model) {
        this.request.params.put("phonemodel=", model);
    }

    public final void setImei(String imei) {
        this.request.params.put("imei=", imei);
    }

    public final void setVersion(String ver) {
        this.request.params.put("version=", ver);
    }

    public final void setOsVersion(String osver) {
        this.request.params.put("osversion=", osver);
    }

    public final void setService(String service) {
        this.request.params.put("service=", service);
    }

    public final void setClientPort(long port) {
        this.request.params.put("client_port=", Long.toString(port));
    }
}
