/**
 * Pairs cipher parameters with an initialization vector; both references are kept as given.
 */
public class ParametersWithIV implements CipherParameters {

	private CipherParameters parameters;
	private byte[] iv;

	public ParametersWithIV(CipherParameters parameters, byte[] iv) {
		this.parameters = parameters;
		this.iv = iv;
	}

	public byte[] getIv() {
		return iv;
	}

	public CipherParameters getParameters() {
		return parameters;
	}
}
