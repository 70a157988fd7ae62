package app.de;

import java.io.InputStream;

public final class DecoderFactory {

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

    public static final Decoder createDecoder(DecoderKind kind, InputStream source) {
        Decoder result = null;
        if (GUI == kind) {
            result = new GuiParser(source);
        } else if (STORAGE == kind) {
            result = new StorageDecoder(source);
        } else if (TEXT == kind) {
            result = new TextDecoder(source);
        } else if (IMAGE == kind) {
            result = new ImageDecoder(source);
        } else if (BILLING == kind) {
            result = new BillingResponseParser(source);
        }

        return result;
    }

    public final static void setDataStorage(Decoder command, DataStorage ds)
            throws IllegalArgumentException {
        boolean flag = command instanceof StorageDecoder;
        
        if (flag) {
            ((StorageDecoder)command).storage =(DataStorage)ds;
        } else {
            throw new RuntimeException("This command=" + command +
                " doesn't provide setDataStorage method");
        }
    }

}
