/*
 * Builds outbound protocol requests (SETUP, PLAY, PAUSE, TEARDOWN, NEXT, DESCRIBE, SYNCHRO, DEAL)
 * on one shared static RequestBuilder. createSetup must come first, because it stores the session
 * id that createRequest and createDeal put on later requests. Each method resets the builder
 * through setRequest, fills its fields and returns builder.request.
 */
package app.ui;

public final class RequestFactory {

	private static final RequestBuilder builder = new RequestBuilder();
	/**
	 * Null until createSetup runs, so requests built earlier carry a null identity.
	 */
	private static String sessionId;

	public static final OutboundPacket createSetup(final String sessionId, final String imei, final String version, final String service, final long idRadio, final long localInGame, final long articleId) {
		RequestFactory.sessionId = sessionId;
		// SETUP passes 0 where other requests pass userUrl, and articleId goes to the client port
		// field.
		builder.setRequest("SETUP", localInGame, 0);
		builder.setIdentity(RequestFactory.sessionId);
		builder.setIdRadio(idRadio);
		builder.setClientPort(articleId);
		builder.setImei(imei);
		builder.setVersion(version);
		builder.setService(service);
		builder.setOsVersion("osVersion");
		builder.setPhoneModel("phoneModel");
		return builder.request;
	}

	/**
	 * idRadio is the second parameter here and goes to setIdRadio, while localInGame and userUrl
	 * go to setRequest.
	 */
	private static OutboundPacket createRequest(final String requestType, final long idRadio, final long localInGame, final long userUrl) {
		builder.setRequest(requestType, localInGame, userUrl);
		builder.setIdentity(sessionId);
		builder.setIdRadio(idRadio);
		return builder.request;
	}

	public static final OutboundPacket createPlay(final long idRadio, final long localInGame, final long userUrl) {
		return createRequest("PLAY", idRadio, localInGame, userUrl);
	}

	public static final OutboundPacket createPause(final long idRadio, final long localInGame, final long userUrl) {
		return createRequest("PAUSE", idRadio, localInGame, userUrl);
	}

	public static final OutboundPacket createTeardown(final long idRadio, final long localInGame, final long userUrl) {
		return createRequest("TEARDOWN", idRadio, localInGame, userUrl);
	}

	public static final OutboundPacket createNext(final long idRadio, final long localInGame, final long userUrl) {
		return createRequest("NEXT", idRadio, localInGame, userUrl);
	}

	public static final OutboundPacket createDescribe(final long idRadio, final long localInGame, final long userUrl) {
		return createRequest("DESCRIBE", idRadio, localInGame, userUrl);
	}

	/**
	 * Unlike the other requests, SYNCHRO sets neither identity nor radio id, only the synchro
	 * delay.
	 */
	public static final OutboundPacket createSynchro(final int delay, final long localInGame, final long userUrl) {
		
		builder.setRequest("SYNCHRO", localInGame, userUrl);
		builder.setSynchroTime(delay);
		return builder.request;
	}

	public static final OutboundPacket createDeal(final long idProduct, final long localInGame, final long userUrl) {
		builder.setRequest("DEAL", localInGame, userUrl);
		builder.setIdentity(sessionId);
		builder.setIdProduct(idProduct);
		return builder.request;
	}
}
