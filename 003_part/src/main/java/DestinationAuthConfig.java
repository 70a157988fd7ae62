/*
 * Connection settings for the destination-auth path under DestinationConfig's URL pattern. They
 * carry a destination id, user name and password as request headers, not in the URL.
 * setRequestHeaders adds all three headers to the connection it is given.
 */
import java.io.IOException;

import javax.microedition.io.HttpConnection;

public class DestinationAuthConfig extends HttpConnectionConfig {
    
    public Logger logger = Logger.getLogger("DestinationUpdateHttpConnectionConfig");
    
    private String destinationId;
    private String destinationUsername;
    private String destinationPassword;
    
    public DestinationAuthConfig(String destinationId, String destinationUsername, String destinationPassword) {
        super(DestinationConfig.getFullUrlPattern()+ "/ugc-destination-auth");
        
        logger.debug("AuthenticationConnectionConfig() DESTINATION_AUTH_URL=" + (DestinationConfig.getFullUrlPattern() + "/ugc-destination-auth"));
        
        this.destinationId = destinationId;
        this.destinationUsername = destinationUsername;
        this.destinationPassword = destinationPassword;
    }

    /**
     * Must run before the request is sent, because an HttpConnection accepts request properties
     * only while in its setup state.
     */
    public void setRequestHeaders(HttpConnection c) throws IOException {
        // Setting the destination information in the header.
        c.setRequestProperty("X-newbay-destination-id", destinationId);
        c.setRequestProperty("X-newbay-destination-username", destinationUsername);
        c.setRequestProperty("X-newbay-destination-password", destinationPassword);
    }
}
