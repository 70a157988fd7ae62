/*
 * Maps a decoder kind marker to a new parser or decoder over a given input stream. It also lets
 * callers attach a DataStorage to a CatalogParserCommand, which is what the STORAGE kind produces.
 */
package app.de;

import java.io.InputStream;

public final class DecoderFactory {

    /**
     * Each kind is a distinct anonymous instance with no members, so createDecoder matches it only
     * by reference identity.
     */
    public final static DecoderKind GUI = new DecoderKind() {
    };

    public final static DecoderKind TEXT = new DecoderKind() {
    };

    public final static DecoderKind STORAGE = new DecoderKind() {
    };

    public final static DecoderKind IMAGE = new DecoderKind() {
    };

    public final static DecoderKind BILLING = new DecoderKind() {
    };

    private DecoderFactory() {
    }

    public static final Updatable createDecoder(DecoderKind kind, InputStream source) {
        // Stays null for any kind that is not one of the five markers, including null.
        Updatable result = null;
        if (GUI == kind) {
            result = new GuiParser(source);
        } else if (STORAGE == kind) {
            result = new CatalogParserCommand(source);
        } else if (TEXT == kind) {
            result = new ImageDecoder(source);
        } else if (IMAGE == kind) {
            result = new ImageDecoder(source);
        } else if (BILLING == kind) {
            result = new BillingResponseParser(source);
        }

        return result;
    }

    public final static void setDataStorage(Updatable command, DataStorage ds)
            throws IllegalArgumentException {
        // Only a CatalogParserCommand accepts a DataStorage; any other command ends in a
        // RuntimeException naming it.
        boolean flag = command instanceof CatalogParserCommand;
        
        if (flag) {
            ((CatalogParserCommand)command).currentItem =(DataStorage)ds;
        } else {
            throw new RuntimeException("This command=" + command +
                " doesn't provide setDataStorage method");
        }
    }

}
